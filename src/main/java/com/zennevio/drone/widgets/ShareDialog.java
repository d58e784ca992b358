/*
 * Shows a grid of share targets and sends the chosen one to ShareUtils. The constructor picks a
 * layout and icon list from the language code, inflates through DynamicLayoutInflater, binds views
 * and attaches the adapter. Callers set type, url and content through the setters before the user
 * taps. A tap dismisses the dialog, and onShareClicked checks network state, shows a shared wait
 * dialog and copies the pending content. shareTo then routes by icon id. show() sends users who
 * are not logged in to LogInActivity instead of opening the dialog.
 */
package com.zennevio.drone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennevio.drone.R;
import com.zennevio.drone.activity.LogInActivity;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;
import com.zennevio.drone.net.HttpRequestUtils;
import com.zennevio.drone.utils.ActivityTracker;
import com.zennevio.drone.utils.LoginUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.ShareUtils;
import com.zennevio.drone.utils.StorageInitializer;
import com.zennevio.drone.utils.ToastUtils;

import java.util.UUID;

public class ShareDialog extends Dialog {

    @Bind(R.id.close)
    ImageView close;
    @Bind(R.id.share_gridview)
    GridView share_gridview;
    /**
     * The share calls, network checks, wait dialog and login redirect all use this Activity rather
     * than getContext().
     */
    private Activity activity;

    private String shareUrl;
    private int shareType;
    private String shareTitle;
    /**
     * Random per instance. dismiss cancels any HttpRequestUtils requests filed under this tag or
     * callbackTag.
     */
    private String sessionTag = UUID.randomUUID().toString();
    private String shareContent;
    private ClipboardManager clipboardManager;
    private String callbackTag = UUID.randomUUID().toString();
    /**
     * Holds the value from setShareContent until onShareClicked copies it into shareContent.
     */
    private String pendingContent;
    /**
     * Each entry sets a cell's image and also acts as the key that shareTo switches on. Entry i
     * pairs with nameResIds[i].
     */
    private int[] iconResIds;
    private String[] nameResIds;
    /**
     * Created on the first tap and reused for later taps on this dialog.
     */
    private Dialog progressDialog;

