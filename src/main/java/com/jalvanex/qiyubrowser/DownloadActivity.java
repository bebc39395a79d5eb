/*
 * Shows recent downloads and offline pages as two swipeable pages in a view pager tied to a tab
 * strip, with the title bar tinted from the main screen's bar color. The downloads page's static
 * selectMode flag decides what the back key and the return button do: they first leave selection
 * mode, and only otherwise close the screen. setPagingEnabled locks swiping and, together with it,
 * shows a mask view handled by MaskClickListener. Context-menu item 0 deletes an offline file by
 * its list position.
 */
package com.jalvanex.qiyubrowser;

import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.panel.BasePanel;
import com.jalvanex.qiyubrowser.bookmark.DownloadRecentView;
import com.jalvanex.qiyubrowser.bookmark.OfflineHtmlView;
import com.jalvanex.qiyubrowser.view.CustomScrollViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity{

	private CustomScrollViewPager viewPager;
	private DownloadRecentView downloadsPage;
	private OfflineHtmlView offlinePage;
	private List<BasePanel> pages;
	private View maskView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// downloadsPage is created in initViews during onCreate, so it exists here, and its list
		// is refreshed on every return to the screen.
		downloadsPage.getAdapter().notifyDataSetChanged();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews(){
		LinearLayout titleBar = (LinearLayout) findViewById(R.id.titleBar_download);
		TextView titleText = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
		ImageButton returnButton = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
		
		titleText.setText("下载管理");
		returnButton.setOnClickListener(new DownloadClickListener());
		
		int color = MainActivity.instance.getBarColor();
		titleBar.setBackgroundColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
		
		// Index 0 is recent downloads and index 1 is offline pages; the adapter and tab titles
		// rely on this order.
		pages = new ArrayList<BasePanel>();
		downloadsPage = new DownloadRecentView(this);
		offlinePage = new OfflineHtmlView(this);
		pages.add(downloadsPage);
		pages.add(offlinePage);
		
		viewPager = (CustomScrollViewPager)findViewById(R.id.vp_download);
		
		TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_download);
		
		maskView = findViewById(R.id.mask_download);
		
		viewPager.setAdapter(new DownloadPagerAdapter());
		tabLayout.setupWithViewPager(viewPager);
		
		maskView.setOnClickListener(new MaskClickListener(this));
	}
	
	/**
	 * The mask is visible exactly while paging is disabled, and hidden when paging is enabled.
	 */
	public void setPagingEnabled(boolean enabled){
		viewPager.setScrollable(enabled);
		maskView.setVisibility(enabled?View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		if(DownloadRecentView.selectMode){
			downloadsPage.exitSelectMode();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Only item id 0 is handled, regardless of group. The menu info's position is passed as
		// the index into the offline page's list.
		if(item.getItemId()==0){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			offlinePage.deleteFile(info.position);			
		}

		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// The download manager is kept: its running transfers and their handlers outlive this
		// screen, and MainActivity releases it.
		super.onDestroy();
	}
	
	private class DownloadPagerAdapter extends PagerAdapter{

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
			container.addView(pages.get(position).rootView);
			
			return pages.get(position).rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View)object);
		}

		/**
		 * Titles follow the page order; any other position returns null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			switch(position){
			case 0:
				title = "最近下载";
				break;
			case 1:
				title = "离线页面";
				break;
			}
			return title;
		}
		
	}
	
	private class DownloadClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ib_return_titleBar:
				// Same rule as onBackPressed, but it calls finish directly instead of the default
				// back handling.
				if(DownloadRecentView.selectMode){
					downloadsPage.exitSelectMode();
				}else{
					DownloadActivity.this.finish();
				}
				break;
			}
		}
		
	}
}
