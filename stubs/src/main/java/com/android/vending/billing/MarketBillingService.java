/*
 * Stand-in for the Android Market's in-app billing service (the service behind
 * IMarketBillingService and the broadcasts it sends back). The app's
 * com.college.inappbilling.BillingService calls it in place of binding to the Market.
 * It answers that billing is supported and knows of nothing bought: only a test's own call to
 * recordPurchase(...) records a purchase, which it then hands to the app as the Market would
 * (PURCHASE_STATE_CHANGED), and again on each RESTORE_TRANSACTIONS. The recorded purchases are
 * kept in the app's preferences file "MarketBillingService"; the answers that the Market sends
 * back by broadcast arrive later on the main thread.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class MarketBillingService {

	/** What the Market's broadcasts reach in the app. */
	public interface Receiver {
		void responseCodeReceived(long requestId, int responseCode);

		void purchaseStateChanged(int purchaseState, String productId, long purchaseTime);
	}

	private static final int RESULT_OK = 0;
	private static final int PURCHASED = 0;

	private static long sNextRequestId = 1;
	private static Context sAppContext;
	private static Receiver sReceiver;
	// Purchase requests waiting for the buyer, by product id.
	private static final HashMap<String, Bundle> sPurchaseRequests = new HashMap<String, Bundle>();

	private MarketBillingService() {
	}

	public static synchronized Bundle sendBillingRequest(Context context, Bundle request, final Receiver receiver) {
		if (sAppContext != context.getApplicationContext()) {
			sAppContext = context.getApplicationContext();
			sPurchaseRequests.clear();
		}
		sReceiver = receiver;
		final long requestId = sNextRequestId++;
		String method = request.getString("BILLING_REQUEST");
		if ("REQUEST_PURCHASE".equals(method)) {
			request.putLong("REQUEST_ID", requestId);
			sPurchaseRequests.put(request.getString("ITEM_ID"), request);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			final Map<String, ?> purchases = getPurchases(sAppContext).getAll();
			post(new Runnable() {
				public void run() {
					for (Map.Entry<String, ?> purchase : purchases.entrySet()) {
						receiver.purchaseStateChanged(PURCHASED, purchase.getKey(), (Long) purchase.getValue());
					}
					receiver.responseCodeReceived(requestId, RESULT_OK);
				}
			});
		}
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		// A purchase request gets no PURCHASE_INTENT in this stub, unlike the Market, which
		// returns a PendingIntent that starts its checkout.
		if (!"CHECK_BILLING_SUPPORTED".equals(method)) {
			response.putLong("REQUEST_ID", requestId);
		}
		return response;
	}

	/** A test's own call: the buyer has bought productId at purchaseTime. */
	public static synchronized void recordPurchase(Context context, final String productId, final long purchaseTime) {
		final Bundle request = (sAppContext == context.getApplicationContext())
				? sPurchaseRequests.remove(productId) : null;
		getPurchases(context).edit().putLong(productId, purchaseTime).commit();
		if (sReceiver != null && sAppContext == context.getApplicationContext()) {
			final Receiver receiver = sReceiver;
			post(new Runnable() {
				public void run() {
					if (request != null) {
						receiver.responseCodeReceived(request.getLong("REQUEST_ID"), RESULT_OK);
					}
					receiver.purchaseStateChanged(PURCHASED, productId, purchaseTime);
				}
			});
		}
	}

	private static SharedPreferences getPurchases(Context context) {
		return context.getSharedPreferences("MarketBillingService", Context.MODE_PRIVATE);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
