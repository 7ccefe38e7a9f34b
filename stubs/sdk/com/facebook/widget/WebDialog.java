// Stand-in for the Facebook SDK 3 WebDialog: a plain dialog with the request's message and OK/Cancel; OK completes with a request id, Cancel with null values.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener onCompleteListener;
	private boolean completed = false;

	private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
		super(context);
		onCompleteListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		TextView txtMessage = new TextView(context);
		txtMessage.setText(parameters == null ? "" : parameters.getString("message"));
		root.addView(txtMessage);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCancel = new Button(context);
		btnCancel.setText(android.R.string.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		Button btnOk = new Button(context);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				// The id is the clock in milliseconds, not one issued by Facebook's servers.
				values.putString("request", String.valueOf(System.currentTimeMillis()));
				complete(values);
				dismiss();
			}
		});
		buttons.addView(btnCancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling passes a null error here, whereas the SDK's WebDialog reports it as a
				// FacebookOperationCanceledException.
				complete(null);
			}
		});
	}

	private void complete(Bundle values) {
		if (completed) {
			return;
		}
		completed = true;
		if (onCompleteListener != null) {
			onCompleteListener.onComplete(values, null);
		}
	}

	public static class RequestsDialogBuilder {

		private final Context context;
		private final Bundle parameters;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here; the SDK's builder reads its access token from it.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, parameters, listener);
		}
	}
}
