/*
 * Parses a raw payment result into its resultStatus and result values. memo and any other key are
 * ignored, and a null or empty input leaves both fields null.
 */
package com.beltanex.njmu.alipay;

import android.text.TextUtils;

/**
 * 支付结果，格式: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split("\\};");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = gatValue(resultParam, "result");
			}
		}
	}

	/**
	 * 取 key={value} 里的 value；最后一项还带着结尾的 }
	 */
	private String gatValue(String content, String key) {
		// Splitting on "};" strips the closing brace from every item except the last, so only that
		// one still ends in "}". Example: "resultStatus={a};memo={};result={b}" gives
		// "resultStatus={a", which yields "a", and "result={b}", which yields "b".
		String prefix = key + "={";
		int end = content.endsWith("}") ? content.length() - 1 : content.length();
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
