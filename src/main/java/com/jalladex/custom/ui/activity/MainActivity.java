/*
 * Home screen that shows the current cinema's movies in a poster carousel, with a date strip and a
 * vertical list of showtimes for the selected movie and date. BaseActivity drives setup through
 * initViews, onAfterCreate and initData: widgets are found and styled, adapters are created, the
 * schedule is requested, and a popup poster and update dialog may be shown. Schedule responses go
 * to a CinemaScheduleCallback built with this activity, and showSchedule renders one day from
 * playInfos, selectedPlayIndex and a date position. The schedule is requested again when the
 * cinema changes, on retry, and on resume once ten minutes have passed since the last request. A
 * side menu wraps the activity and ignores swipes on the carousels, date list and advert pager.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.ClientUpdateInfo;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogUtils;
import com.jalladex.custom.ui.widget.SideMenuView;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;
import com.jalladex.custom.ui.widget.residemenu.ResideMenu;

import adapter.DateAdapter;
import adapter.ScheduleItemView;
import adapter.StageAdapter;
import adapter.TagAdapter;
import network.Api;
import network.Http;
import util.ImageLoader;
import util.Navigator;
import util.StringUtils;
import res.R;
import util.LogUtils;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    // 相关界面布局
    private LinearLayout cinemaScheduleLayout;   // 排期布局
    private View navLayout;                     // 导航栏布局
    LinearLayout topTagLayout;                   // 顶部标签布局
    private View navRightView;                  // 导航栏右侧View
    private View navLeftLayout;                 // 导航栏左侧View
    private TextView notBindWarning;            // 未绑定提示
    private ImageView cityIcon;                 // 城市图标
    private TextView cityText;                  // 城市名称
    private TextView topTitleText;
    private TextView titleText;                 // 标题栏
    RecyclerView dateList;                      // 日期列表
    FancyCoverFlow stageFlow;                   // 影片海报栏
    FancyCoverFlow tagNameFlow;                 // 关键字栏（悬浮标签）
    RelativeLayout popFullScreenLayout;          // 广告弹窗全屏布局
    private RelativeLayout popLayout;           // 广告弹窗

    DateAdapter dateAdapter;                    // 日期适配器
    StageAdapter stageAdapter;                  // 影片Adapter
    TagAdapter tagAdapter;                      // 标签适配器

    FrameLayout dateLayout;                     // 日期选择区域
    FrameLayout dateLayoutInTag;                // 悬浮标签里的日期选择区域
    ScrollView scrollView;                      // 排期滚动控件
    View mainContentLayout;
    private ResideMenu resideMenu;              // 侧边栏控制类
    private SideMenuView rightMenuView;         // 右侧边栏View

    private ImageView popImage;                 // 广告弹窗图片
    private ImageButton popCloseButton;         // 广告弹窗关闭按钮

    // 业务逻辑有关
    private long lastBackPressTime;     // 按两次返回键退出
    private long lastRefreshTime;       // 上次刷新排期时间
    /**
     * Created during construction of the activity, so it binds to the main thread's Looper and the
     * delayed loadAdverts posts run on the UI thread.
     */
    private final Handler advertHandler = new Handler();

    /**
     * 数据项
     */
    CinemaData cinema;                          // 影院信息
    /**
     * Indexed by selectedPlayIndex; each entry's days list holds date strings and its shows map
     * gives the ShowInfo list for each of those dates.
     */
    List<PlayInfo> playInfos;
    int selectedPlayIndex = 0;                  // 选择的影片位置
    String selectedDate;                        // 选择的排期日期
    int topTagHeight;                           // 悬浮标签高度
    /**
     * Two-element arrays, sized for an x,y pair such as View.getLocationOnScreen fills.
     */
    int[] firstLocation = new int[2];
    int[] secondLocation = new int[2];


    /**
     * 10 * 60 * 1000 = 600000 ms, compared against lastRefreshTime in onResume.
     */
    final long refreshInterval = 10 * 60 * 1000;    // 10分钟自动更新一次排期

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        scrollView = findViewById(R.id.main_scroll_view);
        mainContentLayout = findViewById(R.id.main_content_layout);
        cityIcon = findViewById(R.id.main_nav_city_icon);
        navLayout = findViewById(R.id.main_nav_layout);
        navRightView = findViewById(R.id.main_nav_right_layout);
        navLeftLayout = findViewById(R.id.main_nav_left_layout);
        navRightView.setOnClickListener(this);
        navLeftLayout.setOnClickListener(this);
        cityText = findViewById(R.id.main_nav_city);
        titleText = findViewById(R.id.main_nav_title);
        navRightView = findViewById(R.id.main_nav_right_icon);
        topTagLayout = findViewById(R.id.main_top_tag_layout);
        tagNameFlow = findViewById(R.id.main_top_tag_name_flow);
        stageFlow = findViewById(R.id.main_stage_flow);

        // 影片海报滚动栏
        stageFlow.setBackgroundColor(ColorUtils.getColor(1));
        stageFlow.setSpacing(ScreenUtils.dp2px(this, 15.0f));  // 传入单位应为DP
        stageFlow.setMaxRotation(10);
        stageFlow.setScaleDownGravity(0.0f);
        stageFlow.setUnselectedAlpha(1.0f);
        stageFlow.setUnselectedSaturation(1.0f);

        // 标签栏选中标签滚动效果调整
        tagNameFlow.setBackgroundColor(0xCC000000);
        // Negative spacing makes neighbouring tags overlap the selected one by 30 px instead of
        // leaving a gap.
        tagNameFlow.setSpacing(-30);
        tagNameFlow.setUnselectedAlpha(0.3f);
        tagNameFlow.setScaleDownGravity(0.0f);
        tagNameFlow.setUnselectedSaturation(1.0f);
        // Both carousels share one click listener object, and both also share itemSelectedListener
        // in initData.
        stageFlow.setOnItemClickListener(itemClickListener);
        tagNameFlow.setOnItemClickListener(itemClickListener);

        // 其他界面控件
        notBindWarning = findViewById(R.id.main_not_bind_warning);
        dateLayout = findViewById(R.id.main_date_layout);
        dateLayoutInTag = findViewById(R.id.main_date_layout_in_tag);
        dateList = findViewById(R.id.main_date_list);
        // A horizontal LinearLayoutManager makes the date strip scroll sideways like the
        // carousels.
        LinearLayoutManager dateLayoutManager = new LinearLayoutManager(this);
        dateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateList.setLayoutManager(dateLayoutManager);

        cinemaScheduleLayout = findViewById(R.id.main_cinema_schedule_layout);

        // Must run after stageFlow, tagNameFlow and dateList are looked up, because it registers
        // them as ignored views; run earlier, it would register nulls.
        initResideMenu();

        popFullScreenLayout = findViewById(R.id.main_pop_full_srceen_layout);
        popLayout = findViewById(R.id.main_pop_layout);
        popImage = findViewById(R.id.main_pop_image);
        popCloseButton = findViewById(R.id.main_pop_image_closed);

        // onClick matches only the two nav ids, so a tap on the dim popup background does nothing,
        // but the clickable layout still consumes the touch so it does not reach the views
        // beneath.
        popFullScreenLayout.setOnClickListener(this);
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFullScreenLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 界面初始化完成后的界面设置
     */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        cityIcon.setImageResource(R.drawable.home_icon_city);

        int[] rightMenuIcons = {ColorUtils.getColor(0), ColorUtils.getColor(3)};

        cityText.setTextColor(ColorUtils.getColor(15));
        titleText.setTextColor(ColorUtils.getColor(15));


        navLayout.setBackgroundColor(ColorUtils.getColor(0));

        dateList.setBackgroundColor(ColorUtils.getColor(2));
        cinemaScheduleLayout.setBackgroundColor(ColorUtils.getColor(1));
        scrollView.setBackgroundColor(ColorUtils.getColor(1));
        notBindWarning.setBackgroundColor(ColorUtils.getColor(1));
        notBindWarning.setVisibility(View.VISIBLE);
    }

    private void initResideMenu() {
        // 侧边栏View
        resideMenu = new ResideMenu(this);
        rightMenuView = new SideMenuView(this);
        resideMenu.setRightMenuView(rightMenuView);
        resideMenu.setBackgroundColor(ColorUtils.getColor(0));
        resideMenu.setBackgroundVisible(View.GONE);

        resideMenu.attachToActivity(this);

        // Swipes that start on these horizontally scrolling views stay with them instead of
        // dragging the side menu open.
        resideMenu.addIgnoredView(stageFlow);
        resideMenu.addIgnoredView(tagNameFlow);
        resideMenu.addIgnoredView(dateList);

        resideMenu.setScaleValue(0.8f); // 设置侧边栏打开后主页面的缩放比例
        resideMenu.setMenuListener(menuListener);

        resideMenu.setSwipeDirectionDisable(0);
    }

    @Override
    protected void initData() {
        // Assumes AppContext already holds a city and, a few lines below, a cinema; a null in
        // either throws here.
        cityText.setText(AppContext.getInstance().appData.city.name);

        dateAdapter = new DateAdapter(this);

        dateAdapter.setOnItemClickListener(new DateItemClickListener(this));

        dateList.setAdapter(dateAdapter);
        stageAdapter = new StageAdapter(this);
        stageFlow.setAdapter(stageAdapter);
        stageFlow.setOnItemSelectedListener(itemSelectedListener);

        // The tag carousel starts with an empty list and is given real items elsewhere.
        tagAdapter = new TagAdapter(this, new ArrayList<String>(), ColorUtils.getColor(13));
        tagNameFlow.setAdapter(tagAdapter);
        tagNameFlow.setOnItemSelectedListener(itemSelectedListener);

        // 初始化当前影厅信息
        cinema = AppContext.getInstance().appData.cinema;
        titleText.setText(cinema.name);

        // 初始化数据和界面
        showDefaultLoading();
        requestSchedule();
        initScheduleLayout();

        // A true STATUS extra opens the bind-card screen on top straight after launch.
        if (getIntent().getBooleanExtra("STATUS", false)) {
            Navigator.openBindCard(this, true, false);
        }

        // Adverts load 500 ms later on advertHandler rather than inside initData.
        advertHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdverts();
            }
        }, 500);

        String posterUrl = AppContext.getInstance().preferences.getPopupImageUrl();
        // A null or empty popup URL hides the popup outright.
        if (!StringUtils.isNotEmpty(posterUrl)) {
            popFullScreenLayout.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popLayout.getLayoutParams();
            // Width is the screen width less a 30 dp margin on each side, and height keeps a
            // 582:460 ratio. Example: a 1080 px screen at density 3 gives 1080 - 90 * 2 = 900 px
            // wide and 900 * 460 / 582 = 711 px high, the integer division dropping the fraction.
            params.width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 30.0f) * 2;
            params.height = params.width * 460 / 582;
            ImageLoader.display(posterUrl, popImage, R.drawable.home_poster_image);
            // The popup becomes visible only if the image is already in the cache; on a first
            // download it stays hidden.
            if (ImageLoader.isCached(posterUrl)) {
                popFullScreenLayout.setVisibility(View.VISIBLE);
            } else {
                popFullScreenLayout.setVisibility(View.GONE);
            }
        }

        checkUpdate();
    }

    /**
     * 重置排期列表布局高度，设置排期滚动监听
     */
    final void initScheduleLayout() {
        scrollView.setOnTouchListener(scrollTouchListener);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // measure(0, 0) passes UNSPECIFIED specs, so the tag bar reports its natural height before
        // any layout pass.
        topTagLayout.measure(0, 0);
        topTagHeight = topTagLayout.getMeasuredHeight();
        float navHeight = getResources().getDimension(R.dimen.navbar_size);
        // Example: 1920 px screen, 120 px tag bar and 144 px nav bar give a minimum of 1920 - 120
        // - 144 = 1656 px, enough for the schedule area to fill the space below both bars even
        // with few shows.
        cinemaScheduleLayout.setMinimumHeight(metrics.heightPixels - topTagHeight - (int) navHeight);
    }

    /**
     * 根据日期更新当前排期列表
     */
    void showSchedule(int position) {
        // position indexes the selected movie's days list; a position outside it throws
        // IndexOutOfBoundsException.
        String date = playInfos.get(selectedPlayIndex).days.get(position);
        List<ShowInfo> shows = playInfos.get(selectedPlayIndex).shows.get(date);
        cinemaScheduleLayout.removeAllViews();

        if (shows != null && !shows.isEmpty()) {
            // 售票时间限制转为毫秒
            long sellTimeLimit = 0;
            String pickTime = AppContext.getInstance().appData.cinema.can_sell_minutes;
            if (!TextUtils.isEmpty(pickTime)) {
                sellTimeLimit = Long.valueOf(pickTime) * 60 * 1000;
            }

            boolean isEarlyMorning = false;
            // Only the first show decides the flag. Example: start_time "01:30" gives hour 1,
            // which is below 6, so every item of the day is bound as early morning.
            int hour = Integer.valueOf(shows.get(0).start_time.split(":")[0]);
            if (hour < 6) {
                isEarlyMorning = true;
            }
            // Each bind returns a value that is passed into the next bind, so items must be bound
            // in list order; the chain starts at -2.
            int lastPaddingHeight = -2;
            for (ShowInfo show : shows) {
                ScheduleItemView itemView = ScheduleItemView.create(this);
                lastPaddingHeight = itemView.bind(show, lastPaddingHeight, date, sellTimeLimit, isEarlyMorning);
                itemView.setListener(scheduleListener);
                cinemaScheduleLayout.addView(itemView.rootView);
            }
        } else {
            // Reached when the date has no entry in shows or an empty list, and shows a
            // placeholder instead of items.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_no_schedule, null, false);
            TextView msgTV = view.findViewById(R.id.error_page_warning);
            msgTV.setText(getString(R.string.main_no_schedule));
            msgTV.setTextColor(ColorUtils.getTextColor());
            ImageView imageView = view.findViewById(R.id.no_schedule_image);
            imageView.setImageResource(R.drawable.home_icon_error);
            List<String> dates = playInfos.get(selectedPlayIndex).days;
            // The next-day button appears only if a later date exists. Example: 3 dates and
            // position 1 gives 3 > 2, offering date index 2; position 2 gives no button.
            if (dates.size() > position + 1) {
                TextView action = view.findViewById(R.id.error_page_button);
                action.setVisibility(View.VISIBLE);
                ColorUtils.setButtonStyle(action);
                String dateDesc = DateAdapter.getDateDesc(this, dates.get(position + 1));
                action.setText(getString(R.string.main_schedule_next_day, dateDesc));

                // 点击查看下一天排期
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Renders the next day and scrolls the date strip to it; the scroll only
                        // moves the list.
                        showSchedule(position + 1);
                        dateList.scrollToPosition(position + 1);
                    }
                });
            }
            // The placeholder gets a fixed 400 px height, not a dp value.
            cinemaScheduleLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // requestSchedule stamps lastRefreshTime, so a resume within 600000 ms of the last request
        // skips the refresh.
        if (System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
            requestSchedule();
        }
    }

    @Override
    protected void initListeners() {
        // This screen hides the shared nav bar and uses navLayout instead.
        navBar.hide();
    }

    @Override
    protected void addFilterActions(IntentFilter filter) {
        super.addFilterActions(filter);
        // Adds CHANGE_CINEMA and INIT_FINISHED to the filter after the base class has added its
        // actions.
        filter.addAction("CHANGE_CINEMA"); // 切换影院
        filter.addAction("INIT_FINISHED");
    }

    @Override
    public void onBroadcastReceived(String action, int fromId, Bundle extras) {
        LogUtils.error(className, "onReceive->action:" + action);
        // action is dereferenced directly, so a null action would throw.
        if (action.equals("APP_COLOR_CHANGED")) {  // 更换主题样式
            Navigator.restartMain(this);
            finish();
        } else if (action.equals("USER_LOG_OUT")) {  // 退出登录
            AppContext.getInstance().logout();
            Navigator.startLogin(this, false);
            finish();
        } else if (action.equals("CHANGE_CINEMA")) { // 切换影院
            // The new cinema and city come from preferences, not from appData as in initData.
            cinema = AppContext.getInstance().preferences.getCinema();
            titleText.setText(cinema.name);
            cityText.setText(AppContext.getInstance().preferences.getCity().name);
            requestSchedule();
            advertHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdverts();
                }
            }, 500);
        } else if (action.equals("FINISH_ACTIVITY")) {
            // Only fromId 1 closes this screen; the menu is closed first.
            if (fromId == 1) {
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                }
                finish();
            }
        } else if (action.equals("ADVERT_CHANGED")) {
            // loadAdverts adds advertPager as an ignored view again, so the old pager is removed
            // from the menu's ignore list first.
            if (advertPager != null) {
                resideMenu.removeIgnoredView(advertPager);
            }
            loadAdverts();
        } else if (action.equals("RETURN_MAIN_ACTIVITY")) {
        } else if (action.equals("INIT_FINISHED")) {
            // Shows an update dialog once initialisation finishes, if one is still pending.
            checkUpdate();
        } else {
            // NETWORK_CHANGED: the base class retries a failed request
            super.onBroadcastReceived(action, fromId, extras);
        }
    }

    @Override
    protected boolean shouldTrack() {
        return false;
    }

    /**
     * Field initialisers run when the activity is constructed, so this listener exists before
     * initResideMenu passes it to the menu.
     */
    private ResideMenu.OnMenuListener menuListener = new MainMenuListener(this);

    @Override
    public void onBackPressed() {
        // Back handling runs in order: close the menu, else hide the popup, else the double-press
        // exit check.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            if (popFullScreenLayout.getVisibility() == View.VISIBLE) {
                popFullScreenLayout.setVisibility(View.GONE);
                return;
            }
            // Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the
            // toast twice.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.show(MainActivity.this, getString(R.string.main_press_twice_finish));
            } else {
                System.exit(0);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_nav_right_layout) {
            resideMenu.openMenu(1);
        } else if (id == R.id.main_nav_left_layout) {
            // Opens city selection, passing the city held in preferences.
            Navigator.startCitySelect(this, 2, AppContext.getInstance().preferences.getCity());
        }
    }

    @Override
    public void onRetry(String retryTag) {
        // After the base retry runs, the loading page is shown again and the schedule is requested
        // again, mirroring the first load.
        super.onRetry(retryTag);
        showDefaultLoading();
        requestSchedule();
    }

    @Override
    protected View getErrorPageTarget() {
        // The base class draws its error page over mainContentLayout, leaving the nav layout
        // usable.
        return mainContentLayout;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs the receiver inside the side menu view with the activity's lifetime.
        rightMenuView.unregisterReceiver();
    }

    @Override
    protected int getAdvertContainerId() {
        return R.id.layout_advert;
    }

    @Override
    protected void loadAdverts() {
        super.loadAdverts();
        // Runs after the base loads adverts, so the pager the base has just set up is the one
        // ignored by the menu.
        resideMenu.addIgnoredView(advertPager);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null-checked because a new intent can arrive before initResideMenu has run.
        if (resideMenu != null && resideMenu.isOpened()) {
            resideMenu.closeMenu();
        }
    }


    /**
     * 排期滚动监听
     */
    View.OnTouchListener scrollTouchListener = new ScheduleScrollTouchListener(this);

    /**
     * 影片海报点击监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new MovieItemClickListener(this);

    /**
     * 排期界面监听对象
     */
    private Http.Callback cinemaScheduleListener = new CinemaScheduleCallback(this);

    /**
     * 排期列表项点击监听
     */
    private ScheduleItemView.Listener scheduleListener = new ScheduleItemListener(this);


    /**
     * 影片海报滚动监听
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new StageSelectedListener(this);

    /**
     * 自动刷新排期任务
     */
    Runnable refreshRunnable = new ScheduleRefreshTask(this);

    /**
     * 请求服务端，获取排期
     */
    void requestSchedule() {
        // lastRefreshTime is stamped when the request is sent, not when it answers, so a failed
        // request also counts as a refresh for onResume.
        Api.getCinemaSchedule(cinema.id, cinemaScheduleListener);
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * 检查新版本
     */
    private void checkUpdate() {

        final ClientUpdateInfo updateInfo = AppContext.getInstance().updateInfo;
        // No dialog when there is no update info or its warning flag is already cleared.
        if (updateInfo == null || !updateInfo.isNeedWarning) {
            return;
        }
        if (updateInfo.isUpdate()) {
            if (updateInfo.isAvailable()) {
                // The optional dialog clears the flag so it appears once; the forced branch leaves
                // it set, so INIT_FINISHED can show it again.
                updateInfo.isNeedWarning = false;
                DialogUtils.showUpdateDialog(this, 0,
                        getString(R.string.check_version_has_new) + updateInfo.version,
                        getString(R.string.check_version_download_warning), 0,
                        new UpdateDialogListener(this, updateInfo));
            } else {

                // The forced dialog offers OK or exit and is made non-cancelable, so back cannot
                // dismiss it.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.check_version_has_new) + updateInfo.version,
                        getString(R.string.check_version_download_warning),
                        getString(R.string.common_ok), getString(R.string.common_exit),
                        new ForceUpdateDialogListener(this, updateInfo), false).setCancelable(false);
            }
        }
    }

}
