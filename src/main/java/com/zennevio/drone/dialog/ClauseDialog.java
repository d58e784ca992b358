/*
 * Shows a centered, frameless dialog with the clause text from a ClauseBean and two buttons, and
 * handles their clicks itself. show() creates the dialog, fills the text and registers this object
 * as the click listener for both buttons. Disagree only closes the dialog. Agree closes it and
 * then sends a request with type "1" through AliasManager.agreeClause. show() must run before any
 * click, because onClick uses the dialog it creates.
 */
package com.zennevio.drone.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.BaseHttpBean;
import com.zennevio.drone.bean.ClauseBean;
import com.zennevio.drone.manager.AliasManager;
import com.zennevio.drone.manager.AliasManager.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class ClauseDialog implements View.OnClickListener {

    private Context context;
    private AlertDialog dialog;
    private ClauseBean clause;
    private TextView contentView;
    private TextView disagreeView;
    private TextView agreeView;
    View view;

    public ClauseDialog(Context context, ClauseBean clause) {
        this.context = context;
        this.clause = clause;
    }

    public void show() {
        // dialog.show() comes before setContentView because AlertDialog installs its own layout
        // when it is first shown, and that would replace a view set earlier. The back key cancels
        // the dialog, but outside taps do not.
        dialog = new AlertDialog.Builder(context).create();
        view = LayoutInflater.from(context).inflate(R.layout.clause_dialog, null);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        // A null background removes the default dialog frame, so only the inflated layout is
        // drawn, sized to its content.
        window.setBackgroundDrawable(null);
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        contentView = (TextView) view.findViewById(R.id.tv_content);
        disagreeView = (TextView) view.findViewById(R.id.tv_disagree);
        agreeView = (TextView) view.findViewById(R.id.tv_agree);
        // The clause and its data must be non-null. Only a null content is skipped, which leaves
        // the layout's own text in place.
        if (clause.getData().getContent() != null) {
            contentView.setText(clause.getData().getContent());
        }

        disagreeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
    }

    public void sendAgreement() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        // On success the result is cast to BaseHttpBean and passed to handleBean, which has an
        // empty body, as does onFailure. A result of any other type would throw at the cast.
        AliasManager.agreeClause(this, map, new HttpCallback() {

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
            case R.id.tv_disagree:
                dialog.dismiss();
                break;
            case R.id.tv_agree:
                // The dialog closes before the request is sent, so the UI does not wait on the
                // call.
                dialog.dismiss();
                sendAgreement();
                break;
        }
    }
}
