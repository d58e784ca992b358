/*
 * A plain Dialog subclass plus a Builder that collects a title and a message. create() inflates
 * the progress layout, fills its two text views and sets the layout as the content of a new dialog
 * using the Dialog style. The setters can be chained in any order, but values set after create()
 * do not reach a dialog already built.
 */
package com.selnelor.dv.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.res.AppResource;

public class CustomDialog_Progress extends Dialog {

	public CustomDialog_Progress(Context context) {
		super(context);
	}

	public CustomDialog_Progress(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		private String mTitle;
		private String mMessage;

		public Builder(Context context) {
			this.mContext = context;
		}

		public CustomDialog_Progress create() {
			// Fields that were never set are passed to the text views as null.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog_Progress alertDialog_Progress = new CustomDialog_Progress(mContext,
					AppResource.Style.Dialog);
			View layout = inflater.inflate(AppResource.Layout.alertdialog_progress, null);
			TextView tvTitle = (TextView) layout.findViewById(AppResource.Id.tvDialogTitle01);
			tvTitle.setText(mTitle);
			TextView tvMessage = (TextView) layout.findViewById(AppResource.Id.tvDialogMessage01);
			tvMessage.setText(mMessage);
			alertDialog_Progress.setContentView(layout);
			return alertDialog_Progress;
		}

		public Builder setTitle(String title) {
			this.mTitle = title;
			return this;
		}

		public Builder setTitle(int title) {
			// getString returns the text as a plain String; any styling in the string
			// resource is dropped.
			this.mTitle = mContext.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.mMessage = message;
			return this;
		}

		/**
		 * Resolves the string resource right away through the builder's context, so a later locale
		 * change does not alter the stored text.
		 */
		public Builder setMessage(int message) {
			this.mMessage = mContext.getString(message);
			return this;
		}

	}

}
