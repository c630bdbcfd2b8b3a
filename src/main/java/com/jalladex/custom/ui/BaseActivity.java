/*
 * Gives subclass screens a shared frame: a nav bar, a content area that receives the subclass
 * layout, an error page, a loading dialog and an optional advert strip. onCreate builds the frame,
 * registers for app broadcasts through BroadcastManager, then calls initViews, initData,
 * initListeners, onAfterCreate and loadAdverts in that order. A failed request goes through
 * onRequestResult, which shows a toast or the error page and stores retryAction. A click on the
 * error page, or a NETWORK_CHANGED broadcast, then passes that action to onRetry. Advert
 * auto-scrolling runs on the shared handler.
 */
package com.jalladex.custom.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import broadcast.BroadcastManager;
import res.R;
import network.Response;
import adapter.AdvertPagerAdapter;
import util.LogUtils;
import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.ui.widget.LoopViewPager;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import java.util.List;

/**
 * 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity implements BroadcastManager.BroadcastListener {
    /**
     * 不显示消息
     */
    public static final int TYPE_NONE = 0;
    /**
     * Toast消息
     */
    public static final int TYPE_TOAST = 1;
    /**
     * 错误页面
     */
    public static final int TYPE_ERROR_PAGE = 2;
    /**
     * 导航栏
     */
    public NavBarLayout navBar;
    /**
     * Activity内容布局
     */
    protected View contentView;
    /**
     * 带有错误页面的布局
     */
    protected FrameLayout contentLayout;
    protected String className;
    /**
     * 加载等待页面
     */
    protected Dialog loadingDialog;
    protected BroadcastReceiver receiver;
    /**
     * Built with the no-argument constructor, so it posts to the thread that creates the activity,
     * normally the main thread; AdvertAutoScrollTask reposts itself here.
     */
    public final Handler handler = new Handler();
    /**
     * 记录请求导致的异常信息对应的动作
     */
    String retryAction;
    /**
     * 错误页面
     */
    private View errorPageView;
    /**
     * Replaced each time showAdverts runs; AdvertAutoScrollTask reads this field on every tick, so
     * it moves whichever pager was built last.
     */
    protected LoopViewPager advertPager;

    /**
     * Subclasses fill in the abstract hooks instead of overriding this method; the steps below run
     * in a fixed order, and later steps rely on earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature only takes effect before content is added, so the full-screen
        // switch has to come before setContentView.
        if (isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_base);
        className = getClass().getName();
        LogUtils.error(getClass().getName(), "onCreate---->>>>");
        // The divider under the nav bar starts hidden, and resetNavBar hides it again.
        findViewById(R.id.layout_divider).setVisibility(View.GONE);
        navBar = findViewById(R.id.layout_nav_bar);
        // Colours are read from ColorUtils by index once, at this point; they do not update in
        // place, and an APP_COLOR_CHANGED broadcast finishes the screen instead.
        navBar.setNavBarBackgroundColor(ColorUtils.getColor(0));
        navBar.setThemeColor(ColorUtils.getColor(15));
        navBar.setTitleColor(ColorUtils.getColor(15));
        contentLayout = findViewById(R.id.layout_content);
        contentLayout.setBackgroundColor(ColorUtils.getColor(1));
        // New RelativeLayout params carry no rules, so any placement the base layout gives the
        // content area is dropped and the area fills its whole parent.
        if (useFullScreenContent()) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // A layout id of 0 inflates nothing and leaves contentView null, so showErrorPage and
        // hideErrorPage with a null target must not be used then.
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            // With a null parent, the root's XML layout attributes are ignored, so addView gives
            // the view FrameLayout's default match-parent size.
            contentView = LayoutInflater.from(this).inflate(layoutId, null);
            contentLayout.addView(contentView);
        }

        // Unregisters any earlier receiver first so the activity never listens twice, then
        // registers for whatever addFilterActions adds; onDestroy undoes this.
        if (shouldRegisterReceiver()) {
            BroadcastManager manager = AppContext.getInstance().getBroadcastManager();
            if (receiver != null) {
                manager.unregister(receiver);
            }
            receiver = manager.createReceiver(this);
            IntentFilter filter = new IntentFilter();
            addFilterActions(filter);
            manager.register(receiver, filter);
        }
        // By this point navBar, contentLayout and contentView exist, so the init hooks can use
        // them; loadAdverts runs last, after onAfterCreate.
        initViews();
        initData();
        initListeners();

        onAfterCreate();

        loadAdverts();
    }

    /**
     * Override to return true for a title-less, full-screen window.
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * Runs after initListeners and before the adverts load; it does nothing by default.
     */
    protected void onAfterCreate() {

    }

    protected boolean shouldTrack() {
        return true;
    }

    /**
     * Mirrors the registration in onCreate; the receiver is unregistered only while
     * shouldRegisterReceiver still returns true.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldRegisterReceiver() && receiver != null) {
            AppContext.getInstance().getBroadcastManager().unregister(receiver);
        }
        LogUtils.error(getClass().getName(), "       onDestroy----<<<<");
    }

    protected boolean useFullScreenContent() {
        return false;
    }

    /**
     * Returning false skips both registration in onCreate and unregistration in onDestroy, so the
     * screen ignores every app broadcast, FINISH_ACTIVITY included.
     */
    protected boolean shouldRegisterReceiver() {
        return true;
    }

    /**
     * Overrides should call super to keep these actions; RETURN_SEAT_ACTIVITY and
     * PAY_TIME_OUT_ACTIVITY are registered, but the base handler does nothing with them and leaves
     * them to subclasses.
     */
    protected void addFilterActions(IntentFilter filter) {
        filter.addAction("FINISH_ACTIVITY");
        filter.addAction("APP_COLOR_CHANGED");
        filter.addAction("USER_LOG_OUT");
        filter.addAction("NETWORK_CHANGED");
        filter.addAction("RETURN_MAIN_ACTIVITY");
        filter.addAction("RETURN_SEAT_ACTIVITY");
        filter.addAction("PAY_TIME_OUT_ACTIVITY");
        // ADVERT_CHANGED is only wanted when the screen has an advert container.
        if (getAdvertContainerId() != 0) {
            filter.addAction("ADVERT_CHANGED");
        }
    }

    /**
     * Subclasses that override this should call super to keep the finishing, retry and advert
     * behaviour.
     */
    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle data) {
        // Retries the stored action only when the error page is visible for a recorded action and
        // AppContext reports that the network is available.
        if (action.equals("NETWORK_CHANGED")) {
            if (isErrorPageShowing() && AppContext.getInstance().networkAvailable) {
                onRetry(retryAction);
            }
        } else if (action.equals("FINISH_ACTIVITY") ||
                action.equals("APP_COLOR_CHANGED") ||
                action.equals("USER_LOG_OUT") ||
                action.equals("RETURN_MAIN_ACTIVITY") ||
                action.equals("BIND_NEW_MOBILE")) {
            // BIND_NEW_MOBILE is matched here, but it only arrives if a subclass adds it to the
            // filter.
            finish();
        } else if (action.equals("ADVERT_CHANGED")) {
            loadAdverts();
        }
    }

    /**
     * 获取导航栏
     *
     * @return 导航栏
     */
    public NavBarLayout getNavBar() {
        return this.navBar;
    }

    /**
     * 取消navBar设置
     */
    protected void resetNavBar() {
        // Hands over to NavBarLayout.reset and hides the divider again, as onCreate does.
        navBar.reset();
        findViewById(R.id.layout_divider).setVisibility(View.GONE);
    }

    /**
     * 获取Layout Id
     *
     * @return Layout Id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initViews();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听器
     */
    protected abstract void initListeners();

    /**
     * Sends through the app-wide BroadcastManager, the same one that activities and fragments
     * register with.
     */
    public void postBroadcast(String action, int fromId, Bundle data) {
        AppContext.getInstance().getBroadcastManager().send(action, fromId, data);
    }

    /**
     * The id must name a TextView in the current layout; a different view type makes the cast
     * throw ClassCastException, and a missing id gives NullPointerException.
     */
    protected void setTextColorById(int id) {
        ((TextView) findViewById(id)).setTextColor(ColorUtils.getColor(16));
    }

    /**
     * Removes whatever fragment the container holds and adds a new instance in the same
     * transaction, so the old and new fragments never show together.
     */
    protected void replaceFragment(int container, Class<? extends BaseFragment> fragmentClass) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentById(container);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // newInstance needs a public no-argument constructor; if it fails, the error is only
        // printed, and the commit still removes the old fragment, which leaves the container
        // empty.
        try {
            transaction.add(container, fragmentClass.newInstance());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commit is asynchronous, and by FragmentTransaction rules it throws IllegalStateException
        // once the activity has saved its state.
        transaction.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideNavigationBar() {
        //Navigation bar hiding:  Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    // loading
    public void showLoading(int message, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener cancelListener) {
        // Closes any dialog still showing, so loadingDialog only ever tracks one dialog.
        dismissLoading();
        String text;
        // A value of 0 falls back to the common please-wait string; any other value must be a
        // string resource id.
        if (message == 0) {
            text = getString(R.string.common_please_wait);
        } else {
            text = getString(message);
        }
        loadingDialog = DialogUtils.createLoadingDialog(BaseActivity.this, text, cancelable,
                canceledOnTouchOutside, cancelListener);
        loadingDialog.show();
    }

    /**
     * The dialog can be cancelled both by back and by a touch outside it, and it has no cancel
     * listener.
     */
    public void showDefaultLoading() {
        showLoading(R.string.common_please_wait, true, true, null);
    }

    /**
     * Does nothing when no dialog exists or the dialog is already dismissed.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismissing here means no loading dialog remains once the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
    }

    /**
     * ErrorPage 相关
     */

    /**
     * 显示错误页
     *
     * @param message 显示的文本，如果没有，可为null
     * @param target    需要隐藏的View
     */
    public void showErrorPage(String message, View target) {
        // The error page is inflated once and stays where the first call put it: in the first
        // target's parent with that target's layout params, or else in contentLayout. Later calls
        // with a different target reuse that placement.
        if (errorPageView == null) {
            errorPageView = LayoutInflater.from(BaseActivity.this).inflate(
                    R.layout.layout_error_page, null, false);
            if (target != null) {
                ViewGroup.LayoutParams params = target.getLayoutParams();
                ViewGroup parent = (ViewGroup) target.getParent();
                parent.addView(errorPageView, params);
                // The minimum height is given in pixels.
                errorPageView.setMinimumHeight(100);
            } else {
                contentLayout.addView(errorPageView);
            }
        }
        // Hides only the given target, or the whole contentView when target is null.
        if (target == null) {
            contentView.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.GONE);
        }
        TextView warningView = errorPageView.findViewById(R.id.error_page_warning);
        warningView.setTextColor(ColorUtils.getWarningColor());
        // A null or empty message hides the warning text and leaves only the image.
        if (TextUtils.isEmpty(message)) {
            warningView.setVisibility(View.GONE);
        } else {
            warningView.setVisibility(View.VISIBLE);
            warningView.setText(message);
        }
        // A new listener is attached on every call to the page, the text and the image, so a click
        // on any of them calls onRetry.
        RetryClickListener clickListener = new RetryClickListener(this);
        errorPageView.setOnClickListener(clickListener);
        warningView.setOnClickListener(clickListener);
        ImageView errorImage = errorPageView.findViewById(R.id.error_page_image);
        errorImage.setImageResource(R.drawable.home_icon_error);
        errorImage.setOnClickListener(clickListener);

        errorPageView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏异常页面，显示原始页面
     *
     * @param target 需要显示的组件视图
     */
    public void hideErrorPage(View target) {
        // Pass the same target that was given to showErrorPage; null shows contentView again.
        if (errorPageView != null) {
            errorPageView.setVisibility(View.GONE);
        }
        if (target != null) {
            target.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求失败信息处理
     *
     * @param type   消息显示方式
     * @param action 命令
     * @param result 结果
     */
    public void onRequestResult(int type, String action, Response result) {
        // type picks how the failure is shown, and any unknown value behaves like TYPE_NONE.
        switch (type) {
            case TYPE_TOAST:
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    ToastUtils.show(BaseActivity.this, result.message);
                }
                break;
            case TYPE_ERROR_PAGE:
                // Uses getErrorPageTarget, so subclasses choose which view the error page
                // replaces.
                showErrorPage(result != null && !TextUtils.isEmpty(result.message) ?
                        result.message : null, getErrorPageTarget());
                break;
            case TYPE_NONE:
            default:
                break;
        }
        // Recorded for every type, so a later retry click or network recovery replays this action;
        // the check below shows showLoginExpiredDialog for code 504524 only when a session id is
        // present.
        retryAction = action;

        //登录过期的时候
        if (result != null && result.code == 504524 && !TextUtils.isEmpty(AppContext.getInstance().session.getSessionId())) {
            showLoginExpiredDialog();
        }
    }

    /**
     * Empty by default; subclasses re-issue the request named by action, which is null if
     * onRequestResult has never run.
     */
    public void onRetry(String action) {

    }

    /**
     * 显示登录过期的dialog
     */
    private void showLoginExpiredDialog() {
        // Confirming hands over to LogoutDialogListener, which broadcasts USER_LOG_OUT.
        DialogUtils.showConfirmDialog(BaseActivity.this, 0, getString(R.string.warm_tip),
                getString(R.string.login_expire_tip), getString(R.string.common_ok), 0, new LogoutDialogListener(this));
    }

    /**
     * 获取需要显示错误页面的内容目标
     *
     * @return 需要被隐藏的组件视图
     */
    protected View getErrorPageTarget() {
        // null makes the error page stand in for the whole contentView.
        return null;
    }

    /**
     * 判断当前错误页是否显示
     *
     * @return true: 正在显示，false: 未被显示
     */
    protected boolean isErrorPageShowing() {
        // Needs a recorded action as well as a visible page, so a page shown without
        // onRequestResult does not start network retries.
        return !TextUtils.isEmpty(retryAction) && errorPageView != null
                && errorPageView.getVisibility() == View.VISIBLE;
    }

    /**
     * 广告相关
     */

    /**
     * 获取广告装载容器Id
     *
     * @return Id
     */
    protected int getAdvertContainerId() {
        // 0 means the screen has no advert area: showAdverts does nothing, and ADVERT_CHANGED is
        // not registered.
        return 0;
    }

    /**
     * Passes null adverts, so the adapter keeps only what AdvertPagerAdapter holds after
     * construction, and the strip can be closed.
     */
    protected void loadAdverts() {
        showAdverts(null, true);
    }

    protected void showAdverts(List<Advert> adverts, boolean closable) {
        if (getAdvertContainerId() != 0) {
            // Each call builds a new pager and adapter and replaces the container's children, so
            // calling again discards the previous strip.
            View advertContent = LayoutInflater.from(this).inflate(R.layout.layout_advert_content, null, false);
            advertPager = advertContent.findViewById(R.id.advert_view_pager);

            View advertClose = advertContent.findViewById(R.id.advert_view_close);
            // When closable is false, the close button is hidden and the strip stays until it is
            // replaced.
            if (closable) {
                advertClose.setOnClickListener(new AdvertCloseListener(this));
            } else {
                advertClose.setVisibility(View.GONE);
            }

            ViewGroup advertContainer = findViewById(getAdvertContainerId());
            advertContainer.removeAllViews();
            advertContainer.addView(advertContent);

            AdvertPagerAdapter adapter = new AdvertPagerAdapter(this);
            if (adverts != null) {
                adapter.setAdverts(adverts);
            }

            // The adapter also serves as the pager's page-change listener.
            advertPager.setOnPageChangeListener(adapter);
            advertPager.setAdapter(adapter);
            // An empty adapter hides the container and starts no auto-scroll; otherwise the first
            // scroll fires after 3000 ms.
            if (adapter.getCount() > 0) {
                advertContainer.setVisibility(View.VISIBLE);

                handler.postDelayed(new AdvertAutoScrollTask(this, adapter), 3000);
            } else {
                advertContainer.setVisibility(View.GONE);
            }

        }
    }

}
