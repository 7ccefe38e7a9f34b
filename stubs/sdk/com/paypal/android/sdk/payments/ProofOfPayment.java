// Stand-in for the PayPal SDK ProofOfPayment: the payment id and state of a confirmed payment.
package com.paypal.android.sdk.payments;

public final class ProofOfPayment {

	private final String paymentId;
	private final String state;

	ProofOfPayment(String paymentId, String state) {
		this.paymentId = paymentId;
		this.state = state;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getState() {
		return state;
	}

	/** No sale transaction is recorded by this stand-in. */
	public String getTransactionId() {
		return null;
	}
}
