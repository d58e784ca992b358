/*
 * Backs a grid of one album's photos or videos for picking media to publish. Each cell loads its
 * thumbnail, shows a play mark only for video albums, shows the item's time label and shows a
 * selection mark on the chosen cell. Tapping a cell records its position and redraws the grid so
 * the mark moves. It then posts a MediaEvent on the default EventBus with the album's type and the
 * item's path.
 */
package com.zennevio.drone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennevio.drone.R;
import com.zennevio.drone.bean.AlbumModel;
import com.zennevio.drone.bean.MediaEvent;
import com.zennevio.drone.bean.MediaModel;
import com.zennevio.drone.widgets.NetworkImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择发布用的媒体格子：缩略图、视频标记、时间标签；点选一格即发出 MediaEvent（类型 "1" 照片、"2" 视频）
 */
public class MediaGridAdapter extends BaseAdapter {
    private final Context context;
    private final AlbumModel album;
    private final int layoutId;
    /**
     * -1 means nothing is chosen, so no cell shows the select mark until the first tap.
     */
    private int selectedPosition = -1;

    public MediaGridAdapter(Context context, AlbumModel album, int layoutId) {
        this.context = context;
        this.album = album;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // Reads the album's list on each call, so the count follows changes to it once
        // notifyDataSetChanged is called.
        return album.getData().size();
    }

    @Override
    public Object getItem(int position) {
        return album.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are, so every field below is reset on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final MediaModel item = album.getData().get(position);
        NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.gallery_image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setDefaultImage(R.mipmap.image_placholder);
        image.loadImage(item.getPath());
        convertView.findViewById(R.id.image_play).setVisibility(album.isVideo() ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_mp4_duration)).setText(item.getTime());
        // Set on every bind so a recycled view does not keep the mark of the cell it showed
        // before.
        convertView.findViewById(R.id.select_pic).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so a recycled view reports its current position and
        // item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Redraws all cells so the mark leaves the old cell and appears on the new one.
                notifyDataSetChanged();
                EventBus.getDefault().post(new MediaEvent(album.isVideo() ? "2" : "1", item.getPath(), position));
            }
        });
        return convertView;
    }
}
