/*
 * Shows one movie's details and plays its trailer. initData reads MOVIE_ID, MOVIE_NAME and STATUS
 * from the launching intent, shows the name at once, and requests the full record with
 * MovieDetailCallback; showMovieInfo then fills the texts and poster list from movie, which must
 * be set beforehand. Trailer playback moves five views between three states: resetVideo shows the
 * still image and play icon, showVideoLoading spins a loader while the VideoView prepares, and
 * showVideo reveals the video once prepared. Completion, onResume and leaving for full screen all
 * return to the still-image state.
 */
package com.jalladex.custom.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.ui.BaseActivity;

import adapter.PosterAdapter;
import network.Api;
import network.Http;
import util.ImageLoader;
import util.Navigator;
import res.R;
import util.ScreenUtils;
import util.ToastUtils;
import util.UrlUtils;

/**
 * 影片详情界面
 */
public class MovieDetailActivity extends BaseActivity implements View.OnClickListener {

    // 控件
    private View topLayout;             // 顶部布局
    private View divider;
    private TextView nameText;          // 影片名称
    private View stageCountLayout;      // 剧照和海报
    private TextView stageCountText;    // 剧照和海报文字
    private ImageView videoImage;       // 视频截图
    private ImageView playImage;        // 视频播放
    private ImageView loadingImage;     // 视频加载中
    private TextView directorText;
    private TextView directorTitle;
    private TextView actorText;
    private TextView actorTitle;
    private TextView typeText;
    private TextView typeTitle;
    private TextView lengthText;
    private TextView lengthTitle;
    private TextView descText;
    private TextView descTitle;
    private TextView buyButton;
    private RelativeLayout videoLayout; // 视频布局
    private ImageView fullScreenButton; // 全屏按钮
    private RecyclerView stageList;     // 剧照海报滚动列表
    private VideoView videoView;        // 视频播放器
    private Animation loadingAnimation; // 视频加载动画

    /**
     * 控制是否隐藏购票按钮
     */
    private boolean buyHidden;
    /**
     * Not assigned in this class; stays null until the detail response arrives, which is why
     * playVideo and openFullScreen check it.
     */
    MovieData movie;
    private String movieId;
    private String movieName;

    PosterAdapter stageAdapter; // 列表适配器

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movie_detail;
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        divider = findViewById(R.id.movie_detail_divider);
        videoImage = findViewById(R.id.movie_detail_video_image);
        topLayout = findViewById(R.id.movie_detail_top_layout);
        nameText = findViewById(R.id.movie_detail_name);
        directorTitle = findViewById(R.id.movie_detail_director_title);
        directorText = findViewById(R.id.movie_detail_director);
        actorTitle = findViewById(R.id.movie_detail_actor_title);
        actorText = findViewById(R.id.movie_detail_actor);
        typeTitle = findViewById(R.id.movie_detail_type_title);
        typeText = findViewById(R.id.movie_detail_type);
        lengthTitle = findViewById(R.id.movie_detail_length_title);
        lengthText = findViewById(R.id.movie_detail_length);
        descTitle = findViewById(R.id.movie_detail_desc_title);
        descText = findViewById(R.id.movie_detail_desc);
        buyButton = findViewById(R.id.movie_detail_buy_btn);
        stageCountText = findViewById(R.id.movie_detail_stage_count);
        stageCountLayout = findViewById(R.id.movie_detail_stage_count_layout);
        stageList = findViewById(R.id.movie_detail_stage_list);
        stageCountLayout.setOnClickListener(this);
        // A horizontal layout manager makes the poster strip scroll sideways.
        LinearLayoutManager stageListManager = new LinearLayoutManager(this);
        stageListManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stageList.setLayoutManager(stageListManager);
        buyButton.setOnClickListener(this);

        videoImage.setOnClickListener(this);
        videoView = findViewById(R.id.movie_detail_videoView);
        fullScreenButton = findViewById(R.id.movie_detail_video_full_screen_btn);
        fullScreenButton.setOnClickListener(this);

