/*
 * Stacks a header of zero height above a HiGridView and resizes it as touch events arrive through
 * onTouch. A drag down that starts while the grid is at its top moves the status from idle to
 * pull, and the header grows to half the finger distance. Released at half the threshold or more,
 * the status becomes refreshing: the header is held at the full threshold and the listener's
 * onRefresh runs. finishRefreshing returns the status to idle and hides the header. While
 * refreshing, onTouch returns false, so the grid scrolls normally.
 */
package com.selnelor.dv.filebrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.app.res.AppResource;

/**
 * Pull-to-refresh wrapper of the thumbnail grid: a header above the HiGridView grows while the grid,
 * scrolled to its top, is pulled down. Released past the threshold it stays open and calls
 * onRefresh until finishRefreshing closes it.
 */
public class RefreshHeadView extends LinearLayout
{
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PULL = 1;
    private static final int STATUS_REFRESHING = 2;

    private final View mHeader;
    private final ProgressBar mProgress;
    private HiGridView mGridView;
    private PullToRefreshListener mListener;
    private int mStatus = STATUS_IDLE;
    /**
     * -1 means no pull start is recorded for the current gesture.
     */
    private float mDownY = -1;
    /**
     * 60 dp: the open height while refreshing. A release needs the header at half this, so at
     * density 2 the threshold is 120 px, the release needs 60 px, and the finger must have moved
     * 120 px.
     */
    private final int mThreshold;

    public interface PullToRefreshListener
    {
        void onRefresh();
    }

    public RefreshHeadView(Context context)
    {
        this(context, null);
    }

    public RefreshHeadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.addView(mProgress, new LayoutParams(mThreshold / 2, mThreshold / 2));
        mHeader = header;
        // Inserted at index 0 with height 0, so it is invisible until a pull resizes it.
        addView(mHeader, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    /**
     * The grid is the HiGridView child of this view; one is added when the layout has none.
     */
    public HiGridView getScrollView()
    {
        if (mGridView == null)
        {
            // The loop does not stop at the first match, so the last HiGridView child is the one
            // kept.
            for (int i = 0; i < getChildCount(); i++)
            {
                if (getChildAt(i) instanceof HiGridView)
                {
                    mGridView = (HiGridView) getChildAt(i);
                }
            }
            // No grid in the layout: a 3-column one with the ibImgGridView id is created and added
            // below the header.
            if (mGridView == null)
            {
                mGridView = new HiGridView(getContext());
                mGridView.setId(AppResource.Id.ibImgGridView);
                mGridView.setNumColumns(3);
                addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        return mGridView;
    }

    public void setOnRefreshListener(PullToRefreshListener listener)
    {
        mListener = listener;
    }

    public void finishRefreshing()
    {
        mStatus = STATUS_IDLE;
        setHeaderHeight(0);
    }

    private boolean isGridAtTop()
    {
        HiGridView grid = getScrollView();
        if (grid.getChildCount() == 0)
        {
            // An empty grid counts as scrolled to the top, so a pull can refresh an empty list.
            return true;
        }
        // At the top means the first item is visible and its top has not scrolled above the grid's
        // top padding.
        return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
    }

    private void setHeaderHeight(int height)
    {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    /**
     * @return true while this header takes the gesture (pulling or just released)
     */
    public boolean onTouch(MotionEvent ev)
    {
        if (mStatus == STATUS_REFRESHING)
        {
            return false;
        }
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Returns false so the grid still receives the DOWN, in case the gesture turns
                // into a scroll or a click.
                mDownY = isGridAtTop() ? ev.getRawY() : -1;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0)
                {
                    // The grid was not at its top when the finger went down: each move checks
                    // again, so a pull can start once the grid has scrolled back up within the
                    // same gesture.
                    mDownY = isGridAtTop() ? ev.getRawY() : -1;
                    return false;
                }
                float dy = ev.getRawY() - mDownY;
                // Upward moves are ignored until pulling starts; once pulling, moving back up only
                // shrinks the header, and the move is still consumed.
                if (dy <= 0 && mStatus != STATUS_PULL)
                {
                    return false;
                }
                mStatus = STATUS_PULL;
                // Half the finger distance: a 100 px drag opens the header 50 px.
                setHeaderHeight((int) Math.max(0, dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mStatus != STATUS_PULL)
                {
                    return false;
                }
                // Compared against the live header height, so dragging back up before release
                // cancels the refresh.
                if (mHeader.getLayoutParams().height >= mThreshold / 2)
                {
                    mStatus = STATUS_REFRESHING;
                    setHeaderHeight(mThreshold);
                    if (mListener != null)
                    {
                        mListener.onRefresh();
                    }
                } else
                {
                    finishRefreshing();
                }
                // The release is consumed so the grid does not treat it as a click.
                return true;
            default:
                return false;
        }
    }
}
