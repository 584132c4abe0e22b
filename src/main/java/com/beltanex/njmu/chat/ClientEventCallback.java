/*
 * Generic Socket.IO event handler that only logs the received argument array as JSON text and
 * ignores the acknowledge.
 */
package com.beltanex.njmu.chat;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.beltanex.android.framework.log.MyLog;

import org.json.JSONArray;

public class ClientEventCallback implements EventCallback {

	@Override
	public void onEvent(JSONArray argument, Acknowledge acknowledge) {
		MyLog.log(argument.toString());
	}

}
