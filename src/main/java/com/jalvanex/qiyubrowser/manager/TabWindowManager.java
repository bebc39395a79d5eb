/*
 * Keeps the browser's tabs as a list of BrowserWindow objects, a thumbnail list at the same
 * indexes, and the index of the current tab. It also drives the full-screen tab manager list and
 * the compact popup menu that display them. The constructor restores tabs from the serialized file
 * that saveTabs writes to app storage, or else opens one home tab. Adding, selecting and removing
 * tabs update the tabs, the thumbnails and currentIndex together. Then they ask MainActivity to
 * show the chosen tab and to refresh the navigation buttons and address bar. DismissHandler and
 * the inner listeners send list gestures and button taps back into removeTab, selectTab and
 * openNewTab.
 */
package com.jalvanex.qiyubrowser.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.core.BrowserWindow;
import com.jalvanex.qiyubrowser.core.SwipeWebView;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;
import com.jalvanex.qiyubrowser.util.ScreenUtil;
import com.jalvanex.qiyubrowser.util.StackBlur;
import com.jalvanex.qiyubrowser.view.MaxHeightScrollView;
import com.jalvanex.qiyubrowser.view.SwipeDismissListViewTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabWindowManager {
	/**
	 * Upper limit on open tabs, checked by addTab, addTabFromLink and the new-tab buttons before a
	 * tab is created.
	 */
	static final int MAX_TABS = 8;
	MainActivity activity;
	private boolean isShowing = false, isPopupShowing = false;
	/**
	 * Row order in the tab manager list matches this list, and the thumbnail at index i belongs to
	 * the tab at index i.
	 */
	List<BrowserWindow> tabs;
	private TabListAdapter adapter;
	/**
	 * A null entry means no capture yet; show() fills every null slot before the list is
	 * displayed.
	 */
	private List<Bitmap> thumbnails;
	/**
	 * Index in tabs of the activity's current tab; the methods that call setCurrentTab also set
	 * this.
	 */
	private int currentIndex;
	RelativeLayout multiWindowView; // 重写的标签管理页
	private ButtonClickListener clickListener;
	private ListView listView;
	private View popupView; // 弹出菜单的窗口

	public TabWindowManager(MainActivity activity) {
		this.activity = activity;
		restoreTabs();
	}

	public boolean isShowing() {
		return isShowing;
	}

	public boolean isPopupShowing() {
		return isPopupShowing;
	}

	/**
	 * 尝试恢复标签页
	 */
	private void restoreTabs() {
		// Every collection and listener used by the other methods is created here, so the
		// constructor must call this before anything else.
		tabs = new ArrayList<BrowserWindow>();
		adapter = new TabListAdapter();
		clickListener = new ButtonClickListener();
		thumbnails = new ArrayList<Bitmap>(MAX_TABS + 12);
		// 恢复网页
		File file = new File(activity.getFilesDir() + File.separator
				+ "restoreData.dat");
		// Element 0 of the stored list maps each tab index to its page URLs; element 1 maps each
		// tab index to its current page index, plus key -1 for the current tab.
		HashMap<Integer, List<String>> restoredData = null;
		HashMap<Integer, Integer> restoredIndexes = null;
		boolean isExist = false;
		if (file.exists()) {
			try (FileInputStream fileIn = new FileInputStream(file);
					ObjectInputStream in = new ObjectInputStream(fileIn)) {
				@SuppressWarnings("unchecked")
				List<Object> extractedObjects = (List<Object>) in
						.readObject();
				restoredData = (HashMap<Integer, List<String>>) extractedObjects
						.get(0);
				restoredIndexes = (HashMap<Integer, Integer>) extractedObjects
						.get(1);
				// Restoring goes ahead only when both maps were read; a ClassNotFoundException
				// leaves this false as well.
				isExist = restoredData != null && restoredIndexes != null;
			} catch (IOException e) {
				e.printStackTrace();
				isExist = false;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Without usable saved data, or when the "restoreState" preference (default true) is off,
		// the manager starts with a single home tab.
		if (!isExist
				|| !(Boolean) PrefsStore.getPref(activity, "restoreState",
						true)) {
			addHomeTab();
			return;
		}
		restoreWindows(restoredData, restoredIndexes);
	}

	/**
	 * 恢复标签页,并删除上次正常退出后保存的标签信息
	 */
	private void restoreWindows(HashMap<Integer, List<String>> restoredData,
			HashMap<Integer, Integer> restoredIndexes) {
		// Key -1 holds the index of the tab that was current when saveTabs ran.
		int currentTabIndex = restoredIndexes.get(-1);
		// 临时存储恢复的标签页
		for (int i = 0; i < restoredData.size(); i++) {
			int position = restoredIndexes.get(i);
			List<String> urls = restoredData.get(i);
			// 初始化
			final BrowserWindow w = new BrowserWindow(activity, true);
			initTab(w, position, urls);
			addTabToList(w);
			// A null placeholder keeps the thumbnails at the same indexes as the tabs.
			thumbnails.add(null);

			// 添加视图
			if (i == currentTabIndex) {
				activity.setCurrentTab(w);
				activity.addViewToMainContent(w.getWindowView());
			} else {
				activity.backgroundLayout.addView(w.getWindowView());
			}
		}
		currentIndex = currentTabIndex;
		activity.updateNavigationButtons(activity.getCurrentTab().getPageCount(),
				activity.getCurrentTab().currentIndex);
		activity.setWindowCount(tabs.size()); // 设置当前标签页数
		// The snapshot is deleted once it is used, so a later launch restores it again only if
		// saveTabs writes a new file.
		File f = new File(activity.getFilesDir() + File.separator
				+ "restoreData.dat");
		if (f.exists()) {
			f.delete();
		}
		Toast.makeText(activity, "恢复网页", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 恢复窗口的所有标签
	 * 
	 * @param position
	 *            窗口的标签索引
	 */
	private void initTab(BrowserWindow w, int position, List<String> urls) {
		View currentPage;
		// Only the page at the saved position loads its URL. For example, urls [qiyu:home, a, b]
		// with position 2 loads b; page 0 gets the home view and page 1 an empty web view.
		if (urls.get(position).equals("qiyu:home")) {
			currentPage = w.getHomeView().getRootView();
		} else {
			currentPage = w.getWebViewFactory().createWebView(activity, 0);
			((SwipeWebView) currentPage).loadUrl(urls.get(position));
		}
		// 恢复标签
		for (int j = 0; j < urls.size(); j++) {
			String url = urls.get(j);
			w.addUrl(url);
			if (j == position) {
				w.addPage(currentPage);
			} else if (TextUtils.isEmpty(url) || url.equals("qiyu:home")) {
				w.addPage(w.getHomeView().getRootView());
			} else {
				w.addPage(w.getWebViewFactory().createWebView(activity, 0));
			}
		}
		w.currentIndex = position;
		w.replaceContent(currentPage);
		// Touch is enabled only while the home view is shown; other code reads getTouchEnabled as
		// "this tab is on its home page".
		w.setTouchEnabled(!(currentPage instanceof SwipeWebView));
	}

	/**
	 * 保存标签页信息
	 */
	public void saveTabs() {
		// 若只有一个标签页,且仍为主页,则不予处理
		if (tabs.size() == 1 && tabs.get(0).getTouchEnabled()) {
			return;
		}
		HashMap<Integer, List<String>> data = new HashMap<Integer, List<String>>();
		HashMap<Integer, Integer> indexs = new HashMap<Integer, Integer>();
		for (int i = 0; i < tabs.size(); i++) {
			BrowserWindow w = tabs.get(i);
			int index = w.currentIndex;
			// Records the current tab under key -1, which restoreWindows reads back.
			if (w == activity.getCurrentTab()) {
				indexs.put(-1, i);
			}
			List<String> urls = new ArrayList<String>();
			for (int j = 0; j < w.getUrlCount(); j++) {
				urls.add(w.getUrl(j));
			}
			data.put(i, urls); // URL
			indexs.put(i, index); // 索引
		}
		try {
			File file = new File(activity.getFilesDir() + File.separator
					+ "restoreData.dat");
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(file));
			List<HashMap<Integer, Object>> tempList = new ArrayList<HashMap<Integer, Object>>();
			// The double cast through Object lets both maps go into one list, matching the
			// two-element list restoreTabs reads.
			tempList.add((HashMap<Integer, Object>) (Object) data);
			tempList.add((HashMap<Integer, Object>) (Object) indexs);
			out.writeObject(tempList);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加默认主页标签页
	 */
	private void addHomeTab() {
		BrowserWindow window = new BrowserWindow(activity);
		addTabToList(window);
		// Each new tab appends a null thumbnail so the two lists stay the same length.
		thumbnails.add(null);
		currentIndex = 0;
		activity.setCurrentTab(window);
		activity.addViewToMainContent(window.getWindowView());
		activity.updateNavigationButtons(window.getPageCount(), window.currentIndex);
	}

	/**
	 * Shows the full-screen tab manager over the content view with a blurred screenshot background
	 * and refreshed thumbnails.
	 */
	public void show() {
		isShowing = true;
		MainActivity.tabManagerShown = true;
		// The view is inflated once and reused; clearMultiWindowView forces the next call to
		// inflate it again.
		if (multiWindowView == null) {
			multiWindowView = (RelativeLayout) View.inflate(activity,
					R.layout.view_multi_window, null);
			multiWindowView.setFocusable(true);
			multiWindowView.setFocusableInTouchMode(true);
			// 初始化标签管理页中的View
			multiWindowView.findViewById(R.id.ib_multiwindow_back2)
					.setOnClickListener(clickListener);
			multiWindowView.findViewById(R.id.btn_multiwindow_deleteAllTab2)
					.setOnClickListener(clickListener);
			multiWindowView.findViewById(R.id.ib_multiwindow_newTab2)
					.setOnClickListener(clickListener);
			listView = (ListView) multiWindowView
					.findViewById(R.id.lv_multiwindow2);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new ItemClickListener());
			// 设置ListView的触摸监听器
			SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
					listView, new DismissHandler(this));
			listView.setOnTouchListener(touchListener);
			// 设置ListView的滚动监听器
			listView.setOnScrollListener(touchListener.makeScrollListener());
		}
		// 将ListView的选择项设为当前选择的Tab
		listView.setSelection(currentIndex > 0 ? currentIndex - 1 : currentIndex);
		// 截取毛玻璃背景的屏幕截图
		final Bitmap screenshot = activity.captureScreenshot();
		/*
		 * 在显示缩略图前,更新当前标签页的缩略图,并补全缺失的缩略图
		 */
		if (thumbnails.size() < tabs.size()) {
			thumbnails.add(tabs.get(currentIndex).captureWindow(true));
		} else {
			thumbnails.set(currentIndex, tabs.get(currentIndex)
					.captureWindow(true));
		}
		// Captures any tab that still has no thumbnail so that every row has an image.
		for (int i = 0; i < thumbnails.size(); i++) {
			if (thumbnails.get(i) == null)
				thumbnails.set(i, tabs.get(i).captureWindow(true));
		}
		// 给multiWindowView的树状图添加一个监听器,将获取到的screenshot设置到屏幕背景上
		multiWindowView
				.getViewTreeObserver()
				.addOnPreDrawListener(new PreDrawBackground(this, screenshot));
		// 添加标签管理页的视图到界面
		ViewGroup mainView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// addView throws IllegalStateException if the view still has a parent, so the view is
		// detached and added again.
		try {
			mainView.addView(multiWindowView);
		} catch (IllegalStateException e) {
			mainView.removeView(multiWindowView);
			mainView.addView(multiWindowView);
		}
		multiWindowView.bringToFront();
		// Kind 0 is a 200 ms fade-in.
		multiWindowView.startAnimation(createAnimation(0));
	}

	/**
	 * 隐藏标签管理界面
	 */
	public void hide() {
		if (!isShowing) {
			return;
		}
		// Removals in the manager change the tab count, so the count badge is refreshed on close.
		activity.setWindowCount(tabs.size());
		isShowing = false;
		MainActivity.tabManagerShown = false;
		ViewGroup mainView = (ViewGroup) activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// The fade-out starts, and the view is removed from the content view in the same call.
		multiWindowView.startAnimation(createAnimation(2));
		mainView.removeView(multiWindowView);
	}

	public void showPopup() {
		isPopupShowing = true;
		View contentView = View.inflate(activity,
				R.layout.view_multi_window_popup, null);
		contentView.findViewById(R.id.tv_multiwindow_popup_newTab)
				.setOnClickListener(new NewWindowClickListener(this));
		MaxHeightScrollView scrollView = (MaxHeightScrollView) contentView
				.findViewById(R.id.sv_multiwindow_popup);
		// Builds one popup row per tab: home tabs get a fixed title and icon, and web pages use
		// their title and favicon with fallbacks for null.
		for (int i = 0; i < tabs.size(); i++) {
			BrowserWindow window = tabs.get(i);
			String title;
			Bitmap favicon;
			if (!(window.getCurrentPage() instanceof SwipeWebView)) {
				title = "主页";
				favicon = BitmapFactory.decodeResource(activity.getResources(),
						R.drawable.home);
			} else {
				title = ((SwipeWebView) window.getCurrentPage()).getTitle();
				favicon = ((SwipeWebView) window.getCurrentPage()).getFavicon();
				if (title == null)
					title = "";
				if (favicon == null)
					favicon = BitmapFactory.decodeResource(
							activity.getResources(), R.drawable.earth);
			}
			scrollView.addChild(favicon, title, i == currentIndex);
			// 为非当前窗口显示遮罩层,以显示阴影
			if (window != activity.getCurrentTab()) {
				window.getMaskView().bringToFront();
				window.getMaskView().setVisibility(View.VISIBLE);
			}
		}
		// 展开的弹出式菜单最多只能滚动显示6个
		int count = tabs.size() <= 6 ? tabs.size() : 6;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				count * DensityUtil.dip2px(activity, 49)
						+ DensityUtil.dip2px(activity, 40));
		// Anchors the popup just above the navigation bar.
		lp.addRule(RelativeLayout.ABOVE, R.id.fl_main_navigationBar);

		// 设置初始滚动到当前显示
		if (currentIndex > 5) {
			scrollView.post(new ScrollDownRunnable(this, scrollView));
		}

		activity.getMainScreen().addView(contentView, lp);
		popupView = contentView;
		Animation scaleIn = AnimationUtils
				.loadAnimation(activity, R.anim.grow_fade_in);
		contentView.startAnimation(scaleIn);
		ScreenUtil.fadeInMainView(activity);
	}

	public void hidePopup() {
		if (!isPopupShowing) {
			return;
		}
		// Keeps the tab count in step in case tabs were closed while the popup was open.
		activity.setWindowCount(tabs.size());
		Animation shrink = AnimationUtils.loadAnimation(activity,
				R.anim.shrink_fade_out);
		// Fill-after keeps the view faded out at the end of the animation.
		shrink.setFillAfter(true);
		popupView.startAnimation(shrink);
		activity.getMainScreen().removeView(popupView);
		ScreenUtil.fadeOutMainView(activity);
		// Hides the masks that showPopup made visible on the other tabs.
		for (BrowserWindow window : tabs) {
			if (window != activity.getCurrentTab()) {
				window.getMaskView().setVisibility(View.GONE);
			}
		}
		isPopupShowing = false;
	}

	/**
	 * 截取一张模糊图
	 * 
	 * @param screenshot
	 * @param view
	 *            要设置背景的视图
	 */
	Drawable createBlurredBackground(Bitmap screenshot, View view) {
		// Draws the screenshot into a bitmap at one-eighth size, then blurs it with radius 2. For
		// example, a 1080×1920 screen with a 63 px status bar gives 135×232.
		Bitmap overlay = Bitmap.createBitmap(
				(int) (ScreenUtil.getScreenWidth(activity) / 8f),
				(int) ((ScreenUtil.getScreenHeight(activity) - ScreenUtil
						.getStatusBarHeight(activity)) / 8f),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / 8f, 1 / 8f);
		canvas.drawBitmap(screenshot, 0, 0, new Paint());
		overlay = StackBlur.blurBitmap(overlay, 2, true);
		return new BitmapDrawable(activity.getResources(), overlay);
	}

	/**
	 * 根据链接新建标签页
	 * 
	 * @param url
	 *            要加载的链接
	 * @param selected
	 *            是否提示链接已在后台打开
	 */
	public void addTabFromLink(String url, boolean selected) {
		// Opens the link in a background tab and leaves currentIndex and the shown tab unchanged;
		// selected only controls the toast.
		if (tabs.size() >= MAX_TABS) {
			Toast.makeText(activity, "窗口数量已达上限", Toast.LENGTH_SHORT).show();
		} else {
			if (selected) {
				Toast.makeText(activity, "链接已在后台打开", Toast.LENGTH_SHORT).show();
			}
			BrowserWindow window = new BrowserWindow(activity);
			addTabToList(window);
			thumbnails.add(null);
			activity.backgroundLayout.addView(window.getWindowView());
			activity.setWindowCount(tabs.size());
			window.getHomeView().openUrl(url);
		}
	}

	/**
	 * 新建标签
	 * 
	 * @param url
	 *            默认加载的链接
	 */

	public void addTab(String url) {
		if (tabs.size() >= MAX_TABS) {
			Toast.makeText(activity, "窗口数量已达上限", Toast.LENGTH_SHORT).show();
		} else {
			// 更新前一个标签页的缩略图
			thumbnails.set(currentIndex, tabs.get(currentIndex)
					.captureWindow(true));
			// 创建新标签页
			BrowserWindow newTab = new BrowserWindow(activity, true);
			addTabToList(newTab);
			thumbnails.add(null);
			SwipeWebView webView = newTab.getWebViewFactory().createWebView(activity,
					0);
			newTab.addPage(webView);
			newTab.addUrl(url);
			newTab.replaceContent(webView);
			newTab.setTouchEnabled(false);
			// 设置当前标签页
			currentIndex = tabs.size() - 1;
			BrowserWindow oldTab = activity.getCurrentTab();
			if (oldTab.getCurrentPage() instanceof SwipeWebView) {
				((SwipeWebView) oldTab.getCurrentPage()).onPause();
			}
			activity.setCurrentTab(newTab);
			webView.loadUrl(url);
			// Clears the parked tab views before the new tab is shown.
			activity.backgroundLayout.removeAllViews();
			activity.showTab(newTab);
			activity.setWindowCount(tabs.size());
		}
	}

	/**
	 * 窗口添加至列表
	 */
	public void addTabToList(BrowserWindow w) {
		tabs.add(w);
	}

	/**
	 * 添加缩略图
	 * 
	 * @param thumbnail
	 *            图片
	 */
	public void addThumbnail(Bitmap thumbnail) {
		thumbnails.add(thumbnail);
	}

	/**
	 * 删除一个标签页
	 * 
	 * @param position
	 *            标签页对应索引
	 * @param withAnimation
	 *            是否以动画显示标签页
	 */
	public void removeTab(int position, boolean withAnimation) {
		// offset gives the position of the removed tab relative to the current one: after it, the
		// current one itself, or before it.
		int offset = position - currentIndex;
		if (offset > 0) {
			// 操作标签在当前之后
			Logger.e("TAG", "删除当前之后的标签");
			releaseTab(tabs.get(position));

			// A tab after the current one is removed, and currentIndex still points at the same
			// tab.
			tabs.remove(position);
			thumbnails.remove(position);

			adapter.notifyDataSetChanged();
		} else if (offset == 0) {
			// Closing the only tab replaces it with a fresh home tab through showHome.
			if (tabs.size() == 1) {
				// 只有一个标签页,删除的必然是它
				Logger.e("TAG", "当前只有一个标签,删除的是它自己");
				showHome(withAnimation);
			} else {
				// The next tab slides into index 0 and becomes current. For example, in [A,B,C]
				// with A current, closing A makes B current at index 0.
				if (currentIndex == 0) {
					Logger.e("TAG", "当前标签之前没有标签");
					// 滑动当前标签,前面没有标签
					releaseTab(tabs.get(position));

					tabs.remove(position);
					thumbnails.remove(position);
					activity.setCurrentTab(tabs.get(currentIndex));

					adapter.notifyDataSetChanged();

					activity.showTab(tabs.get(currentIndex), withAnimation);
					activity.updateNavigationButtons(tabs.get(currentIndex).getPageCount(), tabs
							.get(currentIndex).currentIndex);
					activity.setGoNextAsCancel(tabs.get(currentIndex)
							.getActive());
					updateAddressBar(tabs.get(currentIndex), tabs
							.get(currentIndex).getCurrentPage());

				} else {
					Logger.e("TAG", "当前标签之前存在标签");
					// 滑动当前标签,前面有标签
					releaseTab(tabs.get(position));

					tabs.remove(position);
					thumbnails.remove(position);
					// The previous tab becomes current. For example, in [A,B,C] with C current,
					// closing C leaves B current at index 1.
					currentIndex--;
					activity.setCurrentTab(tabs.get(currentIndex));

					adapter.notifyDataSetChanged();

					activity.showTab(tabs.get(currentIndex), withAnimation);
					activity.updateNavigationButtons(tabs.get(currentIndex).getPageCount(), tabs
							.get(currentIndex).currentIndex);
					activity.setGoNextAsCancel(tabs.get(currentIndex)
							.getActive());
					// 刷新地址栏
					updateAddressBar(tabs.get(currentIndex), tabs
							.get(currentIndex).getCurrentPage());
				}
			}
		} else {
			// 操作标签在当前之前
			Logger.e("TAG", "删除当前之前的标签");
			releaseTab(tabs.get(position));

			tabs.remove(position);
			thumbnails.remove(position);
			// Removing an earlier tab shifts the current tab down by one.
			currentIndex--;

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重置标签页
	 * 
	 * @param withAnimation
	 *            是否以动画显示标签页
	 */
	private BrowserWindow showHome(boolean withAnimation) {
		// Replaces every tab with one new home tab, then closes both the manager and the popup.
		BrowserWindow w = new BrowserWindow(activity);
		tabs.clear();
		releaseTab(activity.getCurrentTab());
		addTabToList(w);
		activity.setCurrentTab(w);
		adapter.notifyDataSetChanged();

		activity.showTab(w, withAnimation);
		activity.updateNavigationButtons(w.getPageCount(), w.currentIndex);
		activity.setGoNextAsCancel(false);
		updateAddressBar(w, w.getCurrentPage());
		hide();
		hidePopup();
		return w;
	}

	/**
	 * 释放标签内存
	 */
	private void releaseTab(BrowserWindow w) {
		// Detaches the tab's view, stops loading and drops its URLs and pages.
		activity.backgroundLayout.removeView(w.getWindowView());
		w.stopCurrentLoading();
		w.clearUrls();
		w.clearPages();
	}

	/**
	 * 新建显式标签
	 */
	public void openNewTab(boolean withAnimation) {
		// 创建新标签页
		BrowserWindow newTab = new BrowserWindow(activity);
		addTabToList(newTab);
		thumbnails.add(null);

		// 设置当前标签页
		currentIndex = tabs.size() - 1;
		BrowserWindow oldTab = activity.getCurrentTab();
		if (oldTab.getCurrentPage() instanceof SwipeWebView) {
			((SwipeWebView) oldTab.getCurrentPage()).onPause();
		}
		activity.setCurrentTab(newTab);
		hide();
		hidePopup();

		activity.showTab(newTab, withAnimation);
		activity.updateNavigationButtons(newTab.getPageCount(), newTab.currentIndex);
		activity.setGoNextAsCancel(false);
		updateAddressBar(newTab, newTab.getCurrentPage());
	}

	/**
	 * 更新选择项(新标签打开链接的情况下,不应隐藏toggle按钮)
	 */
	public void selectTab(int position, boolean withAnimation) {
		// Choosing the tab that is already current just closes the overlays.
		if (position == currentIndex) {
			hide();
			hidePopup();
			return;
		}
		currentIndex = position;
		BrowserWindow newTab = tabs.get(position);
		View currentContent = newTab.getCurrentPage();
		// Pauses the outgoing tab's web view and resumes the incoming one, so only the shown page
		// runs.
		if (activity.getCurrentTab().getCurrentPage() instanceof SwipeWebView)
			((SwipeWebView) activity.getCurrentTab().getCurrentPage())
					.onPause();
		if (currentContent instanceof SwipeWebView)
			((SwipeWebView) currentContent).onResume();
		newTab.getHomeView().getFirstPage().refresh();
		activity.backgroundLayout.removeAllViews();
		activity.setCurrentTab(newTab);
		{
			hide();
			hidePopup();
		}

		activity.showTab(newTab, withAnimation);
		activity.updateNavigationButtons(newTab.getPageCount(), newTab.currentIndex);
		activity.setGoNextAsCancel(newTab.getActive());
		updateAddressBar(newTab, currentContent);

	}

	/**
	 * 更新地址栏文本
	 * 
	 * @param newTab
	 *            新的标签页对象
	 * @param currentContent
	 *            当前显示的内容视图
	 */
	private void updateAddressBar(BrowserWindow newTab, View currentContent) {
		// 先隐藏进度条
		activity.getLoadingProgress().reset();
		// When the tab reports getActive, the bar shows the active web view's URL and progress,
		// and a progress of 0 starts the slow progress animation. Otherwise the bar shows the page
		// title, or the URL when the title is empty.
		if (newTab.getActive()) {
			SwipeWebView activeWebView = newTab.getActiveWebView();
			if (activeWebView != null) {
				// 立即设置地址和网页加载进度
				if (activeWebView.getProgress() != 0) {
					activity.getLoadingProgress().setProgress(
							activeWebView.getProgress());
				} else {
					activity.getLoadingProgress().startSlowProgress(0,
							activity.getLoadingProgress().SLOW_FINAL_WIDTH);
				}
				activity.setUrlText(activeWebView.getUrl());
			} else {
				activity.getLoadingProgress().reset();
				activity.setUrlText("");
			}
		} else {
			if (currentContent instanceof SwipeWebView) {
				SwipeWebView sw = (SwipeWebView) currentContent;
				if (sw.getTitle() == null || sw.getTitle().length() == 0)
					activity.setUrlText(sw.getUrl());
				else
					activity.setUrlText(sw.getTitle());
			} else {
				activity.setUrlText("");
			}
		}
	}

	/**
	 * 创建一个动画
	 * 
	 * @param kind
	 *            动画类型 0-淡入 1-缩放 2-淡出
	 */
	private Animation createAnimation(int kind) {
		// Kinds: 0 is a 200 ms fade-in, 1 is a 300 ms scale from 80% about the centre, and 2 is a
		// 200 ms fade-out held at its end; any other kind returns null.
		Animation result = null;
		switch (kind) {
		case 0:
			result = new AlphaAnimation(0, 1);
			result.setDuration(200);
			break;
		case 1:
			result = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			result.setDuration(300);
			break;
		case 2:
			result = new AlphaAnimation(1, 0);
			result.setDuration(200);
			result.setFillAfter(true);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 将所有的Webview回收掉
	 */
	public void destroyWebViews() {
		// Hands every web view page of every tab back to that tab's factory.
		for (BrowserWindow w : tabs) {
			for (int i = 0; i < w.getPageCount(); i++) {
				View v = w.getPage(i);
				if (v instanceof SwipeWebView) {
					w.getWebViewFactory().recycleWebView((SwipeWebView) v);
				}
			}
		}
	}

	/**
	 * Tab列表适配器
	 */
	private class TabListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public Object getItem(int position) {
			return tabs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView.
			View item = View.inflate(activity,
					R.layout.item_multi_window2, null);
			RelativeLayout layout = (RelativeLayout) item
					.findViewById(R.id.rl_item_multiwindow_background2);
			ImageView iv = (ImageView) item
					.findViewById(R.id.iv_item_multiwindow_thumbnail2);
			// 设置文字
			TextView tv = (TextView) item
					.findViewById(R.id.tv_item_multiwindow_title2);
			// 设置按钮
			ImageButton delete = (ImageButton) item
					.findViewById(R.id.ib_item_multiwindow_delete2);
			// 设置图片
			if (thumbnails.get(position) != null) {
				iv.setImageBitmap(thumbnails.get(position));
			} else {
				iv.setImageResource(R.drawable.test);
			}
			// 设置文字
			if (tabs.get(position).getTouchEnabled()) {
				// 如果是主页标签页
				tv.setText("主页");
			} else {
				SwipeWebView webView = null;
				// If the current page is not a web view, the cast fails and the tab's last page is
				// used instead.
				try {
					webView = (SwipeWebView) tabs.get(position)
							.getCurrentPage();
				} catch (Exception e) {
					webView = (SwipeWebView) tabs.get(position).getPage(
							tabs.get(position).getPageCount() - 1);
				}

				if (webView.getTitle() == null || webView.getTitle().length() == 0) {
					tv.setText(webView.getUrl());
				} else {
					tv.setText(webView.getTitle());
				}
			}
			// 设置背景颜色
			if (tabs.get(position) == activity.getCurrentTab()) {
				layout.setBackgroundColor(0xbb191919);
			} else {
				item.setBackgroundColor(0x00000000);
			}

			delete.setFocusable(false);
			delete.setOnClickListener(clickListener);
			// The row position is stored in the tag so ButtonClickListener knows which tab to
			// delete.
			delete.setTag(position);
			return item;
		}
	}

	/**
	 * 按钮的点击事件
	 */

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ib_item_multiwindow_delete2:
				// 删除Tab
				int position = (Integer) v.getTag();
				// 删除该项标签
				removeTab(position, true);
				break;
			case R.id.ib_multiwindow_back2:
				// 退出MultiWindow
				hide();
				break;
			case R.id.btn_multiwindow_deleteAllTab2:
				// 删除所有标签
				for (BrowserWindow w : tabs) {
					releaseTab(w);
				}
				tabs.clear();
				// 尝试释放缩略图
				thumbnails.clear();
				// 添加首页Tab
				BrowserWindow newTab = new BrowserWindow(activity);
				addTabToList(newTab);
				thumbnails.add(null);
				currentIndex = 0;
				activity.setCurrentTab(newTab);
				hide();
				activity.showTab(newTab);
				activity.updateNavigationButtons(newTab.getPageCount(), newTab.currentIndex);
				activity.setGoNextAsCancel(false);
				updateAddressBar(newTab, newTab.getCurrentPage());
				break;
			case R.id.ib_multiwindow_newTab2:
			case R.id.tv_multiwindow_popup_newTab:
				// Shared by the manager button and the popup entry, which both respect the tab
				// limit.
				if (tabs.size() >= MAX_TABS) {
					Toast.makeText(activity, "窗口数量已达上限", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 标签管理页的新建按钮以动画显示新标签页,弹出菜单的新建不带动画
				openNewTab(v.getId() == R.id.ib_multiwindow_newTab2);
			default:
				break;
			}
		}
	}

	/**
	 * Listview的每个Item的点击事件
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectTab(position, true);
		}
	}

	public List<BrowserWindow> getTabs() {
		return tabs;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Whether the tab popup is still shown with a row for the current tab (closing the last tab
	 * closes the popup).
	 */
	public boolean hasCurrentTab() {
		// False once the popup is closed or currentIndex falls outside the tab list.
		return isPopupShowing && currentIndex >= 0 && currentIndex < tabs.size();
	}

	public void clearMultiWindowView() {
		// The next show() call inflates and wires a new manager view.
		multiWindowView = null;
	}

}
