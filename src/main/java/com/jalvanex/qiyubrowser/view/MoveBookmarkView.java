/*
 * Shows a folder picker overlay for moving the selected bookmarks into another folder. getInstance
 * returns one shared object. getView inflates the layout only once, but resets the navigation
 * state on each call from the given starting folder and selection. Tapping a row descends into
 * that child folder and pushes the previous folder onto mCache; goBack pops it, or hides the
 * overlay once the stack is empty. Confirm moves the selected beans from the panel's parent folder
 * into the current folder, refreshes the panel's empty view, hides the overlay and empties the
 * same set object the caller passed in.
 */
package com.jalvanex.qiyubrowser.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.bookmark.BookmarkHistoryPanel;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.entity.MobileBookmarkBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MoveBookmarkView {

	/**
	 * Created lazily by getInstance and reset by clearInstance. It is volatile so that the outer
	 * null test in the double-checked creation sees the assigned object.
	 */
	private static volatile MoveBookmarkView INSTANCE = null;
	private Context mContext;
	private BookmarkHistoryPanel mBookmarkPanel;
	private View mView;
	TextView tv_titleBar;
	private ListView lv_moveBookmark_folders;
	private TextView tv_moveBookmark_cancel;
	private LinearLayout ll_moveBookmark_confirm;
	private TextView tv_moveBookmark_number;
	private MyOnClickListener4Move mOnClickListener;
	
	/**
	 * Folder whose child folders are listed; confirm moves bookmarks into it.
	 */
	MobileBookmarkBean mCurrentFolder;
	List<MobileBookmarkBean> mFolders;
	/**
	 * Back stack of folders visited; its last element is the folder that goBack returns to.
	 */
	List<MobileBookmarkBean> mCache;
	MyAdapter4Move mAdapter;
	/**
	 * The caller's selection. Its members are hidden from the list and it is cleared after a move.
	 */
	private HashSet<MobileBookmarkBean> mSelectedData;
	
	/**
	 * Once an instance exists, the arguments are ignored until clearInstance is called.
	 */
	public static MoveBookmarkView getInstance(Context context, BookmarkHistoryPanel bookmarkPanel){
		if(INSTANCE == null){
			synchronized(AccountManager.class){
				if(INSTANCE == null){
					INSTANCE = new MoveBookmarkView(context, bookmarkPanel);
				}
			}
		}
		return INSTANCE;
	}
	
	private MoveBookmarkView(Context context, BookmarkHistoryPanel bookmarkPanel){
		mContext = context;
		mBookmarkPanel = bookmarkPanel;
	}
	
	public View getView(MobileBookmarkBean currentFolder, HashSet<MobileBookmarkBean> selectedData) {
		if(mView == null)
			initView();
		initData(currentFolder, selectedData);
		return mView;
	}
	
	public View getView(){
		return mView;
	}

	/**
	 * Return and cancel share one listener, and both route to goBack.
	 */
	private void initView() {
		mOnClickListener = new MyOnClickListener4Move();
		mView = View.inflate(mContext, R.layout.view_move_bookmark, null);
		View titleBar = mView.findViewById(R.id.titleBar_moveBookmark);
		ImageButton ib_return = (ImageButton) titleBar.findViewById(R.id.ib_return_titleBar);
		ib_return.setOnClickListener(mOnClickListener);
		tv_titleBar = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
		lv_moveBookmark_folders = (ListView) mView.findViewById(R.id.lv_moveBookmark_folders);
		tv_moveBookmark_cancel = (TextView) mView.findViewById(R.id.tv_moveBookmark_cancel);
		ll_moveBookmark_confirm = (LinearLayout) mView.findViewById(R.id.ll_moveBookmark_confirm);
		tv_moveBookmark_number = (TextView) mView.findViewById(R.id.tv_moveBookmark_number);
		tv_moveBookmark_cancel.setOnClickListener(mOnClickListener);
		ll_moveBookmark_confirm.setOnClickListener(mOnClickListener);
	}

	private void initData(MobileBookmarkBean currentFolder, HashSet<MobileBookmarkBean> selectedData) {
		// Fresh lists, adapter and title mean a reused view starts at the given folder with an
		// empty back stack.
		mFolders = new ArrayList<MobileBookmarkBean>();
		mCache = new ArrayList<MobileBookmarkBean>();
		mAdapter = new MyAdapter4Move();
		mCurrentFolder = currentFolder;
		mSelectedData = selectedData;
		tv_titleBar.setText("根目录");
		// The count reflects the selection when the view opens; nothing here updates it later.
		tv_moveBookmark_number.setText(mSelectedData.size()+"");
		initLvData();
		lv_moveBookmark_folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping folder A at the start pushes the starting folder onto mCache,
				// then lists A's child folders that are not selected.
				tv_titleBar.setText(mFolders.get(position).getName());
				mCache.add(mCurrentFolder);
				mCurrentFolder = mFolders.get(position);
				initLvData();
				mAdapter.notifyDataSetChanged();
			}
		});
		lv_moveBookmark_folders.setAdapter(mAdapter);
	}
	
	class MyAdapter4Move extends BaseAdapter{
		@Override
		public int getCount() {
			return mFolders.size();
		}
		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = View.inflate(mContext, R.layout.item_movebookmark_folder, null);
			TextView tv_item_title = (TextView) inflate.findViewById(R.id.tv_item_moveBookmark_title);
			tv_item_title.setText(mFolders.get(position).getName());
			return inflate;
		}
	}
	
	/**
	 * Refills mFolders in place, which the adapter reads, keeping only "folder" children. Selected
	 * beans are dropped, so a selected folder is never offered as a destination.
	 */
	final void initLvData(){
		mFolders.clear();
		for(MobileBookmarkBean bean : mCurrentFolder.getChildren()){
			if(bean.getType().equals("folder") && !mSelectedData.contains(bean)){
				mFolders.add(bean);
			}
		}
	}
	
	public void goBack() {
		if(mCache.size()>0){
			// Pop: take the last pushed folder and remove it from the stack before relisting.
			mCurrentFolder = mCache.get(mCache.size()-1);
			mCache.remove(mCurrentFolder);
			initLvData();
			mAdapter.notifyDataSetChanged();
			// Returning to the starting folder shows its own name, not the fixed title set in
			// initData.
			tv_titleBar.setText(mCurrentFolder.getName());
		}else {
			// Back at the starting folder, back closes the overlay instead of navigating.
			mBookmarkPanel.hideOverlay(mView);
		}
	}
	
	private class MyOnClickListener4Move implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Both return and cancel step up one folder level, and close the overlay only from the
			// starting folder.
			switch (v.getId()) {
				case R.id.ib_return_titleBar:
					goBack();
					break;
				case R.id.tv_moveBookmark_cancel:
					goBack();
					break;
				case R.id.ll_moveBookmark_confirm:
					transfer();
					break;
			}
		}
	}

	/**
	 * Each selected bean is removed from the panel's parent folder and appended to mCurrentFolder.
	 * The clear comes last because the loop iterates mSelectedData itself.
	 */
	private void transfer() {
		for(MobileBookmarkBean bean : mSelectedData){
			mBookmarkPanel.getParentFolder().getChildren().remove(bean);
			mCurrentFolder.getChildren().add(bean);
		}
		mBookmarkPanel.getAdapter().updateEmptyView(mBookmarkPanel.getEmptyView());
		mBookmarkPanel.hideOverlay(mView);
		mSelectedData.clear();
	}
	
	/**
	 * The next getInstance then builds a new object and inflates a new view.
	 */
	public void clearInstance(){
		INSTANCE = null;
	}
	
}
