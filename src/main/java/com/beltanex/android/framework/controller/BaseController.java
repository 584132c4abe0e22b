/*
 * Runs HTTP requests for a controller on its own background HandlerThread and posts each outcome
 * to a UI-side Handler. Callers call init, then post a message whose what is the request id and
 * whose obj is an HttpRequestParam. BackgroundHandler makes the call on that thread, wraps the
 * result in an HttpResponseEntity and passes it to the subclass's handleMessage. It then picks a
 * target handler and message id from the result. The static fields mUiHandler, multipointHandler
 * and handlerWhat are shared by every controller instance and are changed under sLock.
 */
package com.beltanex.android.framework.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.beltanex.android.framework.constant.NumberConstant;
import com.beltanex.android.framework.dto.HttpRequestParam;
import com.beltanex.android.framework.dto.HttpResponseEntity;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.android.framework.util.HttpConnectionManager;
import com.beltanex.android.framework.util.JsonUtil;
import com.beltanex.android.framework.util.StringUtil;

import java.util.Map;

public abstract class BaseController{
	
	private static final String TAG = MyLog.createTag(BaseController.class.getSimpleName());
	private  static final String THREAD_NAME = "beltanex.android.handlerThread";
	/**
	 * Default reply target, used when no handler is registered for the request id in
	 * multipointHandler.
	 */
	protected static Handler mUiHandler;//mBackgroundHandler事件结束后，消息就发送至UI界面
	protected HandlerThread mThread;
	protected BackgroundHandler mBackgroundHandler;
	protected Context mContext;
    /**
     * Reply handlers keyed by request id; BackgroundHandler removes an entry when it routes a
     * reply for that id, so each registration serves one reply.
     */
    protected static SparseArray<Handler>   multipointHandler =  new  SparseArray<Handler>();
    /**
     * Request ids accepted by sendRequestNC and not yet finished; key and value are both the id,
     * and BackgroundHandler removes the id once it has processed the message.
     */
    protected static SparseArray<Integer>   handlerWhat =  new  SparseArray<Integer>();
	/**  
     * sLock锁    
     */
    protected static final Object sLock = new Object();


	/**
	 * 设置UI主线程的handler
	 * @param handler handler
	 */
	public static void setUIHandler(Handler handler) {
		synchronized (sLock) {
			mUiHandler = handler;
		}
	}
	
	/**
	 * Overrides mUiHandler for the next reply whose request id is HttpRequestWhat only.
	 */
	public static void setUIHandler(Integer HttpRequestWhat, Handler handler) {
		synchronized (sLock) {
			multipointHandler.put(HttpRequestWhat, handler);
		}
	}
	
	/**
	 * 初始化
	 * @param context  应用上下文context
	 */
	public void init(Context context) {
		mContext = context;
		// Messages for mBackgroundHandler run one at a time, in order, on this thread, so requests
		// from one controller never overlap.
		mThread = new HandlerThread(THREAD_NAME, 10);
		mThread.start();
		mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
	}
	
	
	public Context getContext() {
		return mContext;
	}
/**
 * 发送数据刷新请求
 * @param param
 */
	public void sendRequestShort(HttpRequestParam param)   {
		// The param's what becomes the message id, so duplicate checks and reply routing both use
		// it.
		sendRequestNC(param.getWhat(), 0, 0, param);
	}
	/**
	 * Takes the same path as sendRequestShort; the sendAttachment flag is not read here.
	 */
	public void sendFileRequest(HttpRequestParam param)   {
		sendRequestNC(param.getWhat(), 0, 0, param);
	}
	
