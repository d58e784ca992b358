/*
 * Lets the user type a report about a DiscoveryItemBean and submit it from a dialog. show()
 * inflates the layout, finds the text field and the two buttons, and registers this object as
 * their listener. OK closes the dialog and sends share_id and the typed text through
 * AliasManager.reportShare. Cancel only closes it. The result appears as a toast: report_success
 * on success, or the failure text.
 */
package com.zennevio.drone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DiscoveryItemBean;
import com.zennevio.drone.bean.ReportBean;
import com.zennevio.drone.manager.AliasManager;
import com.zennevio.drone.manager.AliasManager.HttpCallback;
import com.zennevio.drone.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportDialog implements View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private DiscoveryItemBean item;
    private EditText contentEdit;
    private Button cancelButton;
    private Button okButton;
    View view;

    public ReportDialog(Context context, DiscoveryItemBean item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Reads the field at call time, so it relies on show() having set contentEdit. An empty field
     * is sent as "" for content.
     */
    private void submitReport() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("share_id", item.getShare_id());
        map.put("content", contentEdit.getText().toString());
        AliasManager.reportShare(android.R.attr.tag, map, new HttpCallback() {

            @Override
            public void onSuccess(Object obj) {
                ReportBean reportBean = (ReportBean) obj;
                handleReport(reportBean);
            }

            @Override
            public void onFailure(String str) {
                ToastUtils.show(str);
            }

            // Shows the success toast whatever the ReportBean contains. The bean is not read.
            public void handleReport(ReportBean reportBean) {
                ToastUtils.show(R.string.report_success);
            }

        });
    }

    public void show() {
        view = LayoutInflater.from(context).inflate(R.layout.report_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The view goes in through builder.setView before create(), so no content-view call is
        // needed after show(). The window keeps its default background and size.
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        contentEdit = (EditText) view.findViewById(R.id.edit_content);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        okButton = (Button) view.findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_ok:
                // The EditText keeps its text after dismiss(), so submitReport still reads what
                // the user typed.
                dialog.dismiss();
                submitReport();
                break;
        }
    }
}
