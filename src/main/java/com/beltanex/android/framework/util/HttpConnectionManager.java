/*
 * Posts requests to the server on the calling thread and returns the response body as UTF-8 text.
 * sendHttpRequest turns ordinary parameters into JSON through JsonUtil. HttpEntity values and
 * sendAttachments pass the entity through unchanged. Both routes end in post, which opens the
 * connection, streams the body and reads the reply. Errors give null, except a timeout or a
 * refused connection, which give a small JSON failure reply built by failure from string
 * resources.
 */
package com.beltanex.android.framework.util;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;
import com.beltanex.hhsoft_android_freamwork.R;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP请求（POST），在后台线程中调用；不抛异常，出错时返回null，
 * 超时及服务器拒绝连接时返回带错误码及提示文字(msg)的JSON文本，交由BaseController处理
 */
public class HttpConnectionManager {

	private static final String TAG = HttpConnectionManager.class.getSimpleName();

	private static final String CHARSET = "UTF-8";
	private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

	/**
	 * 发送请求
	 * @param url 地址，不以http开头时加上AppEnvironmentConfig.SERVER_URL
	 * @param params HttpEntity(附件)原样发送；null发送"{}"；其它对象转为JSON发送
	 * @return 响应文本
	 */
	public static String sendHttpRequest(String url, Object params) {
		// Entities such as multipart uploads are written as they are, with their own content type,
		// so they skip JSON conversion.
		if (params instanceof HttpEntity) {
			return post(url, (HttpEntity) params, null, null);
		}
		String json = params == null ? null : JsonUtil.toJSONString(params);
		// A null parameter object is sent as an empty JSON object "{}". So is one that JsonUtil
		// fails to serialize, since JsonUtil returns null in that case.
		if (json == null) {
			json = "{}";
		}
		try {
			return post(url, null, json.getBytes(CHARSET), JSON_CONTENT_TYPE);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 上传附件
	 */
	public static String sendAttachments(String url, MultipartEntity entity) {
		return post(url, entity, null, null);
	}

	private static String post(String url, HttpEntity entity, byte[] body, String contentType) {
		if (url == null) {
			return null;
		}
		// Relative paths get the configured server prefix, e.g. "/sys/common/app/suggest" becomes
		// SERVER_URL + "/sys/common/app/suggest". URLs starting with "https" also start with
		// "http", so they are left alone.
		if (!url.startsWith("http")) {
			url = AppEnvironmentConfig.SERVER_URL + url;
		}
		HttpURLConnection conn = null;
		try {
			MyLog.d(TAG, "POST " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(AppEnvironmentConfig.HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(AppEnvironmentConfig.HTTP_SOKET_READER_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			if (entity != null) {
				Header type = entity.getContentType();
				if (type != null) {
					conn.setRequestProperty("Content-Type", type.getValue());
				}
				long length = entity.getContentLength();
				// A known length that fits in an int uses fixed-length streaming. An unknown
				// length (-1), or one over Integer.MAX_VALUE, falls back to chunked mode, where 0
				// asks for the default chunk size.
				if (length >= 0 && length <= Integer.MAX_VALUE) {
					conn.setFixedLengthStreamingMode((int) length);
				} else {
					conn.setChunkedStreamingMode(0);
				}
			} else {
				conn.setRequestProperty("Content-Type", contentType);
				// body is non-null here because sendHttpRequest passes JSON bytes whenever no
				// entity is given.
				conn.setFixedLengthStreamingMode(body.length);
			}

			OutputStream out = conn.getOutputStream();
			try {
				if (entity != null) {
					entity.writeTo(out);
				} else {
					out.write(body);
				}
				out.flush();
			} finally {
				out.close();
			}

			int status = conn.getResponseCode();
			// Any status outside 200–299 is logged and yields null, and the error body is never
			// read.
			if (status < 200 || status >= 300) {
				MyLog.e(TAG, "服务器返回状态码" + status + "：" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				// The reply is decoded as UTF-8 whatever charset the server declares.
				return new String(buf.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException e) {
			// Callers get JSON here instead of null, so the page can show its msg text.
			MyLog.e(TAG, "连接超时：" + url, e);
			return failure("http_connection_timeout", R.string.toast_connection_timeout);
		} catch (ConnectException e) {
			MyLog.e(TAG, "服务器拒绝连接：" + url, e);
			return failure("http_connection_server_refuse", R.string.toast_server_refuse);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			// The connection is released on every path, including the null and failure returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 超时及服务器拒绝连接时的应答：其它服务器(如一卡通)的应答原样交给页面，页面显示其中的msg
	 */
	private static String failure(String code, int msgId) {
		// LinkedHashMap keeps insertion order, giving e.g.
		// {"success":false,"code":"http_connection_timeout","msg":<localized text>}.
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("success", false);
		result.put("code", code);
		result.put("msg", EveryoneApplication.application.getString(msgId));
		return JsonUtil.toJSONString(result);
	}
}
