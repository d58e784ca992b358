package com.selnelor.dv.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.app.res.AppResource;
import com.selnelor.dv.dlg.CustomDialog;

/**
 * A ListPreference that offers its entries in CustomDialog's single-choice list, the current value
 * marked. A tapped entry goes through the change listener first; it is stored only when the
 * listener accepts it (the camera settings accept later, from the setter's result).
 */
public class HiListPreference extends ListPreference {

	public HiListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HiListPreference(Context context) {
		super(context);
	}

	@Override
	protected void showDialog(Bundle state) {
		final CharSequence[] values = getEntryValues();
		if (getEntries() == null || values == null) {
			return;
		}
		CharSequence title = getDialogTitle() != null ? getDialogTitle() : getTitle();
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setTitle(title == null ? "" : title.toString());
		builder.setEntres(getEntries(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = values[position].toString();
				if (callChangeListener(value)) {
					setValue(value);
				}
			}
		});
		builder.setCurSelected(findIndexOfValue(getValue()));
		builder.setNegativeButton(AppResource.IdRes.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** With no summary of its own, the row shows the current entry. */
	@Override
	public CharSequence getSummary() {
		CharSequence summary = super.getSummary();
		return summary != null ? summary : getEntry();
	}
}
