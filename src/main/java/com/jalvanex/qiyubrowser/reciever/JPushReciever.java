/*
 * Handles push broadcasts. When a notification arrives, it parses the JSON extra and saves its url
 * under "jpushUrl". When the user opens a notification, it reads that saved value back and
 * launches MainActivity to view it. The opened case therefore shows whatever URL the most recent
 * received notification stored.
 */
package com.jalvanex.qiyubrowser.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.jalvanex.qiyubrowser.MainActivity;
import com.jalvanex.qiyubrowser.core.SearchPanel;
import com.jalvanex.qiyubrowser.entity.JPushBean;
import com.jalvanex.qiyubrowser.util.DensityUtil;
import com.jalvanex.qiyubrowser.util.Logger;
import com.jalvanex.qiyubrowser.util.PrefsStore;

public class JPushReciever extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Logger.e("TAG", "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.e("TAG", "收到了通知");
            //处理这个bean
            String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Gson gson = new Gson();
            // Gson returns null for a null or empty extra, which the check below allows for.
            JPushBean jPushBean = gson.fromJson(result, JPushBean.class);
            // A notification with no extra or no url in it leaves the stored URL as it is.
            if (jPushBean != null && jPushBean.getUrl() != null)
                PrefsStore.putPref(context,"jpushUrl",jPushBean.getUrl());
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.e("TAG", "用户点击打开了通知");
            Intent i = new Intent(context, MainActivity.class).setAction(Intent.ACTION_VIEW);  //自定义打开的界面
            // If nothing was ever stored, the empty default goes through the checks below.
            String url= (String) PrefsStore.getPref(context,"jpushUrl","");
            if(DensityUtil.isUrl(url)){
                if(!DensityUtil.hasScheme(url)){
                    url="http://"+url;
                }
            }else{
                // Text that is not a URL is turned into a search URL.
                url=SearchPanel.searchUrlFor(url);
            }
            i.setData(Uri.parse(url));
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
