/*
 * Stand-in for the Alipay mobile payment SDK's com.alipay.sdk.app.PayTask (a billing service that
 * no package registry serves). It holds only what the app's wrapper com.beltanex.njmu.alipay.Alipay
 * calls: the constructor and pay(String). It contacts nobody, checks no key and signs nothing.
 * Like a payer who closes the cashier, it answers "unpaid, user cancelled" (resultStatus 6001),
 * unless a test's own call to setResultStatus chose another status, e.g. "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the resultStatus that the next pay calls answer ("9000" paid, "8000" being
	 * confirmed, "6001" cancelled...).
	 */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Answers in the SDK's format: resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		String status = resultStatus;
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		if ("8000".equals(status)) {
			return "resultStatus={8000};memo={正在处理中};result={}";
		}
		if ("6001".equals(status)) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
