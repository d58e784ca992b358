/*
 * Binds the views of one gallery grid item and drives its ClockView cache-progress bar. The
 * download rate is saved in preferences under the item's position as a string, so restoreProgress
 * can redraw it after the view is reused. markComplete and updateProgress clear that saved rate.
 * The progress methods compare the bar's tag, unboxed as an int, against a position, so the tag
 * must hold an Integer and setItemData should run first.
 */
package com.zennevio.drone.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.utils.PrefsUtils;
import com.zennevio.drone.utils.ToastUtils;
import com.zennevio.drone.widgets.ClockView;
import com.zennevio.drone.widgets.NetworkImageView;

public class CountItemViewHolder extends RecyclerView.ViewHolder {

  // 图片所在的布局
  public NetworkImageView galleryImage;
  // 播放按钮
  public ImageView playIcon;

  public ImageView downloadFlag;

  public FrameLayout selectLayout;

  public ClockView loadProgress;

  public TextView durationText;

  public TextView titleText;

  public TextView selectInfoText;

  public TextView picSizeText;

  public String filePath;

  public int position;
  public String fileName;

  public CountItemViewHolder(View view) {
    super(view);

    // Each lookup may return null when the inflated layout lacks that id, so only the image and
    // the progress bar are configured behind null checks.
    galleryImage = (NetworkImageView) view.findViewById(R.id.gallery_image);
    // 填充模式
    if (galleryImage != null) {
      galleryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      galleryImage.setDefaultImage(R.mipmap.image_placholder);
    }

    // 播放按钮
    playIcon = (ImageView) view.findViewById(R.id.image_play);
    // 缓存标识
    downloadFlag = (ImageView) view.findViewById(R.id.download_flag);
    // 选择标识
    selectLayout = (FrameLayout) view.findViewById(R.id.select_pic);
    // 缓存条目加载进度
    loadProgress = (ClockView) view.findViewById(R.id.gallery_load_progress);
    if (loadProgress != null) {
      loadProgress.setBackGroundAlpha(0.8f);
    }

    durationText = (TextView) view.findViewById(R.id.tv_mp4_duration);

    titleText = (TextView) view.findViewById(R.id.title);

    selectInfoText = (TextView) view.findViewById(R.id.select_info);

    picSizeText = (TextView) view.findViewById(R.id.pic_size);
  }

  /**
   * 缓存完成标识
   */
  public void markComplete() {
    // The tag records which row the reused bar now shows, so a late callback for another row
    // leaves it alone; the saved rate is removed either way.
    if ((int) loadProgress.getTag() == position) {
      loadProgress.setMax(1);
      loadProgress.setProgress(1);
    }
    PrefsUtils.remove(ToastUtils.getContext(), String.valueOf(position));
  }

  /**
   * The progress argument is not read; the bar is drawn from totalSize and position instead.
   */
  public void updateProgress(int progress, long totalSize, long position) {
    if ((int) loadProgress.getTag() == this.position) {
      if (totalSize > 0 && position > 0) {
        loadProgress.setMax(100);
        // The value is totalSize divided by position, times 100, so totalSize 50 with position 100
        // gives 0.5 × 100 = 50 of 100.
        loadProgress.setProgress((int) (((float) totalSize / (float) position) * 100));
      } else {
        loadProgress.setMax(1);
        loadProgress.setProgress(0);
      }
    }
    PrefsUtils.remove(ToastUtils.getContext(), String.valueOf(this.position));
  }

  /**
   * 加载管理器异步更新进度条
   *
   * @param currentPosition 当前位置
   * @param totalSize       总位置
   * @param downloadPosition 下载位置
   */
  public void updateProgressAt(int currentPosition, long totalSize, long position, int downloadPosition) {
    // A non-positive position gives a rate of 0 rather than a division by zero; for example, 30 /
    // 60 stores 0.5 and draws 50.
    float rate = position > 0 ? (float) totalSize / (float) position : 0f;
    PrefsUtils.put(ToastUtils.getContext(), String.valueOf(downloadPosition), rate);
    // The rate is saved even when the bar shows another row, so restoreProgress can pick it up
    // later.
    if ((int) loadProgress.getTag() == downloadPosition) {
      loadProgress.setMax(100);
      loadProgress.setProgress((int) (rate * 100));
    }
  }

  /**
   * 设置条目名字
   */
  public void setTitle(String s) {
    this.titleText.setText(s);
  }

  /**
   * 设置当前Item参数
   */
  public void setItemData(String url, int position, String txt) {
    // These values must be set before any progress method runs, since each one compares the bar's
    // tag with position.
    this.filePath = url;
    this.position = position;
    this.fileName = txt;
  }

  /**
   * 恢复进度条
   */
  public void restoreProgress() {
    if ((int) loadProgress.getTag() == position) {
      // With no saved rate the default of 0 leaves an empty bar.
      float rate = (float) PrefsUtils.get(ToastUtils.getContext(), String.valueOf(this.position), 0f);
      loadProgress.setMax(100);
      loadProgress.setProgress((int) (rate * 100));
    }
  }
}
