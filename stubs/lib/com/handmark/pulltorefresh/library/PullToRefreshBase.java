/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh library (served by no registry): a view that holds a
 * scrolling view and, in mode PULL_FROM_END, lets a person pull past the end of it. A loading row below it shows the
 * pull label, then the release label once pulled far enough; let go there, it shows the refreshing label and calls
 * the OnRefreshListener until onRefreshComplete(). Mode DISABLED never calls it. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
    public enum Mode
    {
        DISABLED, PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View>
    {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView loadingRow;
    private final int touchSlop, pullDistance;
    private CharSequence pullLabel = "", refreshingLabel = "", releaseLabel = "";
    private Mode mode = Mode.PULL_FROM_END;
    private OnRefreshListener<T> listener;
    private boolean pulling, refreshing;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        loadingRow = new TextView(context);
        loadingRow.setGravity(Gravity.CENTER);
        loadingRow.setPadding(0, 16, 0, 16);
        loadingRow.setVisibility(GONE);
        addView(loadingRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = Math.round(64 * getResources().getDisplayMetrics().density);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the scrolling view shows its end, so that a pull up goes past it. */
    protected abstract boolean isReadyForPullEnd();

    protected final T getRefreshableView()
    {
        return refreshableView;
    }

    public final void setMode(Mode mode)
    {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener)
    {
        this.listener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy()
    {
        return new ILoadingLayout()
        {
            @Override
            public void setPullLabel(CharSequence label)
            {
                pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label)
            {
                refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label)
            {
                releaseLabel = label;
            }

            @Override
            public void setTextTypeface(Typeface tf)
            {
                loadingRow.setTypeface(tf);
            }
        };
    }

    public final void onRefreshComplete()
    {
        refreshing = false;
        loadingRow.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return follow(event) && pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!follow(event))
            return false;
        boolean farEnough = startY - event.getY() >= pullDistance;
        if (pulling && event.getAction() == MotionEvent.ACTION_MOVE)
        {
            loadingRow.setText(farEnough ? releaseLabel : pullLabel);
            loadingRow.setVisibility(VISIBLE);
        }
        else if (pulling && event.getAction() == MotionEvent.ACTION_UP && farEnough)
        {
            refreshing = true;
            loadingRow.setText(refreshingLabel);
            if (listener != null)
                listener.onRefresh(this);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            loadingRow.setVisibility(GONE);
        return true;
    }

    // Follows a gesture while a pull may start; it pulls once it went up past the touch slop at the end of the view
    private boolean follow(MotionEvent event)
    {
        if (mode == Mode.DISABLED || refreshing)
            return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            startY = event.getY();
            pulling = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE && !pulling && startY - event.getY() > touchSlop && isReadyForPullEnd())
            pulling = true;
        return true;
    }
}
