package com.college.inappbilling;

import android.content.Context;

import com.college.inappbilling.BillingService.RequestPurchase;
import com.college.inappbilling.BillingService.RestoreTransactions;
import com.college.inappbilling.Consts.PurchaseState;
import com.college.inappbilling.Consts.ResponseCode;

/**
 * Hands the answers that the BillingService gets from the Market to the registered
 * PurchaseObserver, and records each purchase in the PurchaseDatabase.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported, type);
		}
	}

	/**
	 * Records the new state of an order, then tells the observer how many of the
	 * product stand purchased.
	 */
	public static void purchaseResponse(Context context, PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity,
						purchaseTime, developerPayload);
			}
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
