// Stand-in for the PayPal SDK PayPalPayment: the amount, currency, description and intent of a payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currencyCode;
	private final String shortDescription;
	private final String paymentIntent;

	/**
	 * Any amount and currency is accepted unchecked. The SDK's class has isProcessable to test
	 * them, which this stub does not offer.
	 */
	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currencyCode = currencyCode;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	String getPaymentIntent() {
		return paymentIntent;
	}

	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("amount", amount == null ? null : amount.toPlainString());
			json.put("currency_code", currencyCode);
			json.put("short_description", shortDescription);
			json.put("intent", paymentIntent);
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
		dest.writeString(amount == null ? null : amount.toPlainString());
		dest.writeString(currencyCode);
		dest.writeString(shortDescription);
		dest.writeString(paymentIntent);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel source) {
			String amount = source.readString();
			return new PayPalPayment(amount == null ? null : new BigDecimal(amount), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
