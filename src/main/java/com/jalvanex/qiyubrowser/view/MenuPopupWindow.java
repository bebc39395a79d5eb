/*
 * Builds and runs the browser's in-window menu panel. On first use, the singleton inflates a
 * layout sized for the current orientation, binds one shared click listener to every menu row, and
 * fills the avatar area from the account manager. showMenuPopup adds the panel to the main screen
 * above the navigation bar, and dismisMenuPopup removes it, hiding the fullscreen bar again if
 * showing had pulled it into view. Toggle rows flip a boolean preference in PrefsStore, update
 * their icon, show a toast and close the panel. The kit row opens a bottom dialog for a
 * screenshot, saving the page or viewing its source.
 */
package com.jalvanex.qiyubrowser.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.DownloadActivity;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.SettingsActivity;
import com.jalvanex.qiyubrowser.SourceCodeActivity;
import com.jalvanex.qiyubrowser.UserActivity;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.entity.UserInfoBean;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.ImageLoader;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenuPopupWindow {
	/**
	 * Every action reaches the current tab, the navigation bar and the main screen through this
	 * activity.
	 */
	MainActivity mActivity;
	/**
	 * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile MenuPopupWindow INSTANCE = null;
	/**
	 * Static panel view, inflated once in init and then added to and removed from the main screen
	 * on each show and dismiss.
	 */
	private static View mPopupView;
	/**
	 * The icon and text views below are cached so the toggle handlers can update them in place,
	 * and the next show reflects the new state without inflating again.
	 */
	private TextView rotateTV;
	private ImageView rotateIV;
	private ImageView noImgIV;
	private ImageView fullscreenIV;
	private ImageView incognitoIV;
	private ImageView nightModeIV;
	/**
	 * Only one of the two avatar views is looked up, chosen by the orientation at inflation time;
	 * the other stays null.
	 */
	private ImageView avatar_portrait;
	private ImageView avatar_land;
	private TextView userNickname_land; // 只在横屏时有用
	private TextView userRankDays;
	private TextView userID_land; // 只在横屏时有用
	private TextView userLevel_land;
	/**
	 * Full-width layout params, set once in init, that keep the panel's height fixed and anchor it
	 * above the navigation bar.
	 */
	private static RelativeLayout.LayoutParams mLayoutParams;
	/**
	 * Set by showMenuPopup when it pulled a hidden fullscreen bar back into view, so that
	 * dismisMenuPopup knows to push it away again.
	 */
	private static boolean needHideImmediately;
	/**
	 * True from show until dismiss; dismisMenuPopup does nothing while it is false, so a second
	 * dismiss call has no effect.
	 */
	public static boolean isMenuShow = false;
	
	/**
	 * Inflation happens right here, so the panel's layout matches the orientation at the moment of
	 * the first getInstance call.
	 */
	private MenuPopupWindow(MainActivity activity) {
		mActivity = activity;
		init();
	}

	/**
	 * Once an instance exists, the activity passed on later calls is ignored; calling
	 * setInstanceNull first makes the next call inflate again for the current activity and
	 * orientation.
	 */
	public static MenuPopupWindow getInstance(MainActivity activity) {
		if (INSTANCE == null) {
			synchronized (AccountManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new MenuPopupWindow(activity);
				}
			}
		}
		return INSTANCE;
	}
	
	/**
	 * Only the reference is cleared; the static view and layout params stay in place until the
	 * next init replaces them.
	 */
	public static void setInstanceNull() {
		INSTANCE = null;
	}
	
	private void init () {
		try {
			// Any orientation that is not landscape, including an undefined one, is treated as
			// portrait.
			boolean isLandscape = false;
			if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
			} else if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				isLandscape = false;
			}

			View view = View.inflate(mActivity, R.layout.menu_view, null);
			// The panel is 225dp tall in landscape and 252dp in portrait, converted to pixels.
			int popupHeight = isLandscape?
					DensityUtil.dip2px(mActivity, 225.0F) :
					DensityUtil.dip2px(mActivity, 252.0F);
			// Views are looked up before initUserInfo runs, because it writes into the avatar and
			// text views found here.
			initOnClickAndImg(view, isLandscape);
			initUserInfo(isLandscape);
			
			mPopupView = view;
			mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, popupHeight);
			mLayoutParams.addRule(RelativeLayout.ABOVE, R.id.fl_main_navigationBar);

		} catch (Exception e) {
			INSTANCE = null;
		}
	}
	

	/**
	 * The visible flag is set first, then the panel is added and animated. In fullscreen mode the
	 * panel is anchored above the navigation bar, so the bar must be on screen for the panel to be
	 * seen.
	 */
	public void showMenuPopup() {
		
		isMenuShow = true;
		mActivity.animateMenuIcon(true);
		// 如果是全屏模式，如果此刻导航条还在隐藏盏内时弹出菜单，
		// 弹出时将图标置0，dismiss后再平移回去
		if ((Boolean) PrefsStore.getPref(mActivity, "fullscreen", false)) {
			// A translation of 0 brings a hidden bar back to its resting place;
			// needHideImmediately records this so dismiss can undo it.
			if (mActivity.isFullscreenBarHidden()) {
				mActivity.getNavigationBarLayout().setTranslationY(0);
				needHideImmediately = true;
			}
		}
		mActivity.getMainScreen().addView(mPopupView, mLayoutParams);
		Animation anime = AnimationUtils.loadAnimation(mActivity,
				R.anim.grow_fade_in);
		mPopupView.startAnimation(anime);

		ScreenUtil.fadeInMainView(mActivity);
	}

	/**
	 * Dismissal happens only while the panel is shown. The fullscreen pref is read again at this
	 * point, so when fullscreen was just switched off from this menu, the bar stays where
	 * slideBarsIn left it.
	 */
	public void dismisMenuPopup() {
		
		if (isMenuShow) {
			// 如果刚才是全屏模式，就把导航菜单条隐藏回去
			if ((Boolean) PrefsStore.getPref(mActivity, "fullscreen", false) && needHideImmediately) {
				// Moves the bar down by AppConstants.navigationBarHeight, back to its hidden
				// position.
				mActivity.getNavigationBarLayout().setTranslationY(AppConstants.navigationBarHeight);
				needHideImmediately = false;
			}
			mActivity.animateMenuIcon(false);
			isMenuShow = false;
			Animation anime = AnimationUtils.loadAnimation(mActivity,
					R.anim.shrink_fade_out);
			anime.setFillAfter(true);
			mPopupView.startAnimation(anime);
			mActivity.getMainScreen().removeView(mPopupView);
			
			ScreenUtil.fadeOutMainView(mActivity);
		}
	}

	/**
	 * Each icon starts from its stored preference. The night mode icon shows the mode that a tap
	 * would switch to. isPortrait is true whenever rotation is locked, whichever orientation it
	 * was locked to.
	 */
	private void initOnClickAndImg(View view, boolean isLandscape) {
		nightModeIV = (ImageView) view.findViewById(R.id.iv_menuPop_nightMode);
		incognitoIV = (ImageView) view.findViewById(R.id.iv_menuPop_incognito);
		fullscreenIV = (ImageView) view.findViewById(R.id.iv_menuPop_fullscreen);
		noImgIV = (ImageView) view.findViewById(R.id.iv_menuPop_noImg);
		rotateIV = (ImageView) view.findViewById(R.id.iv_menuPop_rotate);
		rotateTV = (TextView) view.findViewById(R.id.tv_menuPop_rotate);
		
		nightModeIV.setImageResource(((Boolean) (PrefsStore.getPref(mActivity, "nightmode", false)))?
				R.drawable.daymode:R.drawable.nightmode);
		incognitoIV.setImageResource(((Boolean) (PrefsStore.getPref(mActivity, "isIncognito", false)))?
				R.drawable.incognito_on:R.drawable.incognito_off);
		fullscreenIV.setImageResource(((Boolean) (PrefsStore.getPref(mActivity, "fullscreen", false)))?
				R.drawable.fullscreen_on:R.drawable.fullscreen_off);
		noImgIV.setImageResource(((Boolean) (PrefsStore.getPref(mActivity, "ISNoImg", false)))?
				R.drawable.noimg_on:R.drawable.noimg_off);
		rotateIV.setImageResource(((Boolean) (PrefsStore.getPref(mActivity, "isPortrait", false)))?
				R.drawable.rotate_lock:R.drawable.rotate_unlock);
		rotateTV.setText((((Boolean) (PrefsStore.getPref(mActivity, "isPortrait", false)))?
				R.string.menuPop_rotate_lock:R.string.menuPop_rotate_unlock));
		
		// One listener serves every row and both avatars, and dispatches on the clicked view's id.
		MyOnClickListener4MenuPop mMyOnClickeListener4MenuPop = new MyOnClickListener4MenuPop();
		LinearLayout moreSettingsLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_moreSettings);
		LinearLayout refreshLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_refresh);
		LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_share);
		LinearLayout addBookmarkLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_addBookmark);
		LinearLayout evaluateLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_evaluate);
		LinearLayout rotateLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_rotate);
		LinearLayout downloadLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_download);
		LinearLayout bookmarkHistoryLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_bookMarkHistory);
		LinearLayout noImgLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_noImg);
		LinearLayout fullscreenLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_fullscreen);
		LinearLayout incognitoLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_incognito);
		LinearLayout nightModeLayout = (LinearLayout) view.findViewById(R.id.ll_menuPop_nightMode);

		moreSettingsLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		refreshLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		shareLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		addBookmarkLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		evaluateLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		rotateLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		downloadLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		bookmarkHistoryLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		noImgLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		fullscreenLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		incognitoLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		nightModeLayout.setOnClickListener(mMyOnClickeListener4MenuPop);
		
		// Only the landscape layout has nickname and ID views, so in portrait those fields stay
		// null and only the avatar gets a click handler.
		if (isLandscape) {
			avatar_land = (ImageView) view.findViewById(R.id.iv_menu_land_avatar);
			userNickname_land = (TextView) view.findViewById(R.id.tv_menu_land_nickname);
			userID_land = (TextView) view.findViewById(R.id.tv_menu_land_1);
			avatar_land.setOnClickListener(mMyOnClickeListener4MenuPop);
		} else {
			avatar_portrait = (ImageView) view.findViewById(R.id.iv_menu_portrait_avatar);

			avatar_portrait.setOnClickListener(mMyOnClickeListener4MenuPop);
		}
	}
	
	/**
	 * When no user info is available, the layout's default avatar and text stay as inflated.
	 */
	private void initUserInfo(boolean isLandscape){
		UserInfoBean userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo !=null){
			if (!isLandscape){
				ImageLoader.displayImage(mActivity, userInfo.getAvatarUrl(), avatar_portrait);

			}else {
				ImageLoader.displayImage(mActivity, userInfo.getAvatarUrl(), avatar_land);
				userNickname_land.setText(userInfo.getNickname());
				// The ID is shown with a prefix, so user 1024 reads "ID:1024"; the view is made
				// visible only on this path.
				userID_land.setText("ID:"+userInfo.getUserID());
				userID_land.setVisibility(View.VISIBLE);

			}
		}
		
		
	}

	/**
	 * The menu closes first, then a dialog is built that is anchored to the bottom and stretched
	 * to full width.
	 */
	@SuppressLint("InflateParams")
	private void showKit() {
		
		dismisMenuPopup();
		
		final Dialog dialog = new Dialog(mActivity, R.style.DialogFromBottom);
		
		View view = View.inflate(mActivity, R.layout.view_kit, null);
		setUpKitDialog(dialog, view);
		
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		
		// The decor view's default padding is zeroed so that the MATCH_PARENT width really reaches
		// both screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		dialog.setContentView(view);
		dialog.show();
	}
	
    /**
     * Every action runs its work first and then closes the dialog. When the current tab is
     * touch-enabled, its page is not treated as a web view anywhere in this class, so the save and
     * source rows are hidden and only the screenshot stays.
     */
    private void setUpKitDialog(final Dialog dialog, View view) {
    	View.OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ll_kit_screenshot:
					getScreenshot();
					dialog.dismiss();
					break;
				case R.id.ll_kit_saveHTML:
					mActivity.saveCurrentPage();
					dialog.dismiss();
					break;
				case R.id.ll_kit_sourceCode:
					showSourceCode();
					dialog.dismiss();
					break;
				}
			}};
    	view.findViewById(R.id.ll_kit_screenshot).setOnClickListener(listener);
    	view.findViewById(R.id.ll_kit_saveHTML).setOnClickListener(listener);
    	view.findViewById(R.id.ll_kit_sourceCode).setOnClickListener(listener);
    	
    	if(mActivity.getCurrentTab().getTouchEnabled()) {
    		view.findViewById(R.id.ll_kit_saveHTML).setVisibility(View.GONE);
    		view.findViewById(R.id.ll_kit_sourceCode).setVisibility(View.GONE);
    	}
        
    }
    
	/**
	 * The current page is cast to WebView; the kit dialog offers this row only when the tab is not
	 * touch-enabled. The page URL travels to SourceCodeActivity as the "url" extra.
	 */
	final void showSourceCode() {
		String url = ((WebView)mActivity.getCurrentTab().getCurrentPage()).getUrl();
		Intent intent = new Intent(mActivity, SourceCodeActivity.class);
		intent.putExtra("url", url);
		mActivity.startActivity(intent);
	}
	
    /**
     * A null capture and any exception while writing both end in the same failure toast.
     */
    final void getScreenshot() {
    	Bitmap bitmap = mActivity.getCurrentTab().captureCurrentPage();
    	if(bitmap != null) {
    		try {
    			String path = AppConstants.screenshotsDir;
    			// 生成截图文件名字
    			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(
    					Calendar.getInstance().getTime());
    			File dir = new File(path + File.separator);
    			// mkdirs creates every missing parent of the screenshot directory, not just the
    			// last one.
    			if (!dir.exists()) {
    				dir.mkdirs();
    			}
    			File f = new File(path, File.separator + name + ".png");
    			OutputStream fOut = new FileOutputStream(f);
    			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    			fOut.flush();
    			fOut.close();
    			// The bitmap is recycled once compressed and must not be used after this line.
    			bitmap.recycle();
    			Toast.makeText(mActivity, "已截图\n保存在" + AppConstants.screenshotsDir, Toast.LENGTH_SHORT).show();
    			// The media scanner broadcast lets gallery apps index the new file.
    			mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
    		} catch (Exception e) {
    			e.printStackTrace();
    			Toast.makeText(mActivity, "截图失败", Toast.LENGTH_SHORT).show();
    		}
    	} else {
    		Toast.makeText(mActivity, "截图失败", Toast.LENGTH_SHORT).show();
    	}
    }


	/**
	 * On a touch-enabled tab, only a toast is shown and the menu stays open. A page that is not a
	 * SwipeWebView skips the reload, but the menu still closes.
	 */
	private void refresh() {
		if (!mActivity.getCurrentTab().getTouchEnabled()) {
			try{
			((SwipeWebView) mActivity.getCurrentTab().getCurrentPage()).reload();
			}catch(ClassCastException e){
				e.printStackTrace();
			}
			dismisMenuPopup();
		} else {
			Toast.makeText(mActivity, R.string.menuPop_cannotRefresh, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A touch-enabled tab opens an empty bookmark dialog with a null title and URL; otherwise the
	 * dialog is prefilled from the current SwipeWebView.
	 */
	private void addBookmark() {
		if (mActivity.getCurrentTab().getTouchEnabled()) {
			BookmarkDialog dialog = new BookmarkDialog();
			dialog.showAddDialog(mActivity, null, null);
		} else {
			SwipeWebView webview = (SwipeWebView) mActivity.getCurrentTab().getCurrentPage();
			BookmarkDialog dialog = new BookmarkDialog();
			dialog.showAddDialog(mActivity, webview.getTitle(), webview.getUrl());
		}
		dismisMenuPopup();
	}

	/**
	 * Locking pins the orientation currently on screen, and unlocking returns to
	 * SCREEN_ORIENTATION_USER. If the orientation is undefined, no request is made but the pref is
	 * still set to locked.
	 */
	private void rotate(View view) {
		 rotateTV = (TextView) view.findViewById(R.id.tv_menuPop_rotate);
		 if(!(Boolean) PrefsStore.getPref(mActivity, "isPortrait", false)) {
				// 关闭自动旋转，锁定为当前方向
				if (mActivity.getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE) {

					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				} else if (mActivity.getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_PORTRAIT) {

					mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				}
				rotateIV.setImageResource(R.drawable.rotate_lock);
				rotateTV.setText(R.string.menuPop_rotate_lock);
				PrefsStore.putPref(mActivity, "isPortrait", true);
				Toast.makeText(mActivity, R.string.menuPop_forbidRotate, Toast.LENGTH_SHORT).show();
			}
			else {
				// 恢复自动旋转
				 mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				 rotateIV.setImageResource(R.drawable.rotate_unlock);
				 rotateTV.setText(R.string.menuPop_rotate_unlock);
				 PrefsStore.putPref(mActivity, "isPortrait", false);
				 Toast.makeText(mActivity, R.string.menuPop_followSystem, Toast.LENGTH_SHORT).show();
			}
		 dismisMenuPopup();
	}

	/**
	 * Only the ISNoImg pref, its icon and a toast change here.
	 */
	private void noImg(View view) {
		if ((Boolean) PrefsStore.getPref(mActivity, "ISNoImg", false)) {
			noImgIV.setImageResource(R.drawable.noimg_off);
			Toast.makeText(mActivity, R.string.menuPop_closeNoImg, Toast.LENGTH_SHORT).show();
			PrefsStore.putPref(mActivity, "ISNoImg", false);
		} else {
			noImgIV.setImageResource(R.drawable.noimg_on);
			Toast.makeText(mActivity, R.string.menuPop_openNoImg, Toast.LENGTH_SHORT).show();
			PrefsStore.putPref(mActivity, "ISNoImg", true);
		}
		dismisMenuPopup();
	}

	/**
	 * When entering fullscreen, the pref is written before slideBarsOut runs. When leaving, the
	 * icon changes only after the bars have slid back in.
	 */
	private void fullscreen(View view) {
		if ((Boolean) PrefsStore.getPref(mActivity, "fullscreen", false)) {
			Toast
					.makeText(mActivity, R.string.menuPop_closeFullscreen, Toast.LENGTH_SHORT)
					.show();
			// Exit order: bring the bars back, save the pref, then clear the activity's flag. The
			// status-bar tint is restored only when a tint exists.
			mActivity.slideBarsIn();
			fullscreenIV.setImageResource(R.drawable.fullscreen_off);
			PrefsStore.putPref(mActivity, "fullscreen", false);
			mActivity.setFullscreenFlag(false);
			//如果开启了translucent tint，则设置TintView可见
			if(mActivity.getStatusBarTint() != null) {
				mActivity.setStatusBarTint(true);
			}
		} else {
			Toast.makeText(mActivity, R.string.menuPop_openFullscreen, Toast.LENGTH_SHORT).show();
			PrefsStore.putPref(mActivity, "fullscreen", true);
			fullscreenIV.setImageResource(R.drawable.fullscreen_on);
			// On the home page the bars are not slid away at once. Only the pref and the flag
			// change.
			if(!mActivity.getCurrentTab().getTouchEnabled()) {
				mActivity.slideBarsOut();
			}
			mActivity.setFullscreenFlag(true);
			//如果开启了translucent tint，则设置TintView不可见
			if(mActivity.getStatusBarTint() != null) {
				mActivity.setStatusBarTint(false);
			}
		}
		dismisMenuPopup();
	}

	/**
	 * Only the pref, the icon and a toast change; both branches close the menu the same way.
	 */
	private void incognito(View view) {
		if (!(Boolean) PrefsStore.getPref(mActivity, "isIncognito", false)) {
			PrefsStore.putPref(mActivity, "isIncognito", true);
			Toast.makeText(mActivity, R.string.menuPop_openIncognito, Toast.LENGTH_SHORT).show();
			incognitoIV.setImageResource(R.drawable.incognito_on);
			dismisMenuPopup();
		} else {
			PrefsStore.putPref(mActivity, "isIncognito", false);
			Toast.makeText(mActivity, R.string.menuPop_closeIncognito, Toast.LENGTH_SHORT).show();
			incognitoIV.setImageResource(R.drawable.incognito_off);
			dismisMenuPopup();
		}
	}

	/**
	 * The label is looked up inside the clicked row. The icon and label switch to the opposite
	 * mode, so they always name the mode that the next tap will turn on.
	 */
	private void nightMode(View view) {
		 TextView nightModeTV = (TextView) view.findViewById(R.id.tv_menuPop_nightMode);
		if (!(Boolean) PrefsStore.getPref(mActivity, "nightmode", false)) {
			Toast.makeText(mActivity, R.string.menuPop_nightMode, Toast.LENGTH_SHORT).show();
			PrefsStore.putPref(mActivity, "nightmode", true);
			nightModeIV.setImageResource(R.drawable.daymode);
			nightModeTV.setText(R.string.menuPop_dayMode);
			// The overlay is applied through ScreenUtil at once; the pref written just above is
			// what the menu reads on its next inflation.
			ScreenUtil.showNightModeOverlay(mActivity);
		} else {
			Toast.makeText(mActivity, R.string.menuPop_dayMode, Toast.LENGTH_SHORT).show();
			PrefsStore.putPref(mActivity, "nightmode", false);
			nightModeIV.setImageResource(R.drawable.nightmode);
			nightModeTV.setText(R.string.menuPop_nightMode);
			ScreenUtil.hideNightModeOverlay(mActivity);
		}
		dismisMenuPopup();
	}
	
	/**
	 * Most branches end by dismissing the panel. showKit dismisses it itself, and refresh leaves
	 * the panel open when the current tab is touch-enabled.
	 */
	private class MyOnClickListener4MenuPop implements View.OnClickListener {
		
		@Override
		public void onClick(View view) {
			
			switch (view.getId()) {
			case R.id.ll_menuPop_nightMode:
				nightMode(view);
				break;
			case R.id.ll_menuPop_bookMarkHistory:
				mActivity.startActivity(new Intent(mActivity,
						BookmarkHistoryActivity.class));
				dismisMenuPopup();
				break;
			case R.id.ll_menuPop_incognito:
				incognito(view);
				break;
			case R.id.ll_menuPop_fullscreen:
				fullscreen(view);
				break;
			case R.id.ll_menuPop_noImg:
				noImg(view);
				break;
			case R.id.ll_menuPop_evaluate:
				showKit();
				break;
			case R.id.ll_menuPop_addBookmark:
				addBookmark();
				break;
			case R.id.ll_menuPop_download:
				mActivity.startActivity(new Intent(mActivity,
						DownloadActivity.class));
				dismisMenuPopup();
				break;
			case R.id.ll_menuPop_rotate:
				rotate(view);
				break;
			case R.id.ll_menuPop_moreSettings:
				mActivity.startActivity(new Intent(mActivity,
						SettingsActivity.class));
				dismisMenuPopup();
				break;
			case R.id.ll_menuPop_share:
				// The menu is closed before the share dialog is asked to share.
				dismisMenuPopup();
				mActivity.getShareDialog().share();
				break;
			case R.id.ll_menuPop_refresh:
				refresh();
				break;
				
			// Both avatar ids share one case, since only one of them is wired in a given
			// orientation.
			case R.id.iv_menu_portrait_avatar:
			case R.id.iv_menu_land_avatar:
				mActivity.startActivity(new Intent(mActivity,
						UserActivity.class));
				dismisMenuPopup();
				break;
			}

		}


	}
}
