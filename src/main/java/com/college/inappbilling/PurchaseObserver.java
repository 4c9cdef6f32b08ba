package com.college.inappbilling;

import android.app.Activity;
import android.os.Handler;

import com.college.inappbilling.BillingService.RequestPurchase;
import com.college.inappbilling.BillingService.RestoreTransactions;
import com.college.inappbilling.Consts.PurchaseState;
import com.college.inappbilling.Consts.ResponseCode;

/**
 * Receives the billing callbacks of an activity. The ResponseHandler passes each one on
 * through the activity's Handler, so that they all run on its UI thread.
 */
public abstract class PurchaseObserver {
	/**
	 * Must be a Handler on the activity's UI thread. Callbacks run later, after the post method
	 * has returned.
	 */
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		// The activity is not kept.
		mHandler = handler;
	}

	/**
	 * Called with the Market's answer whether billing of the given type
	 * ("subs", or null for in-app items) is supported.
	 */
	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * Called when the state of a purchase changes.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	/**
	 * Called when the Market answers a purchase request.
	 */
	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	/**
	 * Called when the Market answers a restore transactions request.
	 */
	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);

	/**
	 * Package-private, so only classes in this package, such as ResponseHandler, post these
	 * callbacks.
	 */
	void postBillingSupported(final boolean supported, final String type) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final long purchaseTime) {
		mHandler.post(new Runnable() {
			public void run() {
				// Quantity is always 1 and the developer payload is always null.
				onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, null);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
