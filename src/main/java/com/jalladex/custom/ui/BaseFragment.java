/*
 * Gives screen fragments a shared setup: onCreateView registers for broadcasts, builds an
 * OrderPresenter, inflates the layout and borrows the host activity's nav bar. It then calls
 * initViews, initData, initNavBar and initListeners in that order. Static fields hold the current
 * order, title, source, member card and fragment, shared by all instances in the process. Every
 * call to setUserVisibleHint with true runs loadData through onVisible.
 */
package com.jalladex.custom.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import broadcast.BroadcastManager;
import res.R;
import util.ToastUtils;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import util.OrderPresenter;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements BroadcastManager.BroadcastListener {
    /**
     * 导航栏
     */
    protected NavBarLayout navBar;
    protected View rootView;
    protected Dialog loadingDialog = null;
    private BroadcastReceiver receiver;
    /**
     * Mirrors the latest value passed through setUserVisibleHint.
     */
    protected boolean isVisibleToUser;
    /**
     * 服务端的only_card_pay：1 会员卡全额支付，0 部分支付
     */
    public String onlyCardPay;
    /**
     * 现在订单信息
     */
    public static Order currentOrder;
    /**
     * Rebuilt on every onCreateView.
     */
    public OrderPresenter presenter;

    /**
     * 当前的电影标题
     */
    public static String currentTitle;

    /**
     * 当前的来源activity
     */
    public static String currentSource;

    /**
     * 当前绑定的会员卡
     */
    public static MemberCard currentMemberCard = new MemberCard();

    /**
     * Static, like currentOrder and currentMemberCard, so a single value is shared by every
     * fragment and outlives any one of them; currentMemberCard starts as an empty card rather than
     * null.
     */
    public static Fragment currentFragment = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);

        // Reads currentOrder once, at view creation, so assigning a different order to
        // currentOrder later does not reach this presenter.
        presenter = new OrderPresenter(getActivity(), currentOrder, "", null);
        // Follows the same unregister-then-register pattern as BaseActivity, so a recreated view
        // does not leave a second receiver behind.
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
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        // The host must be a BaseActivity or the cast throws ClassCastException; every fragment in
        // that host shares its single nav bar.
        navBar = ((BaseActivity) getActivity()).getNavBar();

        // initData runs before initNavBar, so the nav bar setup can use state that initData sets.
        initViews(inflater, container, rootView);
        initData(savedInstanceState);
        initNavBar(navBar);
        initListeners();

        return rootView;
    }

    /**
     * 是否需要注册
     *
     * @return true:需要 false:不需要
     */
    protected boolean shouldRegisterReceiver() {
        // Override to return false to skip broadcast registration.
        return true;
    }

    /**
     * 添加需要注册的Action
     *
     * @param filter IntentFilter
     */
    protected void addFilterActions(IntentFilter filter) {
        // Subclasses should call super to keep MEMBER_CARD_DEFAULT.
        filter.addAction("MEMBER_CARD_DEFAULT");
    }

    /**
     * Empty here; subclasses react to MEMBER_CARD_DEFAULT and to their own actions.
     */
    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle data) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens in each onCreateView, so it is undone in each onDestroyView rather
        // than in onDestroy.
        AppContext.getInstance().getBroadcastManager().unregister(receiver);
    }

    protected abstract void initViews(LayoutInflater inflater, ViewGroup container, View rootView);

    protected abstract void initNavBar(NavBarLayout navBar);

    protected abstract int getLayoutId();

    /**
     * Called from onVisible each time the fragment becomes visible to the user.
     */
    protected abstract void loadData();

    protected abstract void initListeners();

    protected abstract void initData(Bundle savedInstanceState);

    // loading
    public void showLoading(int message, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener cancelListener) {
        // Handles the dialog as BaseActivity.showLoading does, but builds it on getActivity(), so
        // the fragment must be attached.
        dismissLoading();
        String text;
        if (message == 0) {
            text = getString(R.string.common_please_wait);
        } else {
            text = getString(message);
        }
        loadingDialog = DialogUtils.createLoadingDialog(getActivity(), text, cancelable,
                canceledOnTouchOutside, cancelListener);
        loadingDialog.show();
    }

    public void showDefaultLoading() {
        showLoading(R.string.common_please_wait, true, true, null);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(final String message) {
        ToastUtils.show(getActivity(), message);
    }

    /**
     * Only delegates to the superclass; subclasses override it to handle results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every call runs onVisible or onInvisible, even when the value has not changed.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            // onVisible calls loadData, so data reloads every time getUserVisibleHint() is true here.
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    /**
     * 当前Fragment可见的时候调用
     */
    protected void onVisible() {
        // Override onVisible without calling super to stop the reload on each visibility change.
        loadData();
    }

    /**
     * 当前Fragment不可见的时候调用
     */
    protected void onInvisible() {
    }

}