    private BaseAdapter shareAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The grid has one cell per icon: 1 when the language code is 9, otherwise 4.
            return iconResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // Only a fresh row is inflated and given a Holder. A recycled row reuses the
                // Holder kept in its tag.
                convertView = me.lxw.dtl.layout.DynamicLayoutInflater.inflate(R.layout.item_share, null, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.share_icon.setImageResource(iconResIds[position]);
            // share_names must have at least as many entries as iconResIds, or this index goes out
            // of range.
            holder.share_name.setText(nameResIds[position]);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, which unbinds its views. onShareClicked and
                    // shareTo only use activity and the stored fields, so they still work.
                    ShareDialog.this.dismiss();
                    onShareClicked(iconResIds[position]);
                }
            });
            return convertView;
        }
    };

    public ShareDialog(Activity activity) {
        super(activity, R.style.dialog_transparent);
        ActivityTracker.register(getContext());
        // Type 3 shares switch silent mode on, so each new dialog starts with it off.
        ShareUtils.setSilent(false);
        this.activity = activity;
        clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        int layout = R.layout.pop_share;
        me.lxw.dtl.layout.DynamicLayoutInflater.init(getContext());
        int languageCode = HttpRequestUtils.getLanguageCode();
        // With code 9 the grid uses the single-icon layout and list. Any other code gets four
        // icons, where position 1 maps to R.mipmap.weixin.
        if (languageCode == 9) {
            layout = R.layout.pop_facebook_share;
            iconResIds = new int[]{R.mipmap.facebook};
        } else {
            iconResIds = new int[]{R.mipmap.pengyouquan, R.mipmap.weixin, R.mipmap.qq, R.mipmap.sina};
        }
        // The content view must be set before ButterKnife.bind so the ids resolve. Binding must
        // come before setupGrid, which uses share_gridview and close.
        setContentView(me.lxw.dtl.layout.DynamicLayoutInflater.inflate(layout, null, false));
        nameResIds = getContext().getResources().getStringArray(R.array.share_names);
        ButterKnife.bind(this);
        setupGrid();
    }

    private void setupGrid() {
        share_gridview.setAdapter(shareAdapter);
        close.setImageResource(R.mipmap.guanbi);
    }


    /**
     * Icon resource ids double as target keys. Type 2 and 3 pass shareContent, type 3 also sets
     * silent first, and other types share only the url.
     */
    private void shareTo(int iconRes) {
        switch (iconRes) {
            case R.mipmap.weixin:
                //微信
                if (shareType != 2 && shareType != 3) {
                    ShareUtils.shareWechat(activity, shareUrl, progressDialog);
                } else if (shareType == 2) {
                    ShareUtils.shareWechat(activity, shareUrl, shareContent, progressDialog);
                } else {
                    ShareUtils.setSilent(true);
                    ShareUtils.shareWechat(activity, shareUrl, shareContent, progressDialog);
                }
                break;
            case R.mipmap.pengyouquan:
                //朋友圈
                if (shareType != 2 && shareType != 3) {
                    ShareUtils.shareWechatMoments(activity, shareUrl, progressDialog);
                } else if (shareType == 2) {
                    ShareUtils.shareWechatMoments(activity, shareUrl, shareContent, progressDialog);
                } else {
                    ShareUtils.setSilent(true);
                    ShareUtils.shareWechatMoments(activity, shareUrl, shareContent, progressDialog);
                }
                break;
            case R.mipmap.qq:
                //QQ
                if (shareType != 2 && shareType != 3) {
                    ShareUtils.shareQq(activity, shareUrl, progressDialog);
                } else if (shareType == 2) {
                    ShareUtils.shareQq(activity, shareUrl, shareContent, progressDialog);
                } else {
                    ShareUtils.setSilent(true);
                    ShareUtils.shareQq(activity, shareUrl, shareContent, progressDialog);
                }
                break;
            case R.mipmap.sina:
                //新浪微博
                if (shareType != 2 && shareType != 3) {
                    ShareUtils.shareWeibo(activity, shareUrl, progressDialog);
                } else if (shareType == 2) {
                    ShareUtils.shareWeibo(activity, shareUrl, shareContent, progressDialog);
                } else {
                    ShareUtils.setSilent(true);
                    ShareUtils.shareWeibo(activity, shareUrl, shareContent, progressDialog);
                }
                break;
            case R.mipmap.facebook:
                if (shareType != 2 && shareType != 3) {
                    ShareUtils.shareFacebook(activity, shareUrl, progressDialog);
                } else if (shareType == 2) {
                    ShareUtils.shareFacebook(activity, shareUrl, shareContent, progressDialog);
                } else {
                    ShareUtils.setSilent(true);
                    ShareUtils.shareFacebook(activity, shareUrl, shareContent, progressDialog);
                }
        }
    }

    private void onShareClicked(int iconRes) {

        // Taps on R.mipmap.weixin or R.mipmap.pengyouquan stop here with a toast when the warning
        // is enabled and the device is on mobile data. Other icons skip this check.
        if ((iconRes == R.mipmap.weixin || iconRes == R.mipmap.pengyouquan) && StorageInitializer.isWarnEnabled() && StorageInitializer.isMobileData(activity)) {
            ToastUtils.show(R.string.wifi4g_share_wechat);
            return;
        }
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtils.show(ToastUtils.getString(R.string.net_unconn));
            return;
        }
        // The focus listener is added only if the wait dialog is created on an R.mipmap.weixin
        // tap. It then hides the wait dialog as soon as that window loses focus.
        if (progressDialog == null) {
            progressDialog = createWaitDialog(activity);
            if ((progressDialog != null) && (progressDialog instanceof MaterialDialogBuilderL.FocusDialog) && iconRes == R.mipmap.weixin) {
                MaterialDialogBuilderL.FocusDialog temp = (MaterialDialogBuilderL.FocusDialog) progressDialog;
                temp.setOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (!hasFocus) {
                            ShareDialog.this.progressDialog.dismiss();
                        }
                    }
                });
            }
        }
        progressDialog.show();
        // setShareContent only fills pendingContent. It reaches shareContent here and only for
        // types 2 and 3.
        if (shareType == 2 || shareType == 3) {
            shareContent = pendingContent;
        }

        shareTo(iconRes);

    }

    public Dialog createWaitDialog(Context ctx) {
        Dialog waitDialog = new MaterialDialogBuilderL(ctx).content(R.string.please_wait).progress(true, 0).build();
        return waitDialog;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareContent(String shareContent) {
        this.pendingContent = shareContent;
    }

    @Override
    public void dismiss() {
        // Both tags are cancelled before the window closes and the views are unbound.
        HttpRequestUtils.cancelRequests(sessionTag);
        HttpRequestUtils.cancelRequests(callbackTag);
        super.dismiss();
        ButterKnife.unbind(this);
    }

    /**
     * Also reached through the binder's listeners on close and out_side.
     */
    @OnClick({R.id.close, R.id.out_side})
    public void exit() {
        dismiss();
    }

    class Holder {

        @Bind(R.id.share_icon)
        ImageView share_icon;
        @Bind(R.id.share_name)
        TextView share_name;

        public Holder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void show() {
        // A result of 0 opens LogInActivity and leaves the dialog hidden. Any other value shows
        // it.
        if (LoginUtils.isLoggedIn() == 0) {
            Intent intent = new Intent(activity, LogInActivity.class);
            activity.startActivity(intent);
        } else {
            super.show();
        }
    }
}
