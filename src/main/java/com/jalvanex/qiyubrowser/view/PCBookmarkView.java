/*
 * Shows desktop bookmarks, read from a per-user JSON file, as a browsable overlay list. getView
 * inflates the layout once. initData then reloads the file each time, falls back to an empty root
 * on any failure, and starts a background download through BookmarkSyncManager. Folder rows
 * descend into the folder; other rows open their URL, or a search for non-URL text, in the main
 * activity's current tab and then finish the activity. mCurrentFolder is null while the bookmark
 * bar root is shown, and goBack relies on that to decide between climbing up and hiding the
 * overlay.
 */
package com.jalvanex.qiyubrowser.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.BookmarkHistoryActivity;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.bookmark.BookmarkHistoryPanel;
import com.jalvanex.qiyubrowser.capture.AccountManager;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.entity.PCBookmarkBean;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.FileDirUtils;
import com.jalvanex.qiyubrowser.util.PrefsStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PCBookmarkView {

	/**
	 * Shared instance; it is cleared when a bookmark is opened and by clearInstance.
	 */
	static volatile PCBookmarkView INSTANCE = null;
	BookmarkHistoryActivity mActivity;
	private BookmarkHistoryPanel mBookmarkPanel;
	private View mView;
	TextView tv_titleBar;
	private ListView lv_pcBookmark;
	private LinearLayout ll_pcBookmark_empty;

	/**
	 * Root of the tree; its name is always replaced with the fixed title.
	 */
	private PCBookmarkBean.RootsEntity.BookmarkBarEntity mBookmarkBar;
	/**
	 * List the adapter shows; it is reassigned to the current folder's children on each
	 * navigation.
	 */
	List<PCBookmarkBean.RootsEntity.BookmarkBarEntity.ChildrenEntity> mData;
	/**
	 * Back stack of folders. The root is never pushed, because mCurrentFolder is null while it is
	 * shown.
	 */
	List<PCBookmarkBean.RootsEntity.BookmarkBarEntity.ChildrenEntity> mCache;
	PCBookmarkBean.RootsEntity.BookmarkBarEntity.ChildrenEntity mCurrentFolder;
	MyAdapter4PC mAdapter;

	public static PCBookmarkView getInstance(BookmarkHistoryActivity activity, BookmarkHistoryPanel bookmarkPanel) {
		if (INSTANCE == null) {
			synchronized (AccountManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new PCBookmarkView(activity, bookmarkPanel);
				}
			}
		}
		return INSTANCE;
	}

	private PCBookmarkView(BookmarkHistoryActivity activity, BookmarkHistoryPanel bookmarkPanel) {
		mActivity = activity;
		mBookmarkPanel = bookmarkPanel;
	}

	/**
	 * One-time setup. The adapter is created here but attached in initData.
	 */
	private void initViews() {
		mView = View.inflate(mActivity, R.layout.view_pc_bookmark, null);

		View titleBar = mView.findViewById(R.id.titleBar_pcBookmark);
		View ib_return = titleBar.findViewById(R.id.ib_return_titleBar);
		ib_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tv_titleBar = (TextView) titleBar.findViewById(R.id.tv_title_titleBar);
		tv_titleBar.setText("电脑端书签");

		ll_pcBookmark_empty = (LinearLayout) mView.findViewById(R.id.ll_pcBookmark_empty);
		lv_pcBookmark = (ListView) mView.findViewById(R.id.lv_pcBookmark);
		mAdapter = new MyAdapter4PC();
		lv_pcBookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mData.get(position).getType().equals("folder")) {
					tv_titleBar.setText(mData.get(position).getName());
					// At the root, nothing is pushed; goBack later finds the root through its null
					// check.
					if (mCurrentFolder != null) {
						mCache.add(mCurrentFolder);
					}
					mCurrentFolder = mData.get(position);
					changeLVData();
					mAdapter.notifyDataSetChanged();
				} else {
					String url = mData.get(position).getUrl();
					if (DensityUtil.isUrl(url)) {
						if (!DensityUtil.hasScheme(url)) {
							url = "http://" + url;
						}
					} else {
						url = SearchPanel.searchUrlFor(url);
					}
					MainActivity.instance.getCurrentTab().getHomeView().openUrl(url);
					mActivity.finish();
					// Dropping the instance makes the next getInstance build a new view bound to
					// the new activity.
					INSTANCE = null;
				}
			}
		});
	}

	/**
	 * Runs on every getView, so the list reflects the file on disk at each opening.
	 */
	private void initData() {
		mCache = new ArrayList<PCBookmarkBean.RootsEntity.BookmarkBarEntity.ChildrenEntity>();
		try {
			// The storage path is joined directly to the user ID, so it must already end with a
			// separator.
			File json = new File(FileDirUtils.getStoragePath(mActivity) + AccountManager.getInstance().getUserInfo().getUserID() + File.separator + "pc_bm.json");
			InputStream fileInputStream = new FileInputStream(json);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
			StringBuilder stringBuilder = new StringBuilder();
			// Reads the whole file. Line breaks are dropped, which does not change how the JSON
			// parses.
			String line = bufferedReader.readLine();
			while (line != null) {
				stringBuilder.append(line);
				line = bufferedReader.readLine();
			}
			String string = stringBuilder.toString();
			// An empty file takes the same fallback path as a missing or unreadable one.
			if(TextUtils.isEmpty(string)) { throw new Exception("json is empty"); }
			PCBookmarkBean pcBookmarkBean = new Gson().fromJson(string, PCBookmarkBean.class);
			mBookmarkBar = pcBookmarkBean.getRoots().getBookmark_bar();
			mBookmarkBar.setName("电脑端书签");
			mData = mBookmarkBar.getChildren();
			fileInputStream.close();
			bufferedReader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here yields an empty root of type "folder" with a non-null child list.
			// Examples are a missing file, empty text, bad JSON, or a null root in the parsed
			// object. This lets the adapter, goBack and the empty check work unchanged.
			mBookmarkBar = new PCBookmarkBean.RootsEntity.BookmarkBarEntity();
			mBookmarkBar.setChildren(new ArrayList<PCBookmarkBean.RootsEntity.BookmarkBarEntity.ChildrenEntity>());
			mBookmarkBar.setName("电脑端书签");
			mBookmarkBar.setType("folder");
			mData = mBookmarkBar.getChildren();
			// Only a missing file resets the stored "pcBookmarkTimestamp" to 0.
			if(e instanceof FileNotFoundException){
				PrefsStore.putPref(mActivity, "pcBookmarkTimestamp", 0L);
			}
		}
		lv_pcBookmark.setAdapter(mAdapter);

		// The download runs off the UI thread on each opening. Nothing in this method refreshes
		// the list when it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The flag check and set are not atomic; an exception clears the flag too, so
					// later syncs still run.
					if (!BookmarkSyncManager.isSyncing) {
						BookmarkSyncManager.isSyncing = true;
						BookmarkSyncManager.getInstance(mActivity).downloadPcBookmarks();
						BookmarkSyncManager.isSyncing = false;
					}
				} catch (Exception e) {
					BookmarkSyncManager.isSyncing = false;
				}
			}
		}).start();

		// The placeholder depends only on the root's children. Nothing changes it when navigating
		// into folders.
		if (mData.size() == 0) {
			ll_pcBookmark_empty.setVisibility(View.VISIBLE);
		} else {
			ll_pcBookmark_empty.setVisibility(View.GONE);
		}
	}

	/**
	 * There are three cases. In a nested folder, it pops the stack. In a top-level folder with an
	 * empty stack, it returns to the root and sets mCurrentFolder to null. At the root, it hides
	 * the overlay.
	 */
	public void goBack() {
		if (mCurrentFolder != null) {
			if (mCache.size() > 0) {
				mCurrentFolder = mCache.get(mCache.size() - 1);
				mCache.remove(mCurrentFolder);
				mData = mCurrentFolder.getChildren();
				tv_titleBar.setText(mCurrentFolder.getName());
			} else {
				mCurrentFolder = null;
				mData = mBookmarkBar.getChildren();
				tv_titleBar.setText(mBookmarkBar.getName());
			}
			mAdapter.notifyDataSetChanged();
		} else {
			mBookmarkPanel.hideOverlay(mView);
		}
	}

	/**
	 * Only swaps the list reference, so callers must call notifyDataSetChanged afterwards.
	 */
	final void changeLVData() {
		mData = mCurrentFolder.getChildren();
	}

	public View getView() {
		if (mView == null) {
			initViews();
		}
		initData();
		// Resets the title to the root name after initData has reloaded the data.
		tv_titleBar.setText(mBookmarkBar.getName());
		return mView;
	}

	/**
	 * Every method reads mData when called. Reassigning mData and then notifying the adapter is
	 * therefore enough to switch folders.
	 */
	class MyAdapter4PC extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = View.inflate(mActivity, R.layout.item_bookmark, null);
			ImageView iv_item_bookmark_icon1 = (ImageView) inflate.findViewById(R.id.iv_item_bookmark_icon1);
			ImageView iv_item_bookmark_icon2 = (ImageView) inflate.findViewById(R.id.iv_item_bookmark_icon2);
			TextView tv_item_bookmark_title = (TextView) inflate.findViewById(R.id.tv_item_bookmark_title);
			// Folder rows show the second icon, other rows the first. INVISIBLE keeps each icon's
			// space so titles stay aligned.
			if (mData.get(position).getType().equals("folder")) {
				iv_item_bookmark_icon1.setVisibility(View.INVISIBLE);
				iv_item_bookmark_icon2.setVisibility(View.VISIBLE);
			} else {
				iv_item_bookmark_icon1.setVisibility(View.VISIBLE);
				iv_item_bookmark_icon2.setVisibility(View.INVISIBLE);
			}
			tv_item_bookmark_title.setText(mData.get(position).getName());
			return inflate;
		}
	}

	/**
	 * The next getInstance will construct a new view for a possibly different activity.
	 */
	public void clearInstance() {
		INSTANCE = null;
	}

}
