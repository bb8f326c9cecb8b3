// Billing stand-in for the Alipay payment SDK, answers unpaid. Not the vendor's code.
// Only a test's own call to setAnswerPaidForTest(true) makes it answer paid.
package com.alipay.standin;

import android.app.Activity;
import android.util.Log;

public class PayService {

	private static volatile boolean answerPaid;

	private final Activity activity;

	public PayService(Activity activity) {
		this.activity = activity;
	}

	/** Blocking, as the payment SDK's call; returns whether the payment was made. */
	public boolean pay(String orderInfo) {
		Log.i("PayService", activity.getClass().getSimpleName() + " pays " + orderInfo + ": " + (answerPaid ? "paid" : "unpaid"));
		return answerPaid;
	}

	public static void setAnswerPaidForTest(boolean paid) {
		answerPaid = paid;
	}
}
