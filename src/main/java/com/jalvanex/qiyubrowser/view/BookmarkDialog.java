/*
 * Builds and shows the browser's bookmark and history dialogs for a caller's Activity, each method
 * creating a fresh AlertDialog and wiring its button listeners. Adding writes through
 * BookmarkSyncManager and, optionally, to the current tab's first page navigation. Deleting and
 * clearing go through a BookmarkHistoryDao kept in a field, then ask the passed adapter to
 * refresh. Some paths read MainActivity.instance or the current tab, so they expect the main
 * activity to exist.
 */
package com.jalvanex.qiyubrowser.view;

import android.app.Activity;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rey.material.widget.CheckBox;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.R;
import com.jalvanex.qiyubrowser.database.BookmarkHistoryDao;
import com.jalvanex.qiyubrowser.manager.BookmarkSyncManager;
import com.jalvanex.qiyubrowser.util.AlertDialogHandler;
import com.jalvanex.qiyubrowser.util.DensityUtil;

import java.lang.reflect.Field;

public class BookmarkDialog {
	/**
	 * Reassigned by each method that needs it; the delete and clear listeners read this field at
	 * click time, so a newer call replaces the DAO that an older open dialog will use.
	 */
	BookmarkHistoryDao dao;


	/**
	 * Shows a button-less dialog with title and URL fields, prefilled only when bookmarkTitle is
	 * non-null, titled add or modify by isAddDialog, then raises the keyboard on the title field
	 * at once.
	 */
	public void showAddOrModifyDialog(final Activity activity, String bookmarkTitle, final String bookmarkUrl,
									  final BaseAdapter adapter, final boolean isAddDialog) {
		dao = new BookmarkHistoryDao(activity);
		View dialogView = View.inflate(activity, R.layout.alertdialog_addormodifybookmark, null);
		final EditText titleEt = ((EditText) dialogView
				.findViewById(R.id.et_dialog_bookmarkTitle));
		final EditText urlEt = ((EditText) dialogView
				.findViewById(R.id.et_dialog_bookmarkUrl));
		if (bookmarkTitle != null) {
			titleEt.setText(bookmarkTitle);
			urlEt.setText(bookmarkUrl);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
		if(isAddDialog){
			alertDialog.setTitle(MainActivity.instance.getString(R.string.dialog_bookmark_addBookmark));
		}else{
			alertDialog.setTitle(MainActivity.instance.getString(R.string.dialog_bookmark_modifyBookmark));
		}
		alertDialog.setCanceledOnTouchOutside(true);

		alertDialog.show();

		DensityUtil.showSoftInput(titleEt, activity);

	}

	/**
	 * Builds the add dialog, where the user picks the bookmark list, the home page navigation, or
	 * both as targets.
	 */
	public void showAddDialog(final MainActivity activity, String bookmarkTitle, final String bookmarkUrl) {
		View dialogView = View.inflate(activity, R.layout.alertdialog_addbookmark, null);
		final EditText titleEt = ((EditText) dialogView
				.findViewById(R.id.et_dialog_bookmarkTitle));
		final EditText urlEt = ((EditText) dialogView
				.findViewById(R.id.et_dialog_bookmarkUrl));

		final RelativeLayout bookmarkRl = (RelativeLayout) dialogView.findViewById(R.id.rl_dialog_addToBookmark);
		final CheckBox bookmarkCb = (CheckBox) dialogView.findViewById(R.id.cb_diaglog_addToBookmark);
		final RelativeLayout customRl = (RelativeLayout) dialogView.findViewById(R.id.rl_dialog_addToCustom);
		final CheckBox customCb= (CheckBox) dialogView.findViewById(R.id.cb_diaglog_addToCustom);

		// Tapping either row flips its checkbox, so the whole row acts as the toggle; any other
		// view id is ignored.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(view.getId() == R.id.rl_dialog_addToBookmark){
					bookmarkCb.setChecked(!bookmarkCb.isChecked());
				}else if(view.getId() == R.id.rl_dialog_addToCustom){
					customCb.setChecked(!customCb.isChecked());
				}

			}
		};
		bookmarkRl.setOnClickListener(listener);
		customRl.setOnClickListener(listener);

		if (bookmarkTitle != null) {
			titleEt.setText(bookmarkTitle);
			urlEt.setText(bookmarkUrl);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle).setView(dialogView).setTitle(activity.getString(R.string.dialog_bookmark_addBookmark)).setPositiveButton("添加",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String bookmarkTitle = titleEt.getText().toString();
						String bookmarkUrl = urlEt.getText().toString();

						// Checks run in order: empty title, then empty URL, then no target ticked;
						// the first failure shows a toast and skips the dismiss below.
						if(TextUtils.isEmpty(bookmarkTitle)){
							Toast.makeText(activity,"名称不能为空！",Toast.LENGTH_SHORT).show();
						}else if(TextUtils.isEmpty(bookmarkUrl)){
							Toast.makeText(activity,"网址不能为空！",Toast.LENGTH_SHORT).show();
						} else if (!bookmarkCb.isChecked() && !customCb.isChecked()){
							Toast.makeText(activity,"请至少选择一个添加位置！",Toast.LENGTH_SHORT).show();
						}else{
							if(bookmarkCb.isChecked()){
								// A duplicate URL returns before the navigation step, so with both
								// boxes ticked and the URL already bookmarked, neither target is
								// written and no success toast shows.
								if(BookmarkSyncManager.getInstance(activity).containsUrl(bookmarkUrl)){
									Toast.makeText(activity,"书签已存在",Toast.LENGTH_SHORT).show();
									return;
								}else{
									BookmarkSyncManager.getInstance(activity).addUrlBookmark(bookmarkTitle, bookmarkUrl, null);
								}
							}
							if(customCb.isChecked()){
								activity.getCurrentTab().getHomeView().getFirstPage().addNavigation(bookmarkTitle,bookmarkUrl);
							}
							Toast.makeText(activity,"添加成功",Toast.LENGTH_SHORT).show();
							// The positive button serves as the view for hiding the keyboard
							// before the dialog closes.
							DensityUtil.hideSoftInput(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE), activity);
							dialog.dismiss();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DensityUtil.hideSoftInput(((AlertDialog)dialog).getButton(DialogInterface.BUTTON_NEGATIVE), activity);
				dialog.dismiss();
			}
		}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		// Swap the dialog controller's handler so that button clicks go through AlertDialogHandler
		try {
			// If any reflective lookup fails, the exception is swallowed and the dialog shows with
			// its stock handler.
			Field mAlert = alertDialog.getClass().getDeclaredField("mAlert");
			mAlert.setAccessible(true);
			Object mAlertController = mAlert.get(alertDialog);
			Field mHandler = mAlertController.getClass().getDeclaredField("mHandler");
			mHandler.setAccessible(true);
			mHandler.set(mAlertController, new AlertDialogHandler(alertDialog));
		} catch (Exception e) {
		}
		alertDialog.show();

		// The keyboard request is queued on the dialog view 200 ms after show(), unlike the
		// add-or-modify dialog, which asks immediately.
		dialogView.postDelayed(new Runnable() {
			@Override
			public void run() {
				DensityUtil.showSoftInput(titleEt, activity);
			}
		}, 200);

	}


	/**
	 * Asks to confirm deleting one bookmark; the title is only shown in the message, and the row
	 * is removed by URL.
	 */
	public void showDeleteDialog(final Activity activity, String bookmarkTitle, final String bookmarkUrl,
								 final BaseAdapter adapter) {
		dao = new BookmarkHistoryDao(activity);

		// A null bookmarkTitle is concatenated into the message as the text null.
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("删除书签")
				.setMessage("要删除书签\"" + bookmarkTitle + "\"吗？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dao.deleteBookmark("bookmark", bookmarkUrl);
						adapter.notifyDataSetChanged();
						Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT)
								.show();
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}



	/**
	 * Confirms wiping all history through the DAO, then refreshes the expandable list adapter; the
	 * negative button has no listener, so it only closes the dialog.
	 */
	public void showClearHistoryDialog(final Activity activity, final BaseExpandableListAdapter adapter) {
		dao = new BookmarkHistoryDao(activity);
		AlertDialog alertDialog = new AlertDialog.Builder(activity,R.style.AppCompatAlertDialogStyle)
				.setTitle("清空历史记录")
				.setMessage("清空全部浏览历史记录？")
				.setPositiveButton("确认清空", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dao.clearHistory();
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

	}
}
