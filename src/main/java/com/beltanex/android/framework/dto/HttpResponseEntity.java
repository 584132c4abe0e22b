/*
 * Holds one parsed server reply: the success flag, the error code, and the items payload kept as
 * raw JSON text for the caller to parse. It also carries the request parameters that produced the
 * reply.
 */
package com.beltanex.android.framework.dto;

/**
 * 服务器返回结果：{"success":true|false, "code":"错误码", "items":数据}
 * items 无论是JSON数组、对象还是字符串，都以原始JSON文本保存
 */
public class HttpResponseEntity {

	private boolean success;

	private String code;

	private String items;

	private HttpRequestParam requestParam;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getItems() {
		return items;
	}

	public void setItems(String items) {
		this.items = items;
	}

	public HttpRequestParam getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(HttpRequestParam requestParam) {
		this.requestParam = requestParam;
	}
}
