/* Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the feed dialog shows the post it would make. */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	WebDialog(Context context, Bundle params) {
		super(context);
		TextView text = new TextView(context);
		text.setText(params.getString("name") + "\n" + params.getString("description"));
		setContentView(text);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		/**
		 * Kept but never called; the SDK calls it when the dialog closes, with values or an error.
		 */
		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params);
		}
	}
}
