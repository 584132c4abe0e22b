/*
 * Holds one request's id, URL, parameters and two flags. BaseController uses what to match
 * duplicates and route the reply, and uses otherApplication to choose raw-text or JSON handling.
 */
package com.beltanex.android.framework.dto;


import com.beltanex.android.framework.environment.AppEnvironmentConfig;
public class HttpRequestParam {

	// 请求标识
	private int what;

	private String url;
	private Object params;
	private boolean sendAttachment = false;
	private boolean otherApplication = false;

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		// Full http or https URLs are kept as given; anything else is appended to SERVER_URL, so
		// "/login" becomes SERVER_URL + "/login". A null url throws here.
		if (url.startsWith("http://") || url.startsWith("https://")){
			this.url = url;
		}else{
			this.url = AppEnvironmentConfig.SERVER_URL + url;
		}
	}

	public Object getParams() {
		return params;
	}

	public void setParams(Object params) {
		this.params = params;
	}


	public boolean isSendAttachment() {
		return sendAttachment;
	}

	public void setSendAttachment(boolean sendAttachment) {
		this.sendAttachment = sendAttachment;
	}

	public boolean isOtherApplication() {
		return otherApplication;
	}

	public void setOtherApplication(boolean otherApplication) {
		this.otherApplication = otherApplication;
	}
}
