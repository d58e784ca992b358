/*
 * Robolectric tests of four dialogs hosted on a plain Activity. Each test builds a dialog from a
 * bean parsed by Gson and clicks its buttons. It then checks what a local AccountServer recorded,
 * which toast appeared, or which listener method ran. Before each test the server is started and
 * its address is written to the static ServerConfig.baseUrl, so the dialogs' requests reach it.
 * The requests finish asynchronously, so checks on the server poll with StandInReplySupport.until.
 * The server is stopped after each test.
 */
package com.zennevio.drone.dialog;

import android.app.Activity;

import com.google.gson.Gson;
import com.zennevio.drone.StandInReplySupport;
import com.zennevio.drone.R;
import com.zennevio.drone.bean.ClauseBean;
import com.zennevio.drone.bean.DiscoveryItemBean;
import com.zennevio.drone.bean.NoticeBean;
import com.zennevio.drone.config.ServerConfig;
import com.zennevio.drone.listener.UpdateListener;
import com.zennevio.drone.standin.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DroneDialogsTest {
    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // start() returns the server itself; baseUrl must be set before any dialog sends a
        // request.
        server = new AccountServer().start();
        ServerConfig.baseUrl = server.baseUrl();
        // A bare Activity is enough to give the dialogs a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreeingToTheTermsIsSent() throws Exception {
        ClauseDialog dialog = new ClauseDialog(activity,
                new Gson().fromJson("{\"status\":1,\"data\":{\"content\":\"Fly safely\"}}", ClauseBean.class));
        dialog.show();
        // The content field of the parsed bean is what the dialog shows in tv_content.
        assertEquals("Fly safely", ((TextView) dialog.view.findViewById(R.id.tv_content)).getText().toString());
        dialog.view.findViewById(R.id.tv_agree).performClick();
        // Exactly one agreement must arrive; polled because the request is sent off the test
        // thread.
        StandInReplySupport.until(() -> server.clauseAgreements() == 1);
    }

    @Test
    public void noticeIsClosedForGoodOnlyWhenTicked() throws Exception {
        server.addNotice("n1");
        // The id n1 matches the notice registered on the server just above.
        NoticeBean bean = new Gson().fromJson("{\"data\":{\"id\":\"n1\",\"title\":\"Update\",\"content\":\"New maps\"}}", NoticeBean.class);
        NoticeDialog once = new NoticeDialog(activity, bean);
        once.show();
        assertEquals("Update", ((TextView) once.view.findViewById(R.id.tv_title)).getText().toString());
        // Closed without the never-again box ticked.
        once.view.findViewById(R.id.tv_agree).performClick();
        NoticeDialog never = new NoticeDialog(activity, bean);
        never.show();
        ((CheckBox) never.view.findViewById(R.id.cb_never_notice)).setChecked(true);
        // Ticked this time, so closing should tell the server to close notice n1.
        never.view.findViewById(R.id.tv_agree).performClick();
        StandInReplySupport.until(() -> server.isNoticeClosed("n1"));
        // One request in all shows the first, unticked close sent nothing.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void reportIsSentAndItsResultShown() throws Exception {
        server.addShare("s9");
        ReportDialog dialog = new ReportDialog(activity, new Gson().fromJson("{\"share_id\":\"s9\"}", DiscoveryItemBean.class));
        dialog.show();
        ((EditText) dialog.view.findViewById(R.id.edit_content)).setText("spam");
        dialog.view.findViewById(R.id.btn_ok).performClick();
        StandInReplySupport.until(() -> activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("spam", server.reports().get(0).content);

        // The server knows only share s9, so id x fails; its error message is shown as the toast.
        ReportDialog unknown = new ReportDialog(activity, new Gson().fromJson("{\"share_id\":\"x\"}", DiscoveryItemBean.class));
        unknown.show();
        ((EditText) unknown.view.findViewById(R.id.edit_content)).setText("spam");
        unknown.view.findViewById(R.id.btn_ok).performClick();
        StandInReplySupport.until(() -> "no such share".equals(ShadowToast.getTextOfLatestToast()));
        // The failed report adds nothing to the server's list.
        assertEquals(1, server.reports().size());
    }

    @Test
    public void updatePromptHandsTheChoiceToItsListener() {
        // A one-element array lets the anonymous listener record its call where the test can read
        // it.
        final String[] choice = {null};
        UpdateDialog dialog = new UpdateDialog(activity, new UpdateListener() {
            @Override
            public void onConfirm() {
                choice[0] = "confirm";
            }

            @Override
            public void onCancel() {
                choice[0] = "cancel";
            }
        });
        dialog.show();
        // With buttons hidden, tv_disagree is gone, but tv_agree still reaches onConfirm.
        dialog.hideButtons(true);
        assertEquals(View.GONE, dialog.view.findViewById(R.id.tv_disagree).getVisibility());
        dialog.view.findViewById(R.id.tv_agree).performClick();
        assertEquals("confirm", choice[0]);
        // Confirming also dismisses the dialog.
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
