/*
 * Builds and caches a confirmation dialog for quitting the browser, whose positive button finishes
 * the activity.
 */
package com.jalvanex.qiyubrowser.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalvanex.qiyubrowser.MainActivity;

public class ExitDialog {
	/**
	 * The cached dialog keeps the activity from its first build, so setDialogNull makes the next
	 * call build a new one.
	 */
	private static AlertDialog dialog;
	public static AlertDialog getExitDialog(final MainActivity activity){
		if(dialog == null) {
			dialog = new AlertDialog.Builder(activity)
					.setTitle("退出")
					.setMessage("确认退出旗鱼浏览器吗？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									activity.finish();
								}
							})
					.setNegativeButton("取消", null)
					.create();
			dialog.setCanceledOnTouchOutside(true);
		}
		return dialog;
	}

	public static void setDialogNull(){
		dialog = null;
	}
}
