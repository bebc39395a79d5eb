/*
 * Builds the home screen of a BrowserWindow: a two-page pager holding a NavigationPanel and a
 * HomePageView, with two indicator dots kept in step with the selected page. openUrl stops
 * whatever the window is loading and creates a web view from the window's factory. It starts the
 * load and records that web view as the window's pending one. A touch listener on the pager
 * follows drags that begin in the bottom third of the screen. It feeds their horizontal travel to
 * the activity's back and forward gesture offsets and, past a threshold, navigates back or
 * forward.
 */
package com.jalvanex.qiyubrowser.core;

import androidx.viewpager.widget.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.bookmark.HomePageView;
import com.jalvanex.qiyubrowser.bookmark.NavigationPanel;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.view.CustomScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeView {

	private MainActivity activity;
	private BrowserWindow window;
	private View rootView;
	private CustomScrollViewPager pager;
	private ImageView point1, point2;
	private List<ImageView> pointViews;
	private List<BasePanel> pageHolders;
	private NavigationPanel firstPage;
	private HomePageView secondPage;
	/**
	 * Set by onPageSelected; it stays 0 until the pager reports a change.
	 */
	private int currentPage;

	public HomeView(MainActivity activity, BrowserWindow window) {
		this.activity = activity;
		this.window = window;
		init();
	}

	private void init() {
		inflateViews();
		initPages();
	}

	private void inflateViews() {
		rootView = View.inflate(activity, R.layout.home_view, null);

		pager = (CustomScrollViewPager) rootView.findViewById(R.id.vp_home);
		point1 = (ImageView) rootView.findViewById(R.id.iv_home_point1);
		point2 = (ImageView) rootView.findViewById(R.id.iv_home_point2);

		pager.addOnPageChangeListener(new PageChangeListener());
		pager.setOnTouchListener(new SwipeTouchListener());
	}

	private void initPages() {
		pageHolders = new ArrayList<BasePanel>();
		pointViews = new ArrayList<ImageView>();

		HomePagerAdapter homeAdapter = new HomePagerAdapter();
		firstPage = new NavigationPanel(activity, window);
		secondPage = new HomePageView(activity, window);
		pageHolders.add(firstPage);
		pageHolders.add(secondPage);
		pointViews.add(point1);
		pointViews.add(point2);
		pager.setAdapter(homeAdapter);
	}

	/**
	 * The new web view is not added to the window here; it is kept as pending, so getActiveWebView
	 * returns it while it loads.
	 */
	public void openUrl(String url) {
		window.stopCurrentLoading();
		SwipeWebView webView = window.getWebViewFactory().createWebView(activity, window.currentIndex);
		webView.loadUrl(url);
		window.setPendingWebView(webView);
		activity.setQrCodeVisibility(View.GONE);
	}
	
	public void showPage(int page) {
		this.pager.setCurrentItem(page);
	}

	public View getRootView() {
		return rootView;
	}
	
	public NavigationPanel getFirstPage() {
		return firstPage;
	}

	public HomePageView getSecondPage() {
		return secondPage;
	}

	public CustomScrollViewPager getPager() {
		return pager;
	}

	public int getCurrentPage() {
		return currentPage;
	}
	
	private class PageChangeListener implements CustomScrollViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Dot i lights up when page i is selected, so the two lists must be in the same order.
			for (int i = 0; i < pointViews.size(); i++) {
				if (i == position) {
					pointViews.get(i).setImageResource(R.drawable.point_enable);
				} else {
					pointViews.get(i).setImageResource(R.drawable.point_normal);
				}
			}
			currentPage = position;
		}

	}

	private class HomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageHolders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The panel's root view is both added and returned as the key, which is why
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageHolders.get(position).rootView);
			return pageHolders.get(position).rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private class SwipeTouchListener implements View.OnTouchListener {
		private final float threshold = AppConstants.swipeThreshold;
		private float downX, downY;
		private float totalDx, totalDy;
		private float lastX, lastY;
		/**
		 * Only drags that begin in the bottom third of the screen move the gesture offsets or
		 * navigate.
		 */
		private boolean fromBottom = true;
		// 0 presents forward, 1 presents backward
		private int swipeDirection = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				totalDx = totalDy = 0;
				lastX = downX;
				lastY = downY;
				swipeDirection = -1;
				// E.g. a 1920-pixel screen counts a touch at y 1280 or lower as from the bottom.
				fromBottom = downY >= (ScreenUtil.getScreenHeight(activity) * 2) / 3;
				break;
			// When action is MotionEvent.ACTION_MOVE, check the total
			// distance horizontally & vertically.
			case MotionEvent.ACTION_MOVE:
				// A downX of 0 marks tracking as reset after an up or an abandoned swipe, so the
				// next move starts a new drag from its own point.
				if (downX == 0) {
					downX = event.getRawX();
					downY = event.getRawY();
					totalDx = totalDy = 0;
					lastX = downX;
					lastY = downY;
					swipeDirection = -1;
					fromBottom = downY >= (ScreenUtil.getScreenHeight(activity) * 2) / 3;
				}
				float currentDx = event.getRawX() - lastX;
				float currentDy = event.getRawY() - lastY;
				// Only steps that are mostly vertical add to the vertical total.
				if (Math.abs(currentDx) <= Math.abs(currentDy)) {
					totalDy += currentDy;
				}
				if (fromBottom) {
					// A drag that turns vertical by more than 15 dp is dropped: all totals are
					// reset and both gesture animations run back.
					if (Math.abs(totalDy) - Math.abs(currentDx) > DensityUtil.dip2px(activity, 15)) {
						fromBottom = false;
						totalDx = totalDy = 0;
						lastX = lastY = 0;
						downX = 0;
						swipeDirection = -1;
						activity.animateGestureForward();
						activity.animateGestureBack();
						break;
					}
					totalDx += currentDx;
					// Current moving direction will be restored to memory.
					if (swipeDirection == -1 && totalDx != 0) {
						swipeDirection = totalDx > 0 ? 1 : 0;
					}
					// Move the page that on top with current touched view.
					if (pager.getCurrentItem() == 1 && swipeDirection == 0
							&& totalDx < 0 && activity.canGoForward()) {
						// The offset starts at the threshold and falls as the drag grows, e.g. a
						// threshold of 100 and a drag of -40 give 60; past the threshold it is set
						// to 0 once.
						float offset = totalDx + threshold;
						if (offset >= 0) {
							activity.setGestureForwardOffset(offset);
						} else {
							if(activity.getGestureForwardOffset()>0){
								activity.setGestureForwardOffset(0);
							}
						}
					} else if (pager.getCurrentItem() == 0 && swipeDirection == 1
							&& totalDx > 0 && activity.canGoBack()) {
						// Mirrors the forward case, e.g. a threshold of 100 and a drag of 40 give
						// -60.
						float offset = -threshold + totalDx;
						if (offset <= 0) {
							activity.setGestureBackOffset(offset);
						} else {
							if(activity.getGestureBackOffset()<0){
								activity.setGestureBackOffset(0);
							}
						}
					}
					lastX = event.getRawX();
					lastY = event.getRawY();
				}
				break;
			// When action is MotionEvent.ACTION_UP, check whether the moving
			// is efficient.
			case MotionEvent.ACTION_UP:
				// Navigation needs the "gesture" preference, which defaults to true, travel past
				// the threshold, and the matching pager page: back from page 0 dragging right,
				// forward from page 1 dragging left.
				if (fromBottom) {
					if ((boolean)PrefsStore.getPref(activity, "gesture", true) && totalDx > threshold && pager.getCurrentItem()==0
							&& swipeDirection == 1) {
						activity.goBack();
					} else if ((boolean)PrefsStore.getPref(activity, "gesture", true) && totalDx < -threshold && pager.getCurrentItem()==1
							&& swipeDirection == 0) {
						activity.goForward();
					}
				}
				// The gesture animation runs for the fixed direction whether or not navigation
				// happened.
				if (swipeDirection == 0) {
					activity.animateGestureForward();
				} else if (swipeDirection == 1) {
					activity.animateGestureBack();
				}
				totalDx = totalDy = 0;
				lastX = lastY = 0;
				downX = 0;
				swipeDirection = -1;
				break;
			default:
				break;
			}
			// Returning false lets the pager still receive the touches and change pages.
			return false;
		}
	}
}
