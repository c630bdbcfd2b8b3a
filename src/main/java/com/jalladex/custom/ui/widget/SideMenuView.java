/*
 * Builds the side menu from an inflated layout. It binds the row views, colors them, and fills in
 * the cinema contact, user name, avatar, cache size and version. Row clicks either navigate away
 * or start one of two flows. Clearing the cache goes through a confirmation dialog,
 * ClearConfirmListener and a delayed ClearCacheRunnable. Checking the version shows a loading
 * dialog and hands the HTTP result to VersionCheckListener. Both flows share the loadingDialog
 * field. A receiver registered in the constructor refreshes the user info on USER_DATA_CHANGE
 * until unregisterReceiver is called.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import broadcast.BroadcastManager;
import util.LogUtils;
import network.Api;
import network.Http;
import res.R;
import util.ImageLoader;
import util.Navigator;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorUtils;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class SideMenuView extends LinearLayout implements View.OnClickListener, BroadcastManager.BroadcastListener {
	private LinearLayout container;
	
	private View topView;
	private View cinemaDescLayout;
	private View promotionLayout;
	private View comingMovieLayout;
	private View orderLayout;
	private View cardLayout;
	private View clearLayout;
	private View checkVersionLayout;
	private View feedbackLayout;
	
	private TextView cinemaDescText;
	private TextView promotionText;
	private TextView comingMovieText;
	private TextView orderText;
	private TextView cardText;
	private TextView clearText;
	private TextView clearSizeText;
	private TextView checkVersionText;
	private TextView currentVersionText;
	private TextView feedbackText;
	private TextView contactText;
	
	private View dividerView;
	private CircleImageView avatarImage;
	private View myAccountLayout;
	private TextView nameText;

	/**
	 * The Activity is kept for the Navigator and toast calls. The handler, clearRunnable and
	 * versionCheckListener field initializers have already run when this body starts, so both
	 * click flows are ready.
	 */
	public SideMenuView(Activity context) {
		super(context);
		activity = context;
		initView(context, null);
		
		BroadcastManager bm = AppContext.getInstance().getBroadcastManager();
		
		if (receiver != null)
			bm.unregister(receiver);
		
		// The receiver calls back onBroadcastReceived, and only USER_DATA_CHANGE is registered for
		// it.
		receiver = bm.createReceiver(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("USER_DATA_CHANGE");
		bm.register(receiver, filter);
	}

	/**
	 * Order matters: the layout must be added before bindViews can find its children, and
	 * applyColors and refreshUserInfo both use the fields bindViews sets.
	 */
	private void initView(Context context, AttributeSet attrs) {
		addView(LayoutInflater.from(context).inflate(R.layout.layout_side_menu, null));
		
		bindViews();
		applyColors();
		
		refreshUserInfo();
	}
	
	/**
	 * Runs again on each USER_DATA_CHANGE broadcast; the contact line is the label string directly
	 * followed by the cinema phone.
	 */
	private void refreshUserInfo() {
		contactText.setText(getContext().getString(R.string.cinema_contact) 
				+ AppContext.getInstance().appData.cinema.phone);
		
		UserData ud = AppContext.getInstance().session.user;
		
		// With a null user the name and avatar keep whatever they showed before, and an empty
		// head_img likewise keeps the current avatar.
		if (ud != null) {
			nameText.setText(ud.nickname);
		
			if (!TextUtils.isEmpty(ud.head_img))
				ImageLoader.display(ud.head_img, avatarImage, R.drawable.home_swip_icon_image);
		}
		
		refreshCacheSize();
		
		// The version gets a V prefix, e.g. versionName 2.1 is shown as V2.1.
		currentVersionText.setText("V" + AppContext.getInstance().session.versionName);
	}
	
	/**
	 * Walks the whole cache directory on the calling thread to compute its size.
	 * ClearCacheRunnable calls it after deleting so the label shows the new total.
	 */
	public void refreshCacheSize() {
		String cacheSize = getPathSizeText(getContext().getCacheDir().getAbsolutePath());
		clearText.setText(getContext().getString(R.string.side_menu_clear));
		clearSizeText.setText(cacheSize);
	}
	
	/**
	 * Every id looked up here must exist in layout_side_menu, since findViewById returns null
	 * otherwise and the setOnClickListener calls below would throw. All ten listeners go to
	 * onClick, which tells them apart by view id.
	 */
	private void bindViews() {
		topView = findViewById(R.id.side_menu_top);
		cinemaDescLayout = findViewById(R.id.side_menu_cinema_desc_layout);
		promotionLayout = findViewById(R.id.side_menu_promotion_layout);
		comingMovieLayout = findViewById(R.id.side_menu_coming_movie_layout);
		orderLayout = findViewById(R.id.side_menu_order_layout);
		cardLayout = findViewById(R.id.side_menu_card_layout);
		clearLayout = findViewById(R.id.side_menu_clear_layout);
		checkVersionLayout = findViewById(R.id.side_menu_check_version_layout);
		feedbackLayout = findViewById(R.id.side_menu_feedback_layout);
		
		cinemaDescText = findViewById(R.id.side_menu_cinema_desc_text);
		promotionText = findViewById(R.id.side_menu_promotion_text);
		comingMovieText = findViewById(R.id.side_menu_coming_movie_text);
		orderText = findViewById(R.id.side_menu_order_text);
		cardText = findViewById(R.id.side_menu_card_text);
		clearText = findViewById(R.id.side_menu_clear_text);
		clearSizeText = findViewById(R.id.side_menu_clear_size_text);
		checkVersionText = findViewById(R.id.side_menu_check_version_text);
		currentVersionText = findViewById(R.id.side_menu_current_version_text);
		feedbackText = findViewById(R.id.side_menu_feedback_text);
		contactText = findViewById(R.id.side_menu_contact);
		
		dividerView = findViewById(R.id.side_menu_divider);
		
		avatarImage = findViewById(R.id.side_menu_avatar);
		myAccountLayout = findViewById(R.id.side_menu_my_account);
		nameText = findViewById(R.id.side_menu_name);
		
		cinemaDescLayout.setOnClickListener(this);
		promotionLayout.setOnClickListener(this);
		comingMovieLayout.setOnClickListener(this);
		orderLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		clearLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		contactText.setOnClickListener(this);
		myAccountLayout.setOnClickListener(this);
	}

	/**
	 * Color indexes come from ColorUtils. The name and the three upper rows share one text color,
	 * the five lower row titles another, and the cache-size and version labels a third.
	 */
	private void applyColors() {
		int topColor = ColorUtils.getColor(0);
		setBackgroundColor(ColorUtils.getColor(1));

		topView.setBackgroundColor(topColor);

		// Only these five lower rows get the ColorUtils item background here.
		ColorUtils.setItemBackground(orderLayout);
		ColorUtils.setItemBackground(cardLayout);
		ColorUtils.setItemBackground(clearLayout);
		ColorUtils.setItemBackground(checkVersionLayout);
		ColorUtils.setItemBackground(feedbackLayout);

		int titleColor = ColorUtils.getColor(17);
		int contentColor = ColorUtils.getColor(15);
		int sizeColor = ColorUtils.getColor(14);

		nameText.setTextColor(contentColor);
		cinemaDescText.setTextColor(contentColor);
		promotionText.setTextColor(contentColor);
		comingMovieText.setTextColor(contentColor);

		orderText.setTextColor(titleColor);
		cardText.setTextColor(titleColor);
		clearText.setTextColor(titleColor);
		clearSizeText.setTextColor(sizeColor);
		checkVersionText.setTextColor(titleColor);
		currentVersionText.setTextColor(sizeColor);
		feedbackText.setTextColor(titleColor);
		contactText.setTextColor(ColorUtils.getColor(12));

		ColorUtils.setDividerColor(dividerView);
	}
	
	/**
	 * Used by Navigator in onClick and by the toasts in VersionCheckListener.
	 */
	Activity activity;

	private BroadcastReceiver receiver;
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, and any id not listed is ignored. Cache clearing
		// and version checks stay in this view; every other row leaves through Navigator.
		int id = v.getId();
        
		if (id == R.id.side_menu_cinema_desc_layout) 
        	Navigator.toCinemaDesc(activity);
        else if (id == R.id.side_menu_promotion_layout)
        	Navigator.toPromotion(activity);
        else if (id == R.id.side_menu_coming_movie_layout)
        	Navigator.toComingMovies(activity);
        else if (id == R.id.side_menu_order_layout)
        	Navigator.toOrders(activity);
        else if (id == R.id.side_menu_card_layout)
        	Navigator.toMemberCard(activity, false, null);
        else if (id == R.id.side_menu_clear_layout)
        	showClearCacheDialog();
        else if (id == R.id.side_menu_check_version_layout)
        	checkVersion();
        else if (id == R.id.side_menu_feedback_layout)
        	Navigator.toFeedback(activity);
        else if (id == R.id.side_menu_contact)
        	Navigator.toContact(activity, AppContext.getInstance().appData.cinema.phone);
        else if (id == R.id.side_menu_my_account)
        	Navigator.toMyAccount(activity);
	}

	/**
	 * The listener only receives the user's answer. The deletion happens later in
	 * ClearCacheRunnable, which ClearConfirmListener posts.
	 */
	private void showClearCacheDialog() {
		DialogUtils.showDialog(
				getContext(),
				0, 
				getContext().getString(R.string.warm_tip),
				getContext().getString(
						R.string.clear_cache_warning), 
				0,
				new ClearConfirmListener(this));
	}

	/**
	 * Created on the constructing thread's looper, so clearRunnable, posted one second after
	 * confirmation, runs on that thread after the loading dialog has been shown.
	 */
	final Handler handler = new Handler();

	/**
	 * One shared instance: posting it again before it runs would queue a second clear.
	 */
	Runnable clearRunnable = new ClearCacheRunnable(this);

	private void checkVersion() {
		// The previous dialog is closed first because loadingDialog is about to be replaced, and
		// the old one would otherwise stay on screen with nothing left to dismiss it.
		dismissLoading();
		
		loadingDialog = DialogUtils.createLoadingDialog(getContext(), getContext().getString(R.string.check_version_waiting));
		loadingDialog.show();
		
		// The result arrives in VersionCheckListener.onResult, which dismisses this loading dialog
		// whatever the outcome.
		Api.checkUpdate(versionCheckListener);
	}
	
	/**
	 * Does nothing when no dialog exists or it is already hidden, so both flows can call it before
	 * replacing loadingDialog and again when their work ends.
	 */
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	private Http.Callback versionCheckListener = new VersionCheckListener(this);

	/**
	 * Only one loading dialog is tracked at a time, shared by the clear-cache and version-check
	 * flows.
	 */
	Dialog loadingDialog;

	/**
	 * The owner must call this when the menu is discarded, or the broadcast manager keeps a
	 * receiver that calls back into this view.
	 */
	public void unregisterReceiver() {
		if (receiver != null)
			AppContext.getInstance().getBroadcastManager()
					.unregister(receiver);
	}

	@Override
	public void onBroadcastReceived(String action, int fromId, Bundle resultData) {
		// Only USER_DATA_CHANGE triggers a refresh; every other action is ignored.
		if (action.equals("USER_DATA_CHANGE")) {
			refreshUserInfo();
		}
	}
	
	/**
	 * 删除指定路径文件或文件夹
	 */
	public void deletePath(String filePath) {
		// Called with the cache directory, so the directory itself is removed along with its
		// contents.
		deleteFile(new File(filePath));
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * non-empty directory. A missing path does nothing and each delete result is ignored. A null
	 * listing, which listFiles returns on an I/O error, is handled like an empty directory.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				if (files == null || files.length == 0) {
					file.delete();// 删除目录
					return;
				}
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
				file.delete();// 删除文件夹
			}
		} 
	}
	
	/** 
     * 获取指定文件或指定路径下所有文件大小，包含子目录
     */ 
    public static String getPathSizeText(String filePath) { 
    	// If any step throws, the exception is logged and size stays 0, so the label shows 0B.
    	long size = 0;
        File file = new File(filePath); 
        try { 
            if(file.isDirectory()){ 
                size = computeDirSize(file);  
                LogUtils.debug("获取文件大小","file.isDirectory()" + size);
            }else{  
                // A path that is not a directory, including one that does not exist, lands here,
                // and getFileSize then creates it as an empty file.
                size = getFileSize(file);  
                LogUtils.debug("获取文件大小","file.isNotDirectory()" + size);
            }   
        } catch (Exception e) { 
        	e.printStackTrace();
        	LogUtils.debug("获取文件大小","获取失败!");
        } 
        
        return formatSize(size);
    } 
    
    /** 
     * compute dir size
     */  
    private static long computeDirSize(File dir) throws Exception{  
        // Sums file sizes recursively through every subdirectory. If listFiles returns null, the
        // resulting NullPointerException reaches the catch in getPathSizeText.
        long size = 0;  
         File[] files = dir.listFiles();  
            for(int j=0;j<files.length;j++){  
                if(files[j].isDirectory()){  
                    size+=computeDirSize(files[j]);  
                }else{  
                    size+=getFileSize(files[j]);  
                }  
            }  
        return size;  
    }  
	    
    /** 
     * 取得文件大小，文件不存在时会创建它
     */  
    private static long getFileSize(File file) throws Exception{  
        long size = 0;  
        if(file.exists()){  
            // The size comes from available() on a freshly opened stream, and finally closes the
            // stream even if available() throws.
            FileInputStream fis = new FileInputStream(file);   
            try {
                size = fis.available(); 
            } finally {
                fis.close();
            }
        }else{
        	// A missing file is created empty and counted as 0 bytes.
        	file.createNewFile();
        	LogUtils.debug("获取文件大小","文件不存在!"); 
        } 
        
        return size;  
    }    
	    
    /**
     * Picks the largest unit, in powers of 1024, that the value reaches and formats it with two
     * decimals, e.g. 1536 gives 1.50KB and 500 gives 500.00B. Zero is special-cased to 0B, and the
     * decimal separator follows the default locale.
     */
    private static String formatSize(long size){
    	DecimalFormat   format   =   new   DecimalFormat("#.00"); 
    	String result = "0B";
    	if (size != 0) {
    		if (size < 1024) 
        		result = format.format((double) size) + "B";
    		else if (size < (1024*1024))
    			result = format.format(size / 1024.0) + "KB";
    		else if (size < (1024*1024*1024))
    			result = format.format(size / (1024.0*1024.0)) + "MB";
    		else
    			result = format.format(size / (1024.0*1024.0*1024.0)) + "GB";
    	}
    	
    	return result;
    }
}
