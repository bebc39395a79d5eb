/*
 * Shows bookmarks and browsing history as two swipeable pages in a view pager linked to a tab
 * strip, under a title bar tinted with the main screen's bar color. onCreate starts the bookmark
 * download task, builds the views, then builds the pages. Pages must exist before onResume, which
 * refreshes the bookmark page's adapter and sync state each time the screen returns. The back key
 * and the title-bar return button step out of move mode, PC mode, selection mode and nested
 * folders before the screen closes. For folders they pop the bookmark panel's pending-folder list.
 * The bookmark panel drives the bars and texts through the public getters, and onDestroy clears
 * the static page reference and the panel's static mode flags.
 */
package com.jalvanex.qiyubrowser;

import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.bookmark.BookmarkHistoryPanel;
import com.jalvanex.qiyubrowser.bookmark.HistoryPanel;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.view.BookmarkDialog;
import com.jalvanex.qiyubrowser.view.CustomScrollViewPager;
import com.jalvanex.qiyubrowser.view.MoveBookmarkView;
import com.jalvanex.qiyubrowser.view.PCBookmarkView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BookmarkHistoryActivity extends AppCompatActivity{
	
	private FrameLayout contentLayout;
	private LinearLayout titleBar;
	private TabLayout tabLayout;
	private CustomScrollViewPager viewPager;
	private RelativeLayout bottomBar;
	private TextView loginText;
	private LinearLayout lastSyncLayout;
	private TextView lastSyncTimeText;
	private ClickListener clickListener;
	private TextView newFolderText;
	private TextView titleText;	
	private TextView clearHistoryText;
	private LinearLayout editModeBottom;
	private ImageButton pcButton;
	
	/**
	 * Static handle to the bookmark panel, set in setupPages and cleared in onDestroy so the field
	 * no longer references a finished screen's panel.
	 */
	public static BookmarkHistoryPanel bookmarkPage;
	private List<BasePanel> pages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmarkhistory);
		
		// Runs before any view exists, so the download starts while the pages that show bookmarks
		// are still being built.
		BookmarkSyncManager.getInstance(this).startDownloadTask();
		
		initViews();
		setupPages();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Index 0 is the bookmark panel because setupPages adds it first; this local shadows the
		// static field of the same name.
		BookmarkHistoryPanel bookmarkPage = (BookmarkHistoryPanel)pages.get(0);
		bookmarkPage.getAdapter().notifyDataSetChanged();
		bookmarkPage.updateSyncState();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The panel's mode flags are static and are the first checks in onBackPressed, so they are
		// reset here. Without this, a new instance would start in move or PC mode.
		bookmarkPage = null;
		BookmarkHistoryPanel.pcMode = false;
		BookmarkHistoryPanel.moveToMode = false;
		super.onDestroy();
	}
	
	private void initViews(){
		
		clickListener = new ClickListener();
		
		contentLayout = (FrameLayout)findViewById(R.id.ll_bookmarkHistory_content);
		titleBar = (LinearLayout)findViewById(R.id.titleBar_bookmark);
		tabLayout = (TabLayout)findViewById(R.id.tab_bookmark);
		pcButton = (ImageButton)findViewById(R.id.ib_bookmark_pc);
		viewPager = (CustomScrollViewPager)findViewById(R.id.vp_bookmark);
		bottomBar = (RelativeLayout)findViewById(R.id.rl_bookmark_bottom);
		loginText = (TextView)findViewById(R.id.tv_bookmark_login);
		lastSyncLayout = (LinearLayout)findViewById(R.id.ll_bookmark_lastSyncTime);
		lastSyncTimeText = (TextView)findViewById(R.id.tv_bookmark_lastSyncTime);
		newFolderText = (TextView)findViewById(R.id.tv_bookmark_newFolder);
		editModeBottom = (LinearLayout)findViewById(R.id.ll_bookmark_editModeBottom);
		clearHistoryText = (TextView)findViewById(R.id.tv_bookmark_clearHistory);
		
		titleText = (TextView)titleBar.findViewById(R.id.tv_title_titleBar);
		ImageButton returnButton = (ImageButton)titleBar.findViewById(R.id.ib_return_titleBar);
		
		titleText.setText("书签/历史");
		returnButton.setOnClickListener(clickListener);
		
		// Reads the color from the static MainActivity instance, which must be non-null when this
		// screen opens.
		int color = MainActivity.instance.getBarColor();
		titleBar.setBackgroundColor(color);
		// Status and navigation bar colors use Lollipop window APIs, so older versions only get
		// the tinted title bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
		
		viewPager.addOnPageChangeListener(new PageChangeListener());
		clearHistoryText.setOnClickListener(clickListener);
		
		// The edit-mode bottom bar starts shifted down by DensityUtil.dip2px(this, 50). It stays
		// out of its resting place until its translation is changed elsewhere.
		editModeBottom.setTranslationY(DensityUtil.dip2px(this, 50.0F));
	}
	
	/**
	 * Only onPageSelected does work. On page 0 (bookmarks) it shows the main bottom bar and hides
	 * clear-history, and on page 1 (history) it does the reverse.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if(position==0){
				bottomBar.setVisibility(View.VISIBLE);
				clearHistoryText.setVisibility(View.GONE);
			}else{
				bottomBar.setVisibility(View.GONE);
				clearHistoryText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	}
	
	private void setupTabs(){
		tabLayout.setupWithViewPager(viewPager);
	}
	
	/**
	 * The order of adds fixes the indexes used everywhere else: 0 is bookmarks, 1 is history. The
	 * adapter is set before setupTabs so the tab strip can take its titles from it.
	 */
	private void setupPages(){
		pages = new ArrayList<BasePanel>();
		bookmarkPage = new BookmarkHistoryPanel(this);
		HistoryPanel historyPage = new HistoryPanel(this);
		
		pages.add(bookmarkPage);
		pages.add(historyPage);
		
		viewPager.setAdapter(new BookmarkPagerAdapter());
		setupTabs();
	}
	
	private class BookmarkPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses each panel's single root view instead of inflating a new one, and returns
			// that view as the key that isViewFromObject compares by identity.
			container.addView(pages.get(position).rootView);
			
			return pages.get(position).rootView;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// Positions outside 0 and 1 fall through and return null.
			switch(position){
			case 0:
				title = "书签列表";
				break;
			case 1:
				title = "历史记录";
				break;
			}
			return title;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int groupId = item.getGroupId();
		// Group 0 comes from the bookmark page and is not handled here. Group 1 comes from the
		// history list. Every path still falls through to the superclass call.
		if(groupId == 0){
			// bookmark page
		}else if(groupId == 1){
			// history page
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
			
			View view = info.targetView;
			// The URL is read from the row's displayed text, so the history entry is deleted by
			// exactly the string shown on screen.
			TextView urlText = (TextView)view.findViewById(R.id.tv_item_history_url);
			String url = urlText.getText().toString();
			
			HistoryPanel historyPage = (HistoryPanel)pages.get(1);
			switch(item.getItemId()){
			// Menu item 0 deletes that history entry and then refreshes the history adapter. Other
			// item ids do nothing.
			case 0:
				BookmarkHistoryDao dao = new BookmarkHistoryDao(this);
				dao.deleteBookmark("history" , url);
				
				historyPage.adapter.notifyDataSetChanged();	
				break;
			default:break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		List<MobileBookmarkBean> pendingBookmarks;
		MobileBookmarkBean parent;		
		BookmarkHistoryPanel bookmarkPage = (BookmarkHistoryPanel)pages.get(0);
		
		// The checks run in priority order: move mode, then PC mode, then selection mode, then
		// folder depth. Only when none applies does the screen close.
		if(BookmarkHistoryPanel.moveToMode){
			MoveBookmarkView moveView = MoveBookmarkView.getInstance(this , bookmarkPage);
			moveView.goBack();
		}else if(BookmarkHistoryPanel.pcMode){
			PCBookmarkView pcView = PCBookmarkView.getInstance(this, bookmarkPage);
			pcView.goBack();
		}else if(bookmarkPage.getAdapter().isSelectionMode()){
			bookmarkPage.exitEditMode();
		}else{
			pendingBookmarks = bookmarkPage.getPendingBookmarks();
			
			// The last pending folder is popped and shown. For example, with pending folders
			// [root, A], back shows A's children and sets the title to A, leaving [root]; an empty
			// list closes the screen.
			if(pendingBookmarks.size()>0){
				parent = pendingBookmarks.get(pendingBookmarks.size()-1);
				pendingBookmarks.remove(parent);
				
				setTitleText(parent.getName());
				bookmarkPage.setParentFolder(parent);
				bookmarkPage.setBookmarks(parent.getChildren());
				bookmarkPage.getAdapter().setBookmarks(parent.getChildren());
				bookmarkPage.getAdapter().updateEmptyView(bookmarkPage.getEmptyView());
			}else{
				super.onBackPressed();
			}
		}
	}
	
	public void setPagingEnabled(boolean enabled){
		viewPager.setScrollable(enabled);
	}
	
	/**
	 * Hiding the main bar also locks swiping, and showing it unlocks swiping, so the two stay in
	 * step.
	 */
	public void showMainBar(boolean show){
		bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
		setPagingEnabled(show);
	}
	
	public void setTitleText(String text){
		titleText.setText(text);
	}

	public View getEditModeBottom() {
		return editModeBottom;
	}
	
	public TextView getLoginText(){
		return loginText;
	}
	
	public LinearLayout getLastSyncLayout(){
		return lastSyncLayout;
	}

	public TextView getLastSyncTimeText() {
		return lastSyncTimeText;
	}

	public TextView getNewFolderText() {
		return newFolderText;
	}

	public ViewGroup getContentLayout() {
		return contentLayout;
	}

	public View getPcButton() {
		return pcButton;
	}
	
	/**
	 * The return button goes through onBackPressed, so it unwinds modes and folders exactly like
	 * the back key. Clear-history hands the history adapter to the dialog so that the list can be
	 * updated.
	 */
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ib_return_titleBar:
				onBackPressed();
				break;
			case R.id.tv_bookmark_clearHistory:
				HistoryPanel page = (HistoryPanel)pages.get(1);
				BookmarkDialog dialog = new BookmarkDialog();
				dialog.showClearHistoryDialog(BookmarkHistoryActivity.this , page.adapter);
				break;
			default:break;
			}
		}
		
	}
}
