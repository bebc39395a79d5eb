/*
 * Shows the image-save failure toast with the task's context when ImageSaveTask sends message 0;
 * other message codes are ignored.
 */
package com.jalvanex.qiyubrowser.capture;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ImageSaveHandler extends Handler{
	final ImageSaveTask task;
	
	ImageSaveHandler(ImageSaveTask task){
		this.task = task;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what==0)
			Toast.makeText(task.context, "图片保存失败！", Toast.LENGTH_SHORT).show();
	}
}
