package com.college.inappbilling;

/**
 * Names and codes of the Android Market's in-app billing requests and answers.
 */
public class Consts {
	// The response codes of a billing request.
	public enum ResponseCode {
		/**
		 * Order matters: each ordinal is the Market's code (RESULT_OK 0, RESULT_USER_CANCELED 1).
		 * Reordering changes the mapping.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED;

		// Converts the code the Market sends to a ResponseCode.
		public static ResponseCode valueOf(int index) {
			// Codes outside 0..1 throw ArrayIndexOutOfBoundsException.
			return values()[index];
		}
	}

	// The states of a purchase.
	public enum PurchaseState {
		/**
		 * Only state 0 converts; any other value throws.
		 */
		PURCHASED;

		// Converts the state the Market sends to a PurchaseState.
		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}

	// Keys of a billing request
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";

	// Keys of the answer to a billing request
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}
