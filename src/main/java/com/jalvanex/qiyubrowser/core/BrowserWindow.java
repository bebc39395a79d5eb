/*
 * Holds one browser tab: an inflated window view whose content layout shows the current page, plus
 * parallel lists of page views and their URLs, both indexed by currentIndex. A window that is not
 * blank starts with the home view as page 0, under the URL "qiyu:home". pushPage adds a page to
 * the layout and starts two animators. The one from createSlideAnimator, through
 * TransitionUpdateListener, slides the old page out, moves currentIndex and removes the old page
 * at the end, while SlideUpdateListener slides the new page in. Dropped pages that are web views
 * go to the factory's recycleWebView. getActiveWebView prefers the pending web view that HomeView
 * sets while a URL it opened loads.
 */
package com.jalvanex.qiyubrowser.core;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.view.CustomFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BrowserWindow {
	
	/**
	 * Child 0 of the content layout is taken as the page now shown.
	 */
	private static final int DEFAULT_INDEX = 0;
	
	/**
	 * OUT_LEFT and OUT_RIGHT also translate pages; the BACK_ values only change currentIndex in
	 * TransitionUpdateListener.
	 */
	public static final int ANIM_OUT_LEFT = 1;
	public static final int ANIM_OUT_RIGHT = 2;
	public static final int ANIM_BACK_LEFT = 3;
	public static final int ANIM_BACK_RIGHT = 4;
	
	MainActivity activity;
	
	private View windowView;
	private HomeView homeView;
	private View maskView;
	CustomFrameLayout contentLayout;
	/**
	 * Index into both pages and urls; TransitionUpdateListener moves it when a slide ends, and
	 * clampIndex pulls it back inside pages.
	 */
	public int currentIndex;
	public List<String> urls;
	List<View> pages;
	
	private boolean active;
	private boolean touchEnabled = true;
	QiyuWebViewFactory webViewFactory;
	private SwipeWebView pendingWebView;
	
	/**
	 * True from the first to the last frame of a TransitionUpdateListener slide.
	 */
	boolean animating;
	
	
	public BrowserWindow(MainActivity activity) {
		this(activity, false);
	}
	
	public BrowserWindow(MainActivity activity, boolean isBlank) {
		this.activity = activity;
		init(isBlank);
	}

	private void init(boolean isBlank) {
		findViews();
		initHome(isBlank);
		initLists();
		webViewFactory = new QiyuWebViewFactory(this);
		// The home page and its URL are added together so pages and urls stay the same length.
		if(!isBlank){
			pages.add(homeView.getRootView());
			urls.add("qiyu:home");
		}
	}

	private void findViews() {
		windowView = View.inflate(activity, R.layout.browser_window, null);
		maskView = windowView.findViewById(R.id.window_mask);
		contentLayout = (CustomFrameLayout) windowView.findViewById(R.id.fl_window_content);
	}
	
	private void initHome(boolean isBlank) {
		homeView = new HomeView(activity, this);
		contentLayout.removeAllViews();
		if(!isBlank){
			contentLayout.addView(homeView.getRootView());
		}
	}

	private void initLists() {
		pages = new ArrayList<View>();
		urls = new ArrayList<String>();
	}
	
	/**
	 * The new page is added hidden, the old page is brought back in front so it covers the new one
	 * while sliding away, and only then is the new page shown.
	 */
	public void pushPage(View page, int direction, boolean hasAnim) {
		try {
			View currentView = contentLayout.getChildAt(DEFAULT_INDEX);
			page.setVisibility(View.INVISIBLE);
			page.setTranslationX(0);
			
			// For the tab on screen, a web page expands the URL bar and any other page collapses
			// it, each only if it is not already in that state.
			if(page instanceof SwipeWebView){
				((SwipeWebView)page).onResume();
				if(activity.getCurrentTab() == this && !activity.isUrlBarExpanded()){
					activity.setUrlBarExpanded(true);
					ValueAnimator urlBarAnimator = activity.createUrlBarAnimator(true);
					urlBarAnimator.start();
				}
			} else {
				if(activity.getCurrentTab() == this && activity.isUrlBarExpanded()){
					activity.setUrlBarExpanded(false);
					ValueAnimator urlBarAnimator = activity.createUrlBarAnimator(false);
					urlBarAnimator.start();
				}
			}
			try {
				contentLayout.addView(page);
			} catch (Exception e) {
				// addView fails if the view already has a parent; a non-web page is then rebuilt
				// as a new home view and that is added instead.
				if(!(page instanceof SwipeWebView)){
					homeView = new HomeView(activity, this);
					page = homeView.getRootView();
					contentLayout.addView(page);
				}
			}
			currentView.bringToFront();
			page.setVisibility(View.VISIBLE);
			
			int screenWidth = ScreenUtil.getScreenWidth(activity);
			
			// The new page starts half a screen aside, e.g. -540 on a 1080-pixel screen for
			// ANIM_OUT_LEFT. The shadow animator brings it to 0 in 300 ms, while the old page
			// moves the full width in 350 ms.
			if(direction == ANIM_OUT_LEFT){
				page.setTranslationX(-screenWidth/2);
			} else if (direction == ANIM_OUT_RIGHT){
				page.setTranslationX(screenWidth/2);
			}
			
			ValueAnimator animator = createSlideAnimator(currentView, page, direction);
			ValueAnimator shadowAnimator = ValueAnimator.ofFloat(screenWidth/2, 0).setDuration(300);
			shadowAnimator.addUpdateListener(new SlideUpdateListener(this, direction, page));
			shadowAnimator.start();
			animator.start();
			if(activity.getCurrentTab() == this){
				activity.getToolbarColorManager().onPageChanged(page);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Web views get top and bottom margins so they sit between the toolbar and the navigation bar.
	 */
	public void replaceContent(View view) {
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		if(view instanceof SwipeWebView){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
			lp.topMargin = AppConstants.toolbarHeight;
			lp.bottomMargin = AppConstants.navigationBarHeight;
			view.setLayoutParams(lp);
		}
	}
	
	
	/**
	 * Animates an int from 0 to the screen width in 350 ms. Whether this is the tab on screen is
	 * fixed when the animator is made, not on each frame.
	 */
	private ValueAnimator createSlideAnimator(View origin, final View dest, final int direction) throws Exception {
		final boolean isTopWindow = activity.getCurrentTab() == this;
		int screenWidth = ScreenUtil.getScreenWidth(activity);
		int originTransX = 0;
		int destTransX = screenWidth;
		ValueAnimator animator = ValueAnimator.ofInt(originTransX, destTransX).setDuration(350);
		animator.setTarget(origin);
		animator.addUpdateListener(new TransitionUpdateListener(this, dest, direction, origin, destTransX, isTopWindow));
		return animator;
	}
	
	public Bitmap captureWindow(boolean isCropped) {
		windowView.setDrawingCacheEnabled(true);
		// Copies the cache before it is disabled, because disabling frees the cached bitmap. A view
		// that is not laid out has no cache and gives no capture (null), which the callers allow.
		Bitmap cache = windowView.getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		windowView.setDrawingCacheEnabled(false);
		// The crop starts below the toolbar and keeps half the capture's height, e.g. 1920 high
		// with a 150 toolbar keeps rows 150 to 1109; it needs the toolbar height plus half the
		// height to fit, or createBitmap throws.
		if (isCropped && bitmap != null) {
			int topMargin = AppConstants.toolbarHeight;
			int height = bitmap.getHeight()/2;
			int left = 0;
			int width = bitmap.getWidth() ;
			bitmap = Bitmap.createBitmap(bitmap, left, topMargin, width, height);
		}
		return bitmap;
	}
	
	/**
	 * Uses the same copy-before-disable step as captureWindow, for the current page alone.
	 */
	public Bitmap captureCurrentPage() {
		View currentPage = getCurrentPage();
		currentPage.setDrawingCacheEnabled(true);
		Bitmap cache = currentPage.getDrawingCache();
		Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
		currentPage.setDrawingCacheEnabled(false);
		return bitmap;
	}
	
	public View getWindowView() {
		return this.windowView;
	}

	public HomeView getHomeView() {
		return homeView;
	}

	public View getMaskView() {
		return maskView;
	}

	public QiyuWebViewFactory getWebViewFactory() {
		return webViewFactory;
	}
	
	public boolean getTouchEnabled() {
		return touchEnabled;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getAnimating() {
		return this.animating;
	}

	public SwipeWebView getPendingWebView() {
		return pendingWebView;
	}

	public void setPendingWebView(SwipeWebView pendingWebView) {
		this.pendingWebView = pendingWebView;
	}
	
	public void addPage(View page) {
		this.pages.add(page);
	}

	public void removePage(int index) {
		this.pages.remove(index);
	}

	public void removePage(View page) {
		this.pages.remove(page);
	}

	public int getPageCount() {
		return pages.size();
	}

	public View getPage(int index) {
		return pages.get(index);
	}
	
	public String getUrl(int index) {
		return urls.get(index);
	}

	/**
	 * Clamping handles an index past the end; an empty list still throws from get.
	 */
	public View getCurrentPage() {
		clampIndex();
		return pages.get(currentIndex);
	}
	
	public String getCurrentUrl() {
		clampIndex();
		return urls.get(currentIndex);
	}

	public void setPage(int index, View page) {
		this.pages.set(index, page);
	}
	
	public void addUrl(String url) {
		this.urls.add(url);
	}
	
	public void setUrl(int index, String url) {
		this.urls.set(index, url);
	}

	public int getUrlCount() {
		return urls.size();
	}
	
	public int getContentChildCount() {
		return contentLayout.getChildCount();
	}
	
	public void clearUrls() {
		this.urls.clear();
	}
	
	/**
	 * The field gets a fresh list first, then each web view in the old one is recycled and every
	 * slot is nulled. The urls list is left as it is, so callers clear it apart.
	 */
	public void clearPages() {
		List<View> pages = this.pages;
		this.pages = new ArrayList<View>();
		for (int i=0; i<pages.size(); i++) {
			View page = pages.get(i);
			if(page instanceof SwipeWebView){
				webViewFactory.recycleWebView((SwipeWebView) pages.get(i));
			}
			pages.set(i, null);
		}
	}
	
	/**
	 * E.g. five pages with currentIndex 1 keep pages 0 and 1, and pages 2 to 4 are recycled. The
	 * old list is never resized, so its subList stays valid while it is walked.
	 */
	public void removePagesAfterCurrent(){
		clampIndex();
		if (currentIndex == this.pages.size() - 1 ) {
			return;
		}
		// subList is a view of the list; the kept pages are copied into a list of their own, so the
		// removed ones are not held.
		List<View> removedPages = this.pages.subList(currentIndex + 1, this.pages.size());
		this.pages = new ArrayList<View>(this.pages.subList(0, currentIndex + 1));
		for (int i=0; i<removedPages.size(); i++) {
			View page = removedPages.get(i);
			if(page instanceof SwipeWebView){
				webViewFactory.recycleWebView((SwipeWebView) removedPages.get(i));
			}
			removedPages.set(i, null);
		}
	}
	
	/**
	 * Trims urls the same way as removePagesAfterCurrent trims pages; calling both keeps the two
	 * lists aligned.
	 */
	public void removeUrlsAfterCurrent(){
		clampIndex();
		if (currentIndex == this.urls.size() - 1 ) {
			return;
		}
		this.urls = new ArrayList<String>(this.urls.subList(0, currentIndex + 1));
	}
	
	
	/**
	 * Only lowers an index past the end, e.g. 3 pages and index 5 give 2; an empty list or a
	 * negative index is left unchanged.
	 */
	public void clampIndex() {
		if (pages.size() > 0 && currentIndex >= pages.size() ) {
			currentIndex = pages.size() - 1;
		}
	}
	
	/**
	 * An inactive window has no active web view; otherwise a pending load wins over the current
	 * page.
	 */
	public SwipeWebView getActiveWebView() {
		SwipeWebView webView = null;
		if (active) {
			if (pendingWebView != null) {
				webView = pendingWebView;
			} else if (getCurrentPage() instanceof SwipeWebView) {
				webView = (SwipeWebView) getCurrentPage();
			} else {
				webView = null;
			}
		} else {
			webView = null;
		}
		return webView;
	}

	/**
	 * The pending web view is stopped and forgotten, so getActiveWebView falls back to the current
	 * page.
	 */
	public void stopCurrentLoading() {
		if(pendingWebView != null) {
			pendingWebView.stopLoading();
			pendingWebView = null;
		}
		if (getCurrentPage() instanceof SwipeWebView) {
			((SwipeWebView)getCurrentPage()).stopLoading();
		}
	}
	
	
}
