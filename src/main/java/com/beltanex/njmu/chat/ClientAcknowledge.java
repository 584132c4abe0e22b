/*
 * Socket.io acknowledgement that only writes the argument array returned by the server to the log.
 */
package com.beltanex.njmu.chat;

import com.koushikdutta.async.http.socketio.Acknowledge;
import com.beltanex.android.framework.log.MyLog;

import org.json.JSONArray;

public class ClientAcknowledge implements Acknowledge {

    @Override
    public void acknowledge(JSONArray arguments) {
    	MyLog.log(arguments.toString());
    }

}
