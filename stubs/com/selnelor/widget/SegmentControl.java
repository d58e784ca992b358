/*
 * Stand-in for the outside segmented-control widget (com.selnelor.widget.SegmentControl), which no
 * registry serves. It keeps only the members the file browser calls: setText, the click listener
 * and its getter. Each segment is a text cell; the selected one is drawn filled.
 */
package com.selnelor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControl extends LinearLayout
{
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_NORMAL = 0xFFFFFFFF;

    private OnSegmentControlClickListener mListener;
    private int mSelected = 0;

    public interface OnSegmentControlClickListener
    {
        void onSegmentControlClick(int index);
    }

    public SegmentControl(Context context)
    {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(COLOR_SELECTED);
    }

    public void setText(String... texts)
    {
        removeAllViews();
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < texts.length; i++)
        {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setText(texts[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(1, 1, 1, 1);
            addView(tv, lp);
            tv.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    select(index);
                    if (mListener != null)
                    {
                        mListener.onSegmentControlClick(index);
                    }
                }
            });
        }
        select(mSelected < texts.length ? mSelected : 0);
    }

    private void select(int index)
    {
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++)
        {
            TextView tv = (TextView) getChildAt(i);
            tv.setBackgroundColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setTextColor(i == index ? Color.WHITE : COLOR_SELECTED);
            tv.setSelected(i == index);
        }
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener)
    {
        mListener = listener;
    }

    public OnSegmentControlClickListener getOnSegmentControlClicklistener()
    {
        return mListener;
    }
}
