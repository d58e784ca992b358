/*
 * Upgrade page on top of the settings page. Subclasses supply the server check, the stored package
 * info and the current version. One download runs at a time, guarded by isUpdating. Progress,
 * failure and the MD5 check result are written into tvProgress. handleBack lets the host ask for
 * confirmation before leaving during a download. If leaving is confirmed, the request is cancelled
 * by using this fragment as the tag.
 */
package com.zennevio.drone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.DobbyOSVersionInfo;
import com.zennevio.drone.net.HttpRequestUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;

/**
 * 升级页：当前版本与服务器最新版本，检查更新，下载升级包（下载中为「升级中」，离开要确认）并校验 md5。
 */
public abstract class UpgradePageFragment extends SettingsPageFragment {

    protected TextView tvVersion;
    protected TextView tvProgress;
    protected Button btnUpgrade;
    /**
     * Set when a download starts; cleared on error, on response or on a confirmed leave.
     */
    protected boolean isUpdating;

    /** 向服务器查询最新升级包 */
    protected abstract void checkServer();

    /** 本地存的服务器最新升级包，没有时为 null */
    protected abstract DobbyOSVersionInfo getPackageInfo();

    protected abstract long getCurrentVersion();

    @Override
    protected void addItems() {
        tvVersion = addText("");
        tvProgress = addText("");
        addButton(R.string.upgrade_check, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshVersion runs right away and shows whatever getPackageInfo holds at that
                // moment; onResume refreshes again.
                checkServer();
                refreshVersion();
            }
        });
        btnUpgrade = addButton(R.string.upgrade_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        refreshVersion();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVersion();
    }

    protected void refreshVersion() {
        // Views do not exist before addItems, so the call is skipped then.
        if (tvVersion == null) {
            return;
        }
        DobbyOSVersionInfo info = getPackageInfo();
        tvVersion.setText(getString(R.string.upgrade_versions, getCurrentVersion(),
                info == null ? "-" : String.valueOf(info.systemVersion)));
    }

    private void startDownload() {
        refreshVersion();
        final DobbyOSVersionInfo info = getPackageInfo();
        // A second tap during a download is ignored.
        if (isUpdating) {
            return;
        }
        // With no package or no URL, nothing is downloaded.
        if (info == null || info.downLoadUrl == null) {
            tvProgress.setText(R.string.upgrade_no_package);
            return;
        }
        isUpdating = true;
        tvProgress.setText(getString(R.string.upgrade_percent, 0));
        // The file is saved under the app's private files dir in "upgrade", using the package's
        // file name.
        File dir = new File(getActivity().getFilesDir(), "upgrade");
        HttpRequestUtils.downloadFile(this, info.downLoadUrl, new FileCallBack(dir.getPath(), info.fileName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                // Skips updates once a leave is confirmed, so a cancelled download does not
                // overwrite the text.
                if (isUpdating && tvProgress != null) {
                    // Uses the view's context because the fragment may already be detached. A
                    // progress of 0.37 shows as 37.
                    tvProgress.setText(tvProgress.getContext().getString(R.string.upgrade_percent, (int) (progress * 100)));
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                isUpdating = false;
                if (tvProgress != null) {
                    tvProgress.setText(R.string.upgrade_download_fail);
                }
            }

            @Override
            public void onResponse(File file, int id) {
                isUpdating = false;
                if (tvProgress != null) {
                    // Case-insensitive MD5 comparison; a missing expected MD5 counts as wrong.
                    tvProgress.setText(info.md5 != null && info.md5.equalsIgnoreCase(md5(file))
                            ? R.string.upgrade_file_ok : R.string.upgrade_file_wrong);
                }
            }
        });
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    digest.update(buf, 0, len);
                }
            } finally {
                // The stream is closed even when a read fails.
                in.close();
            }
            // Signum 1 keeps the number positive, and %032x restores leading zeros to 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Any failure yields an empty string instead of throwing.
            return "";
        }
    }

    /**
     * type 1 退出设置，2 切换页面。不在升级时：退出直接 confirm，切换返回 false 由调用方切换；
     * 升级中：先确认，确认后停止下载再 confirm，返回 true。
     */
    protected boolean handleBack(int type, final Runnable confirm) {
        // When not updating: type 1 runs confirm at once, any other type returns false so the
        // caller switches pages itself.
        if (!isUpdating) {
            if (type == 1) {
                confirm.run();
            }
            return false;
        }
        ToastUtils.showConfirmDialog(getActivity(),
                type == 1 ? R.string.upgrade_exit_confirm : R.string.upgrade_switch_confirm,
                android.R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before cancelling, so late progress callbacks are
                        // ignored; confirm runs last.
                        isUpdating = false;
                        HttpRequestUtils.cancelRequests(UpgradePageFragment.this);
                        confirm.run();
                    }
                }, android.R.string.cancel);
        // True tells the caller not to act now; confirm runs only if the user agrees.
        return true;
    }
}
