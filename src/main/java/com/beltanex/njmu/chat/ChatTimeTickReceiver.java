/*
 * On each broadcast it receives, binds the signed-in user to the IM server again. When both the
 * account and the user name are present, it re-sends the binding over ChatService's shared client
 * if that client is connected, and otherwise hands off to ClientEmit.bind. When either is missing,
 * it only logs.
 */
package com.beltanex.njmu.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.koushikdutta.async.http.socketio.SocketIOClient;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.model.AppModel;

public class ChatTimeTickReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.log("--------------------------------------------收到了来自TimeTick的广播---->"+intent.getAction());
		String acc = AppModel.getSelfAcc();
		String name = AppModel.getCurrUserName();
		if(StringUtil.notEmpty(acc) && StringUtil.notEmpty(name)) {
			MyLog.log("--------------------------------------------通过TimeTick广播绑定IM服务：---->"+acc+":"+name);
			SocketIOClient client = ChatService.getClient();
			if(client != null && client.isConnected()) {
				ClientEmit.bindUser2IMServer(AppModel.getSelfAcc(),AppModel.getCurrUserName());
			} else {
				ClientEmit.bind(acc, name);
			}
		}
		else
			MyLog.log("--------------------------------------------通过TimeTick广播绑定IM服务时用户未登录结束本次绑定：---->");
	}

}
