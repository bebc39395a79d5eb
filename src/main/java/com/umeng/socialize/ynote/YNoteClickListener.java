/*
 * Forwards a platform-menu click to its owning YNoteShare, preparing the owner's context and the
 * shared entity first.
 */
package com.umeng.socialize.ynote;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SsoHandler;

class YNoteClickListener implements SocializeListeners.OnSnsPlatformClickListener {
	final YNoteShare owner ;
		
	YNoteClickListener(YNoteShare owner){
		this.owner = owner;
	}
	@Override
	public void onClick(Context context, SocializeEntity entity,
			SocializeListeners.SnsPostListener listener) {
		// The application context and the static entity must be set before postShare, because the
		// install check, loadContent and the report read them.
		owner.context = context.getApplicationContext();
		SsoHandler.entity = entity;
		owner.postShare(owner.platformConfig, entity, listener);
	}
}
