/*
 * Turns a response received through e into a share result for the Umeng listeners. Only a response
 * whose a() is 1 is handled. Its code is mapped to a result, and the SnsPostListener listeners are
 * notified with the selected platform and the static SsoHandler.entity. A successful share is also
 * reported to statistics, using the text and media kept on the owning YixinPlatform.
 */
package com.umeng.socialize.yixin;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SsoHandler;
import com.umeng.socialize.utils.Logger;
import com.umeng.socialize.utils.StatsReporter;

import im.yixin.sdk.api.a_2;
import im.yixin.sdk.api.b_2;
import im.yixin.sdk.api.e;
import im.yixin.sdk.api.f;

/**
 * 处理易信回调
 */
class YixinRespHandler implements e{
	/**
	 * Owner whose toCircle flag, context, text and media feed the statistics report.
	 */
	final YixinPlatform platform;
	
	YixinRespHandler(YixinPlatform platform){
		this.platform = platform;
	}

	@Override
	public void a(a_2 req) {
		Logger.info("", "### 易信请求");
	}

	@Override
	public void a(b_2 resp) {
		switch (resp.a()) {
			case 1:
				f.b_2 shareResp = (f.b_2) resp;
				int result = 0;
                ShareMedia media = SocializeConfig.getSelectedPlatform();
				// 0 becomes 200, the success value checked below; -1 to -4 pass through unchanged,
				// and any other code leaves result at 0, so listeners are still notified, with 0.
				switch (shareResp.a) {
					case 0:
						result = 200;
						Logger.info("UMYXHandler", "### 易信分享成功.");
						break;
					case -2:
                        result = -2;
                        Logger.info("UMYXHandler", "### 易信分享取消");
						break;
					case -1:
						result = -1;
						break;
					case -3:
						result = -3;
						break;
					case -4:
                        result = -4;
                        Logger.info("UMYXHandler", "### 易信发送被拒绝");
						break;
					default:
						Logger.info("UMYXHandler", "### 微信发送 -- 未知错误.");
						break;
				}
				
				Logger.info("UMYXHandler", "### yixin done : " + result);
				SocializeConfig.getInstance().notifyListeners(SocializeListeners.SnsPostListener.class, media, result, SsoHandler.entity);
				if(result == 200){
				    String prefix = "yxsession";
				    // The prefix separates circle shares from session shares in the report.
				    if(platform.toCircle){
				        prefix = "yxtimeline";
				    }
				    StatsReporter.reportShare(platform.context, SsoHandler.entity.descriptor, platform.shareText, platform.shareMediaObject, prefix);
				}
				break;

			default:
				break;
		}
	}
}
