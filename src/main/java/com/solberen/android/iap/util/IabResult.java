/*
 * Pairs a billing response code with a message that gets " (response: N)" appended, so code 3
 * reads "... (response: 3)"; only IabHelper's OK code counts as success.
 */
package com.solberen.android.iap.util;

/**
 * 应用内结算操作的结果: 响应码和说明
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
