/*
 * Builds a single-use dialog once in the constructor, showing the given text and a confirm button.
 */
package com.zennevio.drone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zennevio.drone.R;

/**
 * 提示框：一段提示文字和“知道了”
 */
public class TipsPop {
    private final Dialog dialog;

    public TipsPop(Activity activity, String tips) {
        dialog = new Dialog(activity, R.style.my_dialog);
        dialog.setContentView(R.layout.pop_tips);
        ((TextView) dialog.findViewById(R.id.tv_tip)).setText(tips);
        // The confirm button only dismisses the dialog. The same instance can be shown again.
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
