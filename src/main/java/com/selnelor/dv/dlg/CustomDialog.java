/*
 * Builds a themed dialog from one inflated layout that holds a title, either a message or a
 * selectable list, and a one-button or two-button row. Builder collects texts, listeners, list
 * entries and the selected index; create() then fills the layout, picks which button row stays
 * visible, and wires clicks back to the caller's listeners with the dialog as the DialogInterface
 * argument. A list item click also dismisses the dialog, while button clicks leave dismissing to
 * the listener.
 */
package com.selnelor.dv.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.app.res.AppResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Setters only store values and return the builder for chaining; nothing touches views until
	 * create() is called.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String mPositiveButtonText;
		private String mNegativeButtonText;
		private DialogInterface.OnClickListener mPositiveButtonClickListener;
		private DialogInterface.OnClickListener mNegativeButtonClickListener;
		private OnItemClickListener itemClickListener;
		private CharSequence[] strEnters;
		/**
		 * Index of the list entry drawn with the selected icon; the default -1 matches no
		 * position, so no entry is marked.
		 */
		private int curSelected = -1;
		/**
		 * Set by create() when a positive button exists and never cleared, so a second create() on
		 * the same builder keeps the two-button row even if the positive text was removed.
		 */
		private boolean isDoubleButton = false;
		public Builder(Context context) {
			this.context = context;
		}
		
		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}
		
		/**
		 * Ignores the given view and only returns the builder, so the dialog's content always
		 * comes from the dialog_listshow layout.
		 */
		public Builder setContentView(View v) {

			return this;
		}
		
		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		public Builder setEntres(CharSequence[] strEnters, OnItemClickListener itemClickListener) {
			this.strEnters = strEnters;
			this.itemClickListener = itemClickListener;
			return this;
		}
		public Builder setCurSelected(int curSelected) {
			this.curSelected = curSelected;
			return this;
		}
		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonClickListener = listener;
			this.mPositiveButtonText = (String) context
					.getText(positiveButtonText);
			return this;
		}

		

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.mPositiveButtonClickListener = listener;
			this.mPositiveButtonText = positiveButtonText;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonClickListener = listener;
			this.mNegativeButtonText = (String) context
					.getText(negativeButtonText);
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.mNegativeButtonClickListener = listener;
			this.mNegativeButtonText = negativeButtonText;
			return this;
		}

		/**
		 * Inflates a fresh layout for each call, so each call returns a new dialog that shares
		 * listeners and settings with the builder.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,AppResource.Style.Dialog);
			View layout = inflater.inflate(AppResource.Layout.dialog_listshow, null);
			
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			((TextView) layout.findViewById(AppResource.Id.tvDialogTitle)).setText(title);
			// A positive button is configured only when its text is set; a listener without text
			// is never attached.
			if (mPositiveButtonText != null) {
				((Button) layout.findViewById(AppResource.Id.btnDialogOK01))
						.setText(mPositiveButtonText);
				if (mPositiveButtonClickListener != null) {
					layout.findViewById(AppResource.Id.btnDialogOK01)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									mPositiveButtonClickListener.onClick(
											dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
				isDoubleButton = true;
			} 
			if (mNegativeButtonText != null) {
				Button button;
				// With a positive button the cancel text goes into the two-button row
				// (btnCancel02); without one it goes into the single-button row (btnCancel01).
				if(isDoubleButton) {
					button = ((Button) layout.findViewById(AppResource.Id.btnCancel02));
				}else {
					button = ((Button) layout.findViewById(AppResource.Id.btnCancel01));
				}
				button.setText(mNegativeButtonText);
				if (mNegativeButtonClickListener != null) {
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mNegativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			// Exactly one of the two button rows stays visible; with neither text set, the
			// single-button row remains showing with its layout defaults.
			if(isDoubleButton) {
				layout.findViewById(AppResource.Id.onlyonebutton).setVisibility(View.GONE);
			}else {
				layout.findViewById(AppResource.Id.twobutton).setVisibility(View.GONE);
			}
			// A message wins over list entries: if both are set, the list is hidden and the
			// entries are ignored; if neither is set, both views stay visible.
			if (message != null) {
				((TextView) layout.findViewById(AppResource.Id.tvDialogMessage))
						.setText(message);
				layout.findViewById(AppResource.Id.ListView01).setVisibility(View.GONE);
			} else if (strEnters != null) {
				int count = strEnters.length;
				layout.findViewById(AppResource.Id.tvDialogMessage).setVisibility(View.GONE);
				SimpleAdapter adapter;
				List<Map<String,Object>>list = new ArrayList<Map<String,Object>>();
				ListView mlistView = (ListView)layout.findViewById(AppResource.Id.ListView01);
		         for(int i=0;i<count;i++) {
		             HashMap<String, Object> map = new HashMap<String,Object>();
		             // Example: entries {"A","B","C"} with curSelected 1 give three maps, where
		             // only "B" carries the icon_select_2 image and the others hold null, which
		             // leaves their image view empty.
		             if(curSelected == i) {
		            	 map.put("ItemImage", AppResource.Drawable2.icon_select_2);//add img
		             }
		             else {
		            	 map.put("ItemImage", null);
		             }
		             map.put("ItemTitle",strEnters[i]);//add title
		             list.add(map);
		         }
		         adapter = new SimpleAdapter(
		        		 context,
		        		 list,
		        		 AppResource.Layout.list_items,
		        		 new String[]{"ItemImage","ItemTitle"},
		        		 new int[]{AppResource.Id.imagelast,AppResource.Id.ItemTitle}
		        		 );
		         mlistView.setAdapter(adapter);
		         if(itemClickListener != null) {
		        	 mlistView.setOnItemClickListener(new OnItemClickListener(){
				        	public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				        		itemClickListener.onItemClick(parent, view, position, id);
				        		// The caller's listener runs first and the dialog is dismissed
				        		// afterwards, so the listener still sees the list and dialog
				        		// intact.
				        		dialog.dismiss();
			        		}
		        	 });
		         }
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
