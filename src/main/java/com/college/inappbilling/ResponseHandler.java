package com.college.inappbilling;

import com.college.inappbilling.BillingService.RequestPurchase;
import com.college.inappbilling.BillingService.RestoreTransactions;
import com.college.inappbilling.Consts.PurchaseState;
import com.college.inappbilling.Consts.ResponseCode;

/**
 * Hands the answers that the BillingService gets from the Market to the registered
 * PurchaseObserver.
 */
public class ResponseHandler {
	/**
	 * Only one observer at a time, and it is held statically. register() replaces the previous
	 * one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * All methods lock the class, so register() never interleaves with a dispatch.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		// With no observer, answers are dropped, not queued. The same holds for every method
		// below.
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported, type);
		}
	}

	/**
	 * Tells the observer the new state of an order (one item of the product, no developer payload).
	 */
	public static synchronized void purchaseResponse(PurchaseState purchaseState, String productId,
			long purchaseTime) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime);
		}
	}

	public static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
