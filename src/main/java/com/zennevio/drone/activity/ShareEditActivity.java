/*
 * Lets the user add text to a picture and post both to Facebook through ShareSDK. onCreate binds
 * views, builds a non-cancelable progress dialog and previews the image whose path arrives in the
 * thumbPath extra. tvSendShare, wired to the send button, shows the dialog, checks the client and
 * the authorization, and then either shares or starts authorization. Share callbacks report the
 * result in a toast and close the activity.
 */
package com.zennevio.drone.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;
import com.zennevio.drone.utils.ToastUtils;

import java.util.HashMap;

import me.lxw.dtl.util.UiThreadUtils;

public class ShareEditActivity extends BaseActivity {

    @Bind(R.id.et_content)
    EditText tvContent;
    @Bind(R.id.img_shara_pic)
    ImageView imgSharaPic;
    @Bind(R.id.tv_send_share)
    TextView tvSendShare;
    /**
     * This is built once in onCreate and is non-cancelable, so the user cannot dismiss it while a
     * share is running.
     */
    MaterialDialog progressDialog;
    private String thumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        ButterKnife.bind(this);
        progressDialog = new MaterialDialogBuilderL(ShareEditActivity.this)
                .cancelable(false).content(R.string.please_wait)
                .progress(true, 0).build();
        thumbPath = getIntent().getExtras().getString("thumbPath");
        // decodeFile returns null when the file cannot be decoded, which leaves the preview empty
        // rather than failing.
        Bitmap bm = BitmapFactory.decodeFile(thumbPath);
        imgSharaPic.setImageBitmap(bm);
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    protected void onEventReceived(EventCenter eventCenter) {

    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so a dialog that is still open is not
        // left attached to a destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.tv_send_share)
    public void tvSendShare() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Platform plat = null;
        Facebook.ShareParams sp = new Facebook.ShareParams();
        plat = ShareSDK.getPlatform(Facebook.NAME);
        // With an empty or missing path, only the text is shared.
        if (!TextUtils.isEmpty(thumbPath)) {
            sp.setImagePath(thumbPath);
        }
        sp.setText(tvContent.getText().toString());

        // If the client check fails, the dialog is closed, a toast says Facebook is not installed,
        // and nothing is sent.
        if (!plat.isClientValid()) {//判断FB客户端是否已安装
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            UiThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast("未安装Facebook");
                }
            });
            return;
        }
        // The listener is set before share is called, so the callbacks for this share reach it.
        if (plat.isAuthValid()) {//已授权的话, 直接分享
            plat.setPlatformActionListener(new PlatformActionListener() {
                // Toasts are posted through UiThreadUtils so they run on the UI thread, whichever
                // thread the callback arrives on. Each outcome closes the dialog and the activity.
                @Override
                public void onCancel(Platform platform, int i) {
                    UiThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastRes(R.string.share_cancel);
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        finish();
                    }
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    UiThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastRes(R.string.share_success);
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        finish();
                    }
                }

                @Override
                public void onError(Platform platform, int i, final Throwable throwable) {
                    UiThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(ToastUtils.getResString(R.string.share_failed));
                        }
                    });
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        finish();
                    }
                }
            });
            plat.share(sp);
        } else {
            // When the platform is not yet authorized, the dialog is closed and only authorization
            // starts. Nothing is posted by this call, so the user taps send again after
            // authorizing.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            plat.authorize();
        }
    }

}