	private  void sendRequestNC(final int reqid,final int arg1,final int arg2,final Object obj){ 
		// Check and put happen under one lock, so two threads can't both pass the test for the
		// same id. The id stays marked until BackgroundHandler clears it, so a second request with
		// the same id is dropped while the first is queued or still running.
		synchronized (sLock) {
			if(handlerWhat.get(reqid) == null){
				handlerWhat.put(reqid, reqid);
				if (mBackgroundHandler != null) {  
					mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(reqid, arg1, arg2, obj));
				}
			}
		}
	}
	
	/**
	 * 为保证只有一次调用同一个接口，如果调用后后台还没返回则不会在发第二次数据刷新请求
	 * @param reqid 请求id或自定义id，交叉处理回调使用
	 * @param arg1 请求传递soket状态码
	 * @param arg2 请求传递soket状态码
	 * @param obj 请求携带对象
	 */
	public  void sendRequest(int reqid, int arg1, int arg2, Object obj) {
		MyLog.d(TAG, "sendRequest");
		// Only messages still waiting in the queue count as duplicates; once BackgroundHandler has
		// taken the message, the same id is queued again. mBackgroundHandler is used without a
		// null check, so init must run first.
		if(!mBackgroundHandler.hasMessages(reqid)){
			mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(reqid, arg1,
				arg2, obj));
		}
	}

	public  void sendRequest(int reqid, Object obj) {
		sendRequest(reqid, 0, 0, obj);
	}
	
	public  void sendRequest(int reqid) {
		sendRequest(reqid, 0, 0, null);
	}
	
	public  void sendRequest(int reqid, int arg1) {
		sendRequest(reqid, arg1, 0, null);
	}
	
	/**
	 * This overload and sendRequestNC(int) send a null obj. BackgroundHandler then makes no HTTP
	 * call and sends no reply; it only clears the id.
	 */
	public   void sendRequestNC(final int reqid, final int arg1) {
		sendRequestNC(reqid, arg1, 0, null);
	}

	public  void sendRequestNC(int reqid, Object obj) {
		sendRequestNC(reqid, 0, 0, obj);
	}
	
	public  void sendRequestNC(int reqid) {
		sendRequestNC(reqid, 0, 0, null);
	}
	

	
	/**
	 * 发送消息至主线程UI
	 */
	public  void sendMessageToUI(int msgid, int arg1, int arg2, Object obj) {
		// Goes only to mUiHandler, never to handlers in multipointHandler; the message is dropped
		// when no UI handler is set.
		if (mUiHandler != null) {
			mUiHandler.sendMessage(mUiHandler.obtainMessage(msgid, arg1, arg2,
					obj));
		}
	}
	
	class BackgroundHandler extends Handler {

		BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		@SuppressLint("HandlerLeak") 
		public void handleMessage(Message msg) {
			/**
			 * 获取请求参数
			 */
			HttpRequestParam reqParam = (HttpRequestParam) msg.obj;
			// obj must be an HttpRequestParam or null, or the cast above throws. A null param ends
			// the message with only the id cleared, so a later sendRequestNC with that id is
			// accepted.
			if (reqParam == null) {
				synchronized (sLock) {
					handlerWhat.remove(msg.what);
				}
				return;
			}
			HttpResponseEntity result;
			/**
			 * 交由服务器处理请求
			 */
			if (reqParam.isOtherApplication()) {
				// Raw-text path: the body is stored as-is and not parsed as JSON.
				result = requestOtherHttpServer(reqParam);
			} else {
                result = requestHttpServerString(reqParam);
			}
			// Both request helpers return null for an empty body, so an empty entity takes its
			// place and the steps below always have an entity to route.
			if (result == null) {
				result = new HttpResponseEntity();
			}
			result.setRequestParam(reqParam);
			// The subclass's handleMessage receives the response entity in msg.obj, not the
			// request.
			msg.obj = result;
			/**
			 * 交由子类实现请求后的处理逻辑，一般为后台进行一些耗时操作，如读取数据库
			 */
			boolean returnUI = BaseController.this.handleMessage(msg);
			// A handler registered for this id wins over mUiHandler and is removed here. The id is
			// cleared in the same lock before any reply is posted, so a receiver can at once
			// resend a request with that id.
			Handler handleMenbe = mUiHandler;
			synchronized (sLock) {
				if( multipointHandler.get(reqParam.getWhat()) != null){
					handleMenbe = multipointHandler.get(reqParam.getWhat());
					multipointHandler.remove(reqParam.getWhat());
				}
				handlerWhat.remove(reqParam.getWhat());
			}
			// With no target handler the result is dropped after the subclass has handled it.
			if (handleMenbe != null) {
				// Order of the checks: success with a true result from the subclass sends the
				// original what and the entity. A timeout or refusal code sends its NumberConstant
				// id with the original what in arg2. Anything else sends -404 with the code string
				// as obj. For example, a successful result whose subclass returned false, and
				// whose code matches neither string, reaches the receiver as what -404 with arg2
				// set to the original id.
				if (result != null && result.isSuccess() && (returnUI)) {
					// 如果连接服务器成功,并且处理result对象成功,则返回消息到UI线程
					handleMenbe.sendMessage(handleMenbe.obtainMessage(msg.what,
							0, 0, msg.obj));
				} else if ((result != null ) && ("http_connection_timeout".equals(result.getCode()))) {
					// 如果网络连接超时
					handleMenbe.sendMessage(handleMenbe.obtainMessage(
							NumberConstant.HTTP_CONNECTION_TIMEOUT, 0, msg.what,
							msg.obj));
				} else if ((result != null )&& ("http_connection_server_refuse".equals(result.getCode()))) {
					// 如果服务器拒绝连接
					handleMenbe.sendMessage(handleMenbe.obtainMessage(
							NumberConstant.HTTP_CONNECTION_SERVER_REFUSE_CODE, 0, msg.what,
							msg.obj));
				} else {
					// 返回错误提示未知错误
					handleMenbe.sendMessage(handleMenbe.obtainMessage(
							-404, 0, msg.what,
							result.getCode()));
				}
			}
		}

	}
	
	/**
	 * 实现子类所需的消息处理，即需要后台处理的任务，如数据库操作
	 * @param msg  消息体
	 */
	public abstract boolean handleMessage(Message msg);
	
	/**
	 * service总请求，该请求为json数据
	 * @param reqParam
	 * @return
	 */
	private HttpResponseEntity requestHttpServerString(HttpRequestParam reqParam) {
		HttpResponseEntity responseEntity = null;

		// Sends the URL and params, then parses a non-empty body as JSON into an
		// HttpResponseEntity.
		String result = HttpConnectionManager.sendHttpRequest(reqParam.getUrl(),
				reqParam.getParams());
		if (StringUtil.notEmpty(result)) {
			responseEntity = JsonUtil.parseObject(result, HttpResponseEntity.class);
		}
		if (responseEntity != null) {
			responseEntity.setRequestParam(reqParam);
		}
		return responseEntity;
	}

	/**
	 * params must hold a Map, or the cast below throws. Any non-empty body counts as success and
	 * goes unparsed into items.
	 */
	@SuppressWarnings("unchecked")
	private HttpResponseEntity requestOtherHttpServer(HttpRequestParam reqParam) {
		HttpResponseEntity responseEntity = null;
		Map<String, String> params = (Map<String, String>) reqParam.getParams();
		String result = null;

		result = HttpConnectionManager.sendHttpRequest(reqParam.getUrl(), params);
		if (StringUtil.notEmpty(result)) {
			responseEntity = new HttpResponseEntity();
			responseEntity.setSuccess(true);
			responseEntity.setItems(result);
		}

		if (responseEntity != null) {
			responseEntity.setRequestParam(reqParam);
		}
		return responseEntity;
	}

}
