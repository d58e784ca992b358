package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The thumbnail grid. Each touch is first offered to the listener set by the file browser; when it
 * returns true (the pull header took the gesture) the grid does not scroll or click with it.
 */
public class HiGridView extends GridView
{
    private OnTouchEventListen mTouchListen;

    public interface OnTouchEventListen
    {
        /**
         * @return true when the event is consumed and the grid must not handle it
         */
        boolean OnTouchEvent(MotionEvent ev);
    }

    public HiGridView(Context context)
    {
        super(context);
    }

    public HiGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HiGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnToulisten(OnTouchEventListen listen)
    {
        mTouchListen = listen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (mTouchListen != null && mTouchListen.OnTouchEvent(ev))
        {
            // The grid saw the DOWN: cancel its press and long-press check.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