        videoLayout = findViewById(R.id.movie_detail_video_layout);
        playImage = findViewById(R.id.movie_detail_video_play_image);
        loadingImage = findViewById(R.id.movie_detail_video_loading_image);
    }

    /**
     * 初始化控件完成后设置控件部分属性
     */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        int textColor = ColorUtils.getTextColor();
        int titleColor = ColorUtils.getColor(14);

        topLayout.setBackgroundColor(ColorUtils.getColor(2));

        nameText.setTextColor(textColor);

        directorTitle.setTextColor(titleColor);
        directorText.setTextColor(textColor);

        actorTitle.setTextColor(titleColor);
        actorText.setTextColor(textColor);

        typeTitle.setTextColor(titleColor);
        typeText.setTextColor(textColor);

        lengthTitle.setTextColor(titleColor);
        lengthText.setTextColor(textColor);

        descTitle.setTextColor(textColor);
        descText.setTextColor(titleColor);

        stageCountText.setTextColor(titleColor);

        ColorUtils.setDividerColor(divider);
        ColorUtils.setButtonStyle(buyButton);
        ColorUtils.setTagBackground(stageCountText);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        // Gives the video area a 16:9 height for the screen width. Example: 1080 px wide gives
        // 1080 * 9 / 16 = 607 px, the integer division dropping the half.
        params.height = ScreenUtils.getScreenWidth(this) * 9 / 16;


    }

    /**
     * 影片信息获取
     */
    @Override
    protected void initData() {

        stageAdapter = new PosterAdapter(this);
        stageList.setAdapter(stageAdapter);

        Intent intent = getIntent();
        // A missing MOVIE_ID extra yields null, which is still passed to the detail request below.
        movieId = getIntent().getStringExtra("MOVIE_ID");
        movieName = intent.getStringExtra("MOVIE_NAME");

        // 隐藏购票按钮
        buyHidden = intent.getBooleanExtra("STATUS", false);
        // A true STATUS extra hides the buy button for the whole visit.
        if (buyHidden)
            buyButton.setVisibility(View.GONE);

        nameText.setText(movieName);
        navBar.setTitle(movieName);

        showDefaultLoading();
        // The loading page covers the content until the callback answers.
        Api.getMovieDetail(movieId, movieDetailListener);
    }

    @Override
    protected void initListeners() {
        navBar.setHomeAsUp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen, for example from full-screen playback, always shows the still
        // image again; resetVideo also stops the loader animation.
        videoImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        resetVideo();
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.movie_detail_stage_count_layout) {
            // The gallery opens at the first poster.
            openStage(0); // 打开剧照列表
        } else if (id == R.id.movie_detail_buy_btn) { // 购票
            // Buying just closes this screen and returns to the one that opened it.
            finish();
        } else if (id == R.id.movie_detail_video_image) {
            playVideo();
        } else if (id == R.id.movie_detail_video_full_screen_btn) {
            openFullScreen();
        }
    }


    /**
     * 初始化影片
     */
    final void showMovieInfo() {
        // Requires movie and its poster_data to be non-null; the poster count is shown as plain
        // text.
        ImageLoader.display(movie.movie_img_url, videoImage, R.drawable.home_poster_image);

        stageCountText.setText(String.valueOf(movie.poster_data.size()));

        directorText.setText(movie.movie_director);
        actorText.setText(movie.movie_cast);
        typeText.setText(movie.movie_type);
        lengthText.setText(movie.movie_length + getString(R.string.common_minites));
        descText.setText(movie.movie_desc);

        stageAdapter.setData(movie.poster_data);
        stageAdapter.notifyDataSetChanged();
    }

    /**
     * 打开影片剧照列表
     *
     * @param position 滚动到指定位置
     */
    public void openStage(int position) {
        // The gallery gets the name shown on screen and the posters already loaded into the
        // adapter.
        Navigator.startStageGallery(this, nameText.getText().toString(), position, stageAdapter.getData());
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        String url = null;

        // A valid trailer URL plays. Anything else shows a toast and returns.
        if (movie != null && UrlUtils.isValid(movie.movie_trailer_url)) {
            url = movie.movie_trailer_url;
        } else {
            ToastUtils.show(MovieDetailActivity.this, "\u6682\u65e0\u9884\u544a\u7247");
            return;
        }
        // The loader is shown before the stream starts, so the still image stays under it until
        // the player is prepared.
        showVideoLoading();

        MediaController controller = new MediaController(MovieDetailActivity.this);
        controller.setAnchorView(videoView);
        videoView.setVideoURI(Uri.parse(url));

        videoView.start();
        videoView.setMediaController(controller);

        // Once the player is prepared, showVideo hides the still image and loader.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showVideo();
            }
        });
        // When the trailer ends, the view returns to the still image with its play icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                resetVideo();
            }
        });
    }

    /**
     * 视频停止，重置相关控件
     */
    final void resetVideo() {
        playImage.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        videoImage.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    /**
     * 视频准备，展示loading
     */
    private void showVideoLoading() {
        playImage.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        videoImage.setVisibility(View.VISIBLE);
        fullScreenButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        // The animation is built on first use and reused: a turn from 0 to 359 degrees about the
        // image centre every 1600 ms, repeated without end at a linear, even speed.
        if (this.loadingAnimation == null) {
            this.loadingAnimation = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1600);
            loadingAnimation.setRepeatCount(Animation.INFINITE);
            loadingAnimation.setInterpolator(new LinearInterpolator());
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * 显示视频
     */
    final void showVideo() {
        playImage.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        videoImage.setVisibility(View.GONE);
        fullScreenButton.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        // The rotation repeats without end, so it is cleared here and in resetVideo whenever the
        // loader is hidden.
        loadingImage.clearAnimation();
    }

    /**
     * 全屏展示
     */
    private void openFullScreen() {
        // Full screen opens only for a valid trailer URL; the inline views are reset either way.
        if(movie != null && UrlUtils.isValid(movie.movie_trailer_url)){
            Navigator.startFullScreenVideo(this, movie.movie_trailer_url);
        }
        resetVideo();
    }

    @Override
    public void onRetry(String retryTag) {
        showDefaultLoading();
        super.onRetry(retryTag);
        // Reissues the same detail request as initData, with the loading page shown first.
        Api.getMovieDetail(movieId, movieDetailListener);
    }

    /**
     * Created with this activity during construction; it handles the detail response.
     */
    private Http.Callback movieDetailListener = new MovieDetailCallback(this);

}
