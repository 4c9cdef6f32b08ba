package com.college.inappbilling;

import android.content.Context;

/**
 * The purchase history the subscription screen constructs. It keeps nothing: the
 * ResponseHandler hands each purchase straight on to the PurchaseObserver.
 */
public class PurchaseDatabase {
	/**
	 * The context is ignored. Constructing one opens nothing and needs no close.
	 */
	public PurchaseDatabase(Context context) {
	}
}
