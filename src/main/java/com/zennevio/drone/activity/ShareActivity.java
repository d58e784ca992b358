/*
 * Shows a thumbnail banner and a grid of share targets for one picture or video, then hands the
 * chosen target to ShareUtils. onCreate picks the icon set, binds views, registers with EventBus
 * and reads the intent extras, and only then does initViews size the banner and attach the
 * adapter. Each grid tap goes through shareTo, which either shows a notice in wifi4g mode or shows
 * the shared progress dialog and calls doShare. Leaving through the back icon or the later button
 * posts event 301, and every registered subscriber, including this activity, handles it by
 * finishing.
 */
package com.zennevio.drone.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zennevio.drone.R;
import com.zennevio.drone.activity.BaseFragmentActivity;
import com.zennevio.drone.bean.EventCenter;
import com.zennevio.drone.dialog.MaterialDialogBuilderL;
import com.zennevio.drone.net.HttpRequestUtils;
import com.zennevio.drone.utils.ShareUtils;
import com.zennevio.drone.utils.NetworkUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.utils.StorageInitializer;
import com.zennevio.drone.widgets.NetworkImageView;

import me.lxw.dtl.layout.DynamicLayoutInflater;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShareActivity extends BaseFragmentActivity implements View.OnClickListener {


    @Bind(R.id.share_gridview)
    GridView share_gridview;
    @Bind(R.id.image_left)
    ImageView image_left;
    @Bind(R.id.image_top)
    NetworkImageView image_top;
    @Bind(R.id.rl_top)
    RelativeLayout rl_top;
    @Bind(R.id.share_later)
    TextView share_later;
    @Bind(R.id.ll_play)
    LinearLayout ll_play;

    /**
     * Icon resource ids also serve as the identity of each share target: the adapter counts and
     * draws them, and shareTo and doShare switch on the same ids.
     */
    private int[] shareIcons;

    /**
     * The type "2" selects the video branches in initViews and doShare, and every other value is
     * handled as a picture.
     */
    private String shareType = "1";             // 分享类型 1：图片，2：视频
    private String shareUrl = "";               // 分享视频用服务器地址
    private String h5Url = "";                  // 分享用H5地址
    private String fileName = "";               // 分享用文件名
    private String thumbPath = "";              // 缩略图路径

    /**
     * shareTo creates this lazily on the first share and reuses it afterwards. onDestroy dismisses
     * it if it is still showing.
     */
    private Dialog progressDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Language code 9 gives only the facebook icon, and any other code gives the four-icon
        // set. This must run before initViews, because the adapter reads shareIcons.length.
        if (HttpRequestUtils.getLanguageCode() == 9) {
            shareIcons = new int[]{
                    R.mipmap.facebook
            };
        } else {
            shareIcons = new int[]{
                    R.mipmap.pengyouquan,
                    R.mipmap.weixin,
                    R.mipmap.qq,
                    R.mipmap.sina
            };
        }

        ButterKnife.bind(this);
        // Registering is what lets onEventOccucer receive code 301, and onDestroy undoes it.
        EventBus.getDefault().register(this);

        // Any extra missing from the intent leaves its field null, which replaces the field's
        // default.
        if (getIntent() != null) {
            shareType = getIntent().getStringExtra("type");
            thumbPath = getIntent().getStringExtra("path");
            shareUrl = getIntent().getStringExtra("url");
            h5Url = getIntent().getStringExtra("h5url");
            fileName = getIntent().getStringExtra("fname");
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 通用广播事件
     *
     * @param eventCenter the event center
     */
    @Subscribe
    public void onEventOccucer(EventCenter eventCenter) {
        if (eventCenter == null) {
            return;
        }
        int _eventCode = eventCenter.getEventCode();
        eventCenter.getData();
        // Only event code 301 is acted on, and every other code is ignored. The isFinishing check
        // avoids calling finish on an activity that is already closing.
        switch (_eventCode) {
            case 301:
                if (!isFinishing()) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // This runs again on every resume. Any exception it throws is printed and swallowed,
            // so the screen still opens.
            StorageInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // The banner keeps a 16:9 shape at full screen width. For a width of 1080 the height is
        // 1080 * 9 / 16 = 607 after integer division.
        ViewGroup.LayoutParams layoutParams = rl_top.getLayoutParams();
        layoutParams.width = ToastUtils.getScreenWidth();
        layoutParams.height = layoutParams.width * 9 / 16;
        rl_top.setLayoutParams(layoutParams);
        image_top.loadImage(thumbPath);

        // The play overlay is shown only for video shares.
        if ("2".equals(shareType)) {
            ll_play.setVisibility(View.VISIBLE);
        } else {
            ll_play.setVisibility(View.GONE);
        }

        image_left.setOnClickListener(this);
        share_later.setOnClickListener(this);
        // The adapter is attached last; it depends on shareIcons, which onCreate built before
        // calling initViews.
        share_gridview.setAdapter(adapter);
    }

    /**
     * The Adapter.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // The grid size follows the icon set chosen in onCreate, so it has 1 or 4 cells.
            return shareIcons.length;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // The grid works by position alone and clicks are handled per view, so neither items
            // nor ids are needed here.
            return null;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View view,
                            ViewGroup parent) {
            Holder holder = null;
            // A recycled cell already carries its Holder in its tag, so its views are reused
            // without another lookup. A new cell is inflated with no parent and gets a new Holder
            // stored in its tag.
            if (view != null) {
                holder = (Holder) view.getTag();
            } else {
                view = DynamicLayoutInflater.inflate(
                        R.layout.item_share, null, false);
                holder = new Holder(view);
                view.setTag(holder);
            }

            holder.share_icon.setImageResource(shareIcons[position]);
            // Only icons are shown, and the name label stays hidden.
            holder.share_name.setVisibility(View.GONE);

            // The listener is replaced on every call, so a recycled cell shares the icon at its
            // current position rather than the one it was first built for.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareTo(shareIcons[position]);
                }
            });
            return view;
        }

    };

    /**
     * Caches the two views of one grid cell, and its constructor binds them from the cell's root
     * view.
     */
    class Holder {
        @Bind(R.id.share_icon)
        ImageView share_icon;
        @Bind(R.id.share_name)
        TextView share_name;

        public Holder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public void onClick(View view) {
        // The back icon and the later button do the same thing: they announce 301 to the other
        // subscribers and close this screen.
        switch (view.getId()) {
            case R.id.image_left:
                EventBus.getDefault().post(new EventCenter(301, 0));
                finish();
                break;
            case R.id.share_later:
                EventBus.getDefault().post(new EventCenter(301, 0));
                finish();
                break;
        }
    }

    private void shareTo(int iconRes) {
        // In wifi4g mode with that link active, no share is attempted and the tapped icon only
        // chooses a notice string. pengyouquan and weixin map to the same notice. Any other icon,
        // such as facebook, maps to -1, and the tap then returns silently.
        if (StorageInitializer.isWifi4gMode() && StorageInitializer.isWifi4gActive(this)) {
            int cnt = 0;
            switch (iconRes) {
                case R.mipmap.pengyouquan:
                    cnt = R.string.wifi4g_share_wechat;
                    break;
                case R.mipmap.weixin:
                    cnt = R.string.wifi4g_share_wechat;
                    break;
                case R.mipmap.qq:
                    cnt = R.string.wifi4g_share_qq;
                    break;
                case R.mipmap.sina:
                    cnt = R.string.wifi4g_share_sina;
                    break;
                default:
                    cnt = -1;
                    break;
            }
            if (cnt == -1) {
                return;
            }
            ToastUtils.showToastRes(cnt);
        } else {
            // Without a network connection, only the net_unconn toast appears and no dialog is
            // shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                // 阻止分享过程中的其他点击
                if (progressDialog == null) {
                    // The dialog is built once per activity and then reused. So the focus listener
                    // below is attached only when the first share in this activity's life uses the
                    // weixin icon.
                    progressDialog = createProgressDialog(this);
                    // 微信分享时，窗口失去焦点即关闭等待对话框
                    if (progressDialog instanceof MaterialDialogBuilderL.FocusDialog && (iconRes == R.mipmap
                            .weixin)) {
                        ((MaterialDialogBuilderL.FocusDialog) progressDialog).setOnWindowFocusChangeListener(new ViewTreeObserver
                                .OnWindowFocusChangeListener() {

                            @Override
                            public void onWindowFocusChanged(boolean hasFocus) {
                                // For weixin, the dialog closes as soon as its window loses focus,
                                // which happens when another window comes to the front.
                                if (!hasFocus) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                }
                // The dialog is shown before doShare so the share starts with it on screen. The
                // same instance is passed to ShareUtils.
                progressDialog.show();

                doShare(iconRes);
            } else {
                ToastUtils.showToast(getString(R.string.net_unconn));
            }
        }
    }

    private void doShare(int iconRes) {
        // Each target has a picture variant and a video variant. Video variants also receive
        // shareUrl, while picture variants receive only h5Url. An icon id with no case here does
        // nothing.
        switch (iconRes) {
            case R.mipmap.pengyouquan:
                if ("2".equals(shareType)) {
                    ShareUtils.shareVideoToMoments(this, shareUrl, h5Url, progressDialog);
                } else {
                    ShareUtils.shareToMoments(this, h5Url, progressDialog);
                }
                break;
            case R.mipmap.weixin:
                if ("2".equals(shareType)) {
                    ShareUtils.shareVideoToWechat(this, shareUrl, h5Url, progressDialog);
                } else {
                    ShareUtils.shareToWechat(this, h5Url, progressDialog);
                }
                break;
            case R.mipmap.facebook:
                if ("2".equals(shareType)) {
                    ShareUtils.shareVideoToFacebook(this, shareUrl, h5Url, progressDialog);
                } else {
                    ShareUtils.shareToFacebook(this, h5Url, progressDialog);
                }
                break;
            case R.mipmap.qq:
                if ("2".equals(shareType)) {
                    ShareUtils.shareVideoToQQ(this, shareUrl, h5Url, progressDialog);
                } else {
                    ShareUtils.shareToQQ(this, h5Url, progressDialog);
                }
                break;
            case R.mipmap.sina:
                if ("2".equals(shareType)) {
                    ShareUtils.shareVideoToSina(this, shareUrl, h5Url, progressDialog);
                } else {
                    ShareUtils.shareToSina(this, h5Url, progressDialog);
                }
                break;
        }
    }

    /**
     * 创建对话框
     */
    public Dialog createProgressDialog(Context context) {
        // progress(true, 0) gives an indeterminate spinner with the please_wait text. Unlike the
        // dialog in ShareEditActivity, no cancelable setting is applied here.
        MaterialDialog dialog = new MaterialDialogBuilderL(context)
                .content(R.string.please_wait)
                .progress(true, 0).build();
        return dialog;
    }

}
