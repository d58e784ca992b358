/*
 * Asks the user to accept or decline an update and reports the choice to an UpdateListener. show()
 * builds a centered dialog on a transparent background and registers this object for both buttons.
 * Each click dismisses the dialog first, then calls onConfirm or onCancel. hideButtons can remove
 * the decline button and its divider so that only accepting remains. dismiss() lets the caller
 * close the dialog from outside.
 */
package com.zennevio.drone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.zennevio.drone.R;
import com.zennevio.drone.listener.UpdateListener;

public class UpdateDialog implements View.OnClickListener {

    private Context context;
    private UpdateListener listener;
    private AlertDialog dialog;
    private Button agreeButton;
    private Button disagreeButton;
    private View dividerView;
    View view;

    public UpdateDialog(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        agreeButton = (Button) view.findViewById(R.id.tv_agree);
        disagreeButton = (Button) view.findViewById(R.id.tv_disagree);
        dividerView = (View) view.findViewById(R.id.divider_line);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    /**
     * Call this only after show(), which assigns dividerView and disagreeButton. Before that they
     * are null. Passing false changes nothing, and nothing here makes the hidden views visible
     * again.
     */
    public void hideButtons(boolean isNeedForceUpdate) {
        if (isNeedForceUpdate) {
            dividerView.setVisibility(View.GONE);
            disagreeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The null check lets this run before show() without effect.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_disagree:
                // A back-key cancel closes the dialog without calling either listener method.
                dialog.dismiss();
                listener.onCancel();
                break;
            case R.id.tv_agree:
                dialog.dismiss();
                listener.onConfirm();
                break;
        }
    }

}
