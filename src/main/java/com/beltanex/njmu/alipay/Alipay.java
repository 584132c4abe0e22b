/*
 * Starts a payment through the SDK's PayTask. pay builds a quoted key=value order string and logs
 * it, then calls PayTask.pay on a new thread because that call blocks until the payment flow ends.
 * The raw result string reaches the caller's Handler as a Message with what SDK_PAY_FLAG, in the
 * format that PayResult parses.
 */
package com.beltanex.njmu.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.beltanex.android.framework.log.MyLog;

/**
 * 支付宝支付
 */
public class Alipay {

	private static final String TAG = Alipay.class.getSimpleName();

	/** 支付结果: msg.obj 是支付接口返回的结果串 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * 生成订单后调用支付接口。支付接口会阻塞，所以在子线程里调用，结果以 what 1 发给 handler。
	 *
	 * @param sellerEmail 收款账号
	 * @param outTradeNo 商户订单号
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额
	 * @param notifyUrl 服务器异步通知地址
	 */
	public static void pay(String sellerEmail, String outTradeNo, String subject, String body,
			String price, String notifyUrl, final Activity act, final Handler h) {
		final String orderInfo = getOrderInfo(sellerEmail, outTradeNo, subject, body, price, notifyUrl);
		MyLog.log(TAG, orderInfo);

		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(act);
				String result = payTask.pay(orderInfo);

				// The Message is sent through h, so the result is handled on h's looper thread
				// rather than on this worker thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				h.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息
	 */
	private static String getOrderInfo(String sellerEmail, String outTradeNo, String subject,
			String body, String price, String notifyUrl) {
		// Caller values are inserted as given, each wrapped in double quotes and joined by &,
		// followed by four fixed parameters.
		StringBuilder sb = new StringBuilder();
		sb.append("seller_id=\"").append(sellerEmail).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}
}
