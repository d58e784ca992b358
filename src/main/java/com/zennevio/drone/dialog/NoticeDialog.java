/*
 * Shows a centered, frameless dialog with a notice's title and content, a "never notice" check box
 * and a single agree button. show() creates the dialog, fills the texts and registers this object
 * as the listener for agree only. A tap on agree closes the dialog, then reads the check box. Only
 * when the box is ticked does it pass the notice id to AliasManager.closeNotice. If the box is
 * unticked, or the dialog is cancelled with the back key, nothing is sent.
 */
package com.zennevio.drone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.BaseHttpBean;
import com.zennevio.drone.bean.NoticeBean;
import com.zennevio.drone.manager.AliasManager;
import com.zennevio.drone.manager.AliasManager.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class NoticeDialog implements View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private NoticeBean notice;
    private TextView titleView;
    private TextView contentView;
    private CheckBox neverNoticeBox;
    private TextView agreeView;
    View view;

    public NoticeDialog(Context context, NoticeBean notice) {
        this.context = context;
        this.notice = notice;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
        // setContentView must follow show(), because AlertDialog puts its own layout in place on
        // the first show. Outside taps are ignored.
        dialog.show();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(null);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        neverNoticeBox = (CheckBox) view.findViewById(R.id.cb_never_notice);
        agreeView = (TextView) view.findViewById(R.id.tv_agree);
        // The title is set only inside this check, so a notice with null content keeps the
        // layout's default title and text. The notice and its data must be non-null.
        if (notice.getData().getContent() != null) {
            contentView.setText(notice.getData().getContent());
            titleView.setText(notice.getData().getTitle());
        }

        agreeView.setOnClickListener(this);
    }

    private void markNoticeRead(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        // The callback casts a success result to BaseHttpBean and passes it to an empty
        // handleBean, and onFailure is empty, so neither outcome changes the UI.
        AliasManager.closeNotice(this, map, new HttpCallback() {

            @Override
            public void onSuccess(Object obj) {
                BaseHttpBean baseHttpBean = (BaseHttpBean) obj;
                handleBean(baseHttpBean);
            }

            @Override
            public void onFailure(String str) {

            }

            public void handleBean(BaseHttpBean baseHttpBean) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agree:
                dialog.dismiss();
                // The check box keeps its state after the dialog is dismissed, so reading it after
                // dismiss() still reflects the user's choice. For example, ticked sends the id and
                // unticked sends nothing.
                boolean isChecked = neverNoticeBox.isChecked();
                if (isChecked) {
                    markNoticeRead(notice.getData().getId());
                }
                break;
        }
    }
}
