// Stand-in for the PayPal SDK PaymentConfirmation: made only by a caller that sets a payment done, such as a test.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

	private final PayPalPayment payment;
	private final ProofOfPayment proofOfPayment;

	public PaymentConfirmation(PayPalPayment payment, String paymentId, String state) {
		this.payment = payment;
		this.proofOfPayment = new ProofOfPayment(paymentId, state);
	}

	public PayPalPayment getPayment() {
		return payment;
	}

	public ProofOfPayment getProofOfPayment() {
		return proofOfPayment;
	}

	/**
	 * Puts only id, state and intent under response; the SDK's JSON also carries a client block
	 * and the response's create_time.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			JSONObject response = new JSONObject();
			response.put("id", proofOfPayment.getPaymentId());
			response.put("state", proofOfPayment.getState());
			response.put("intent", payment == null ? null : payment.getPaymentIntent());
			json.put("response", response);
			json.put("response_type", "payment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(payment, flags);
		dest.writeString(proofOfPayment.getPaymentId());
		dest.writeString(proofOfPayment.getState());
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			PayPalPayment payment = source.readParcelable(PayPalPayment.class.getClassLoader());
			return new PaymentConfirmation(payment, source.readString(), source.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
