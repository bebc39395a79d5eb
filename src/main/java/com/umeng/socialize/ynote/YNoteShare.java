/*
 * Shares text and an optional image with the note client by handing it an ACTION_SEND intent. A
 * click on the YNoteClickListener installed by createPlatformConfig leads to postShare. postShare
 * runs shareTo when the client package is installed, otherwise it shows a toast. shareTo loads and
 * validates content from entity, finds the client among the ACTION_SEND handlers, attaches
 * subject, text and image file, starts it and reports the share.
 */
package com.umeng.socialize.ynote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.PlatformConfig;
import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.common.ImageFormats;
import com.umeng.socialize.common.ResourceHelper;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.ImageMedia;
import com.umeng.socialize.media.MusicMedia;
import com.umeng.socialize.media.VideoMedia;
import com.umeng.socialize.sso.SsoHandler;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.DeviceUtils;
import com.umeng.socialize.utils.Logger;
import com.umeng.socialize.utils.StatsReporter;
import com.umeng.socialize.ynote.media.YNoteShareContent;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class YNoteShare extends SsoHandler {
    
	private static final String TAG = YNoteShare.class.getSimpleName();
	private static final String PACKAGE_NAME = "com.youdao.note";

	public YNoteShare(Context context) {
		super(context);
	}

	@Override
	protected PlatformConfig createPlatformConfig() {
		String showWord = ResourceHelper.getString(context, "ynote_showword");
		int snsIconId = ResourceHelper.getResourceId(context, ResourceHelper.ResourceType.DRAWABLE,
				"umeng_socialize_ynote");
		int snsIconGrey = ResourceHelper.getResourceId(context, ResourceHelper.ResourceType.DRAWABLE,
				"umeng_socialize_ynote_gray");

		// The gray icon and the click listener are stored on the platformConfig field as well as
		// returned, so the listener can later pass owner.platformConfig back to postShare.
		platformConfig = new PlatformConfig("ynote", showWord, snsIconId);
		platformConfig.grayIcon = snsIconGrey ;
		platformConfig.clickListener = new YNoteClickListener(this);
		return platformConfig;
	}

	@Override
	public void authorize(Activity context, SocializeListeners.UMAuthListener listener) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void postShare(PlatformConfig config,
			SocializeEntity shareInfo, SocializeListeners.SnsPostListener listener) {
		
		SocializeConfig.setSelectedPlatform(ShareMedia.YNOTE);
		// Registration happens before the install check, so it takes place whether or not shareTo
		// runs.
		socializeConfig.registerListener(listener);
		if (isClientInstalled()) {
			shareTo();
		} else {
            String contextString = ResourceHelper.getString(context, "ynote_no_client");
            Toast.makeText(context, contextString, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
     * 检测是否安装了有道云笔记客户端
     */
	@Override
	public boolean isClientInstalled() {
		return DeviceUtils.isAppInstalled(PACKAGE_NAME, context);
	}

	
	@Override
	public boolean shareTo(){ 
        // Content must be loaded first, because checkContent reads the shareContent and shareMedia
        // that loadContent sets.
        loadContent();
        
        if(!checkContent()) {
            return false ;
        }
        
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// The wildcard type lets the query list every ACTION_SEND handler; the client is then
		// picked out by name.
		intent.setType("*/*");

		final List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		boolean scanResult = false;

		if (!resInfo.isEmpty()) {
			final Iterator<ResolveInfo> it = resInfo.iterator();
			while (it.hasNext()) {
				final ResolveInfo cur = it.next();
				// The first activity whose lowercased package or class name contains the client
				// package wins; if none does, scanResult stays false and the method returns false
				// with no toast and no report.
				if (cur.activityInfo.packageName.toLowerCase().contains(PACKAGE_NAME)
				 || cur.activityInfo.name.toLowerCase().contains(PACKAGE_NAME)) {
					intent.putExtra(Intent.EXTRA_SUBJECT, this.title);
					intent.putExtra(Intent.EXTRA_TEXT, this.shareContent);
					
					String imagePath = getImagePath();
					// getImagePath gives null without image media, and an empty string when the
					// copy could not be made; either way no stream is attached.
					if(!TextUtils.isEmpty(imagePath)) {
						 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
					}
					
					intent.setPackage(cur.activityInfo.packageName);
					scanResult = true;
					break;
				}
			}
			if(scanResult){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
				sendReport(true) ;
				return true;
			}
		} else {
			Logger.error(TAG, "don't scan package name...");
		}
		return false;
	}

	/**
	 * 判断扩展名是否是已知的
	 * @param imagePath
	 * @return
	 */
	private boolean isKnownExtension(String imagePath) {
		// The extension is everything after the first dot, so 'photo.jpg' yields 'jpg'; no dot, or
		// a dot at the start or end, returns false.
		int indexOf = imagePath.indexOf(".");
		if(indexOf > 0 && indexOf < imagePath.length() -1 ){
			String extension = imagePath.substring(indexOf + 1);
			for(String ext : ImageFormats.KNOWN_EXTENSIONS) {
				if(extension.equals(ext)) {
					return true ;
				}
			}
		}
		return false;
	}

	/**
	 * 获取要分享图片的本地路径，扩展名未知时先缓存一份带扩展名的副本；没有图片时返回null
	 * @return
	 */
	private String getImagePath() {
		if(shareMedia == null || !(shareMedia instanceof ImageMedia)) {
			return null ;
		}
		
		ImageMedia image = (ImageMedia) shareMedia ;
		if(!image.isCached()) {
			image.cache() ;
		}
		
		String imagePath = image.getImagePath() ;
		// When the path has no recognised extension, the format is detected from the image bytes
		// and a copy is saved under a name ending in that suffix; the copy's path is returned
		// instead.
		if(!isKnownExtension(imagePath)) {
			String suffix = ImageFormats.detectFormat(image.toByteArray()) ;
			imagePath = cacheImage(imagePath,suffix) ;
		}
		return imagePath;
	}
    
    /**
     * 检测有道云笔记分享的内容是否合法
     * 
     * @return
     */
    private boolean checkContent() {
        // Empty text is accepted when any media is present, and media is accepted unless it is
        // music or video; each rejection shows its own toast and returns false.
        if (TextUtils.isEmpty(shareContent) && shareMedia == null) {
        	String contentString = ResourceHelper.getString(context, "ynote_no_content");
            Toast.makeText(context, contentString, Toast.LENGTH_SHORT).show();
        }else if (shareMedia instanceof MusicMedia || shareMedia instanceof VideoMedia) {
        	String contentString = ResourceHelper.getString(context, "ynote_content");
            Toast.makeText(context, contentString, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        
        return false;
    }
    
    /**
     * 加载分享的内容
     */
    private void loadContent() {
        shareContent = entity.getShareContent();
        shareMedia = entity.getMediaObject();
        
        // A YNoteShareContent wrapper replaces text and media with its own and supplies the title;
        // otherwise title keeps whatever setTitle or an earlier share left.
        if (shareMedia instanceof YNoteShareContent) {
        	YNoteShareContent content = (YNoteShareContent) shareMedia ;
            shareContent = content.getText();
            shareMedia = content.getMedia();
            title = content.getTitle();
        }
    }
	
	@Override
	protected void sendReport(boolean isCallback) {
		// isCallback is ignored; the report is labelled with ShareMedia.YNOTE's string form.
		StatsReporter.reportShare(context, entity.descriptor,
				shareContent, shareMedia, ShareMedia.YNOTE.toString());
	}
	
	@Override
    public int getRequestCode() {
        return 10099;
    }
	
    public void setTitle(String title) { 
        this.title = title;
    }
	
	/**
	 * 将图片缓存到本地
	 */
	private String cacheImage(String path,String suffix) {
        Bitmap bitmap = BitmapUtils.loadBitmap(path);
        String copyPath ="";
        // A bitmap that cannot be loaded yields an empty path, which shareTo treats as no image.
        if (bitmap == null) {
            Logger.debug("", "分享到有道云的图片不存在");
           return "" ;
        }else {
            // For path '/x/img' and suffix 'png', the copy's location comes from
            // getCachePath('/x/img.png').
            copyPath = BitmapUtils.getCachePath(path+"."+suffix);
        }
        
        BitmapUtils.saveBitmap(copyPath, bitmap);
        bitmap.recycle();
        
        return copyPath ;
    }
}
