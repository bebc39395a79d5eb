/*
 * Moves the outgoing page of a BrowserWindow slide on each frame of the int animator from
 * createSlideAnimator. The first frame, value 0, marks the window as animating, slides the bars in
 * and gives an incoming web view its toolbar and navigation margins. The last frame, when the
 * value equals the screen width, pauses the outgoing page, moves currentIndex and updates the URL
 * text and history. It then removes the outgoing page and clears the animating flag.
 */
package com.jalvanex.qiyubrowser.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.util.AppConstants;
import com.jalvanex.qiyubrowser.util.PrefsStore;

class TransitionUpdateListener implements ValueAnimator.AnimatorUpdateListener{
	final BrowserWindow window;
	final View incomingView;
	final int direction;
	final View outgoingView;
	final int targetValue;
	final boolean isTopWindow;
	/**
	 * incomingView is the page sliding in and outgoingView the page sliding out; at the end the
	 * incoming page is finalized and the outgoing one removed.
	 */
	TransitionUpdateListener(BrowserWindow window, View incomingView, int direction, View outgoingView, int destTransX, boolean isTopWindow) {
		this.window=window;
		this.incomingView=incomingView;
		this.direction=direction;
		this.outgoingView=outgoingView;
		this.targetValue=destTransX;
		this.isTopWindow=isTopWindow;
	}
	public void onAnimationUpdate(ValueAnimator animation) {
		int value = ((Integer) animation.getAnimatedValue()).intValue();
		// This block runs on the animator's first frame, whose value is the start value 0.
		if(value==0){
			window.animating = true;
			window.activity.slideBarsIn();
			if(incomingView instanceof SwipeWebView){
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) incomingView.getLayoutParams();
				lp.topMargin = AppConstants.toolbarHeight;
				lp.bottomMargin = AppConstants.navigationBarHeight;
				incomingView.setLayoutParams(lp);
			}
		}
		switch (direction) {
		
		// E.g. on a 1080-pixel screen ANIM_OUT_LEFT moves the old page from 0 to +1080, and
		// ANIM_OUT_RIGHT moves it to -1080.
		case BrowserWindow.ANIM_OUT_LEFT:
			outgoingView.setTranslationX(value);
			break;
		case BrowserWindow.ANIM_OUT_RIGHT:
			outgoingView.setTranslationX(-value);
			break;
		default:
			break;
		}
		
		// When both pages' animations finished.
		if (value == targetValue) {
			if(outgoingView instanceof SwipeWebView){
				((SwipeWebView)outgoingView).onPause();
			}
			
			// The LEFT directions step one page back and the RIGHT directions one page forward.
			switch (direction) {
			case BrowserWindow.ANIM_OUT_LEFT:
				window.currentIndex--;
				break;
			case BrowserWindow.ANIM_OUT_RIGHT:
				window.currentIndex++;
				break;
			case BrowserWindow.ANIM_BACK_LEFT:
				window.currentIndex--;
				break;
			case BrowserWindow.ANIM_BACK_RIGHT:
				window.currentIndex++;
				break;
			}
			
			if (incomingView instanceof SwipeWebView) {
				SwipeWebView currentPage =  (SwipeWebView)incomingView;
				String currentTitle = currentPage.getTitle();
				// Shows the page title if it has one, else its URL, and only when this tab is on
				// screen.
				if(currentTitle!= null && currentTitle.length()!=0){
					if(isTopWindow){
						window.activity.setUrlText(currentTitle);
					}
				}else {
					if(isTopWindow){
						window.activity.setUrlText(((SwipeWebView)incomingView).getUrl());
					}
				}
				// A page that already has a URL is added to history unless the "isIncognito"
				// preference is set.
				if(currentPage.getUrl()!=null && currentPage.getUrl().length()!=0) {
					boolean isIncognito = (Boolean)PrefsStore.getPref(window.activity, "isIncognito", Boolean.valueOf(false));
					if(!isIncognito){
						BookmarkHistoryDao dao = new BookmarkHistoryDao(window.activity);
						dao.addHistory(currentPage.getUrl(), currentPage.getTitle(), System.currentTimeMillis());
					}
				} else {
					// A web view without a URL loads the one saved at the new index. If the page
					// nine places ahead is a web view, it is recycled and replaced by a newly
					// set-up one, e.g. index 2 of 15 pages replaces page 11.
					currentPage.loadUrl(window.urls.get(window.currentIndex));
					if(window.currentIndex+9 < window.pages.size()){
						View page = window.pages.get(window.currentIndex+9);
						if(page instanceof SwipeWebView){
							window.webViewFactory.recycleWebView((SwipeWebView)page);
							SwipeWebView preparedPage = new SwipeWebView(window.activity, window);
							window.webViewFactory.setupWebView(window.activity, preparedPage, preparedPage.getSettings());
							window.pages.set(window.currentIndex+9, preparedPage);
						}
					}
				}
			} else {
				if(isTopWindow){
					window.activity.setUrlText("");
				}
			}
			if(isTopWindow){
				window.activity.updateNavigationButtons(window.pages.size(), window.currentIndex);
			}
			// The outgoing page leaves the layout but stays in the pages list, so currentIndex can
			// return to it.
			window.contentLayout.removeView(outgoingView);
			window.animating = false;
		}
	}
	
}
