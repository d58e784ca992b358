/*
 * Sets RecyclerView item margins. Mode 1 treats items as three columns: each side gets spacing,
 * the outer left and right columns get double, and the first three items get a double top. Any
 * other mode adds only a top margin. Adjacent cells together leave 2 × spacing between them, which
 * matches the doubled outer edges.
 */
package com.zennevio.drone.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView Item间距
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanMode;

    /**
     *
     * @param spacing 间距
     * @param spanMode 为1时按三列设置间距
     */
    public SpacesItemDecoration(int spacing, int spanMode) {
        this.spacing = spacing;
        this.spanMode = spanMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanMode == 1) {
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            outRect.top = spacing;
            // 左边元素
            if (parent.getChildLayoutPosition(view) % 3 == 0) {
                // Example: spacing 8 and position 3 give left 16, right 8, top 8, bottom 8.
                outRect.left = spacing * 2;
            }
            // 右边元素
            if (parent.getChildLayoutPosition(view) % 3 == 2) {
                outRect.right = spacing * 2;
            }

            // 第一行
            if (parent.getChildLayoutPosition(view) == 0 || parent.getChildLayoutPosition(view) == 1 || parent.getChildLayoutPosition(view) == 2) {
                // Position 2 ends with right 16 and top 16, since it is both the right column and
                // in the first row.
                outRect.top = spacing * 2;
            }
        } else {
            // Left, right and bottom stay as they arrived, so only vertical gaps appear.
            outRect.top = spacing;
        }

    }
}
