package com.college.inappbilling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;
import com.college.inappbilling.Consts.PurchaseState;
import com.college.inappbilling.Consts.ResponseCode;

import java.util.HashMap;

/**
 * Sends the app's billing requests to the Android Market and hands the Market's answers
 * to the ResponseHandler. The Market here is the MarketBillingService stand-in, which this
 * service calls in place of binding to the Market.
 */
public class BillingService extends Service implements MarketBillingService.Receiver {
	private static final String TAG = "BillingService";

	// Told when a purchase or a restore of transactions is complete.
	private static Handler sCompletedHandler;

	// The requests that wait for the Market's response code, by request id.
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * A request to the Market.
	 */
	class BillingRequest {
		private final String mMethod;

		public BillingRequest(String method) {
			mMethod = method;
		}

		/**
		 * Sends the request; returns the response code the Market answers at once.
		 */
		ResponseCode runRequest() {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			addParams(request);
			Bundle response = MarketBillingService.sendBillingRequest(BillingService.this, request, BillingService.this);
			// The int is used as an index into ResponseCode.values(), so an unknown code throws.
			ResponseCode responseCode = ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			Log.i(TAG, mMethod + " received " + responseCode);
			// Only requests that get an id are kept. Without an id, responseCodeReceived never
			// reaches this request.
			if (response.containsKey(Consts.BILLING_RESPONSE_REQUEST_ID)) {
				sSentRequests.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), this);
			}
			return responseCode;
		}

		protected void addParams(Bundle request) {
		}

		protected void responseCodeReceived(ResponseCode responseCode) {
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;

		public RequestPurchase(String itemId) {
			super("REQUEST_PURCHASE");
			mProductId = itemId;
		}

		@Override
		protected void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		public RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}

		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			// The observer is told first, then the completion handler.
			ResponseHandler.responseCodeReceived(this, responseCode);
			transactionCompleted();
		}
	}

	public void setContext(Context context) {
		// A ContextWrapper takes its base context only once, so call this once, before any
		// request.
		attachBaseContext(context);
	}

	public static void setCompletedHandler(Handler handler) {
		sCompletedHandler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Asks the Market whether in-app billing is supported; the answer reaches the
	 * PurchaseObserver. Returns false if the Market can't be asked.
	 */
	public boolean checkBillingSupported() {
		return checkBillingSupported(null);
	}

	public boolean checkBillingSupported(String itemType) {
		ResponseCode responseCode = new BillingRequest("CHECK_BILLING_SUPPORTED").runRequest();
		ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK, itemType);
		// Returns true whenever the request ran. Whether billing is supported reaches the observer
		// instead.
		return true;
	}

	/**
	 * Asks the Market to sell the product; the Market here sells by product id alone, so the
	 * type and payload are not sent.
	 */
	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return new RequestPurchase(productId).runRequest() == ResponseCode.RESULT_OK;
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest() == ResponseCode.RESULT_OK;
	}

	// The Market's answers

	public void responseCodeReceived(long requestId, int responseCode) {
		// Removal lets each id be answered at most once. Unknown ids are ignored.
		BillingRequest request = sSentRequests.remove(requestId);
		if (request != null) {
			request.responseCodeReceived(ResponseCode.valueOf(responseCode));
		}
	}

	public void purchaseStateChanged(int purchaseState, String productId, long purchaseTime) {
		ResponseHandler.purchaseResponse(PurchaseState.valueOf(purchaseState), productId, purchaseTime);
		// Every purchase state change also signals completion.
		transactionCompleted();
	}

	private void transactionCompleted() {
		if (sCompletedHandler != null) {
			// The message carries what = 0.
			sCompletedHandler.sendEmptyMessage(0);
		}
	}
}
