/*
 * Stand-in for PullToRefreshGridView of the pull-to-refresh library (served by no registry): a GridView (taking the
 * layout's grid attributes, such as numColumns) that can be pulled past its last row; see PullToRefreshBase.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

public class PullToRefreshGridView extends PullToRefreshBase<GridView>
{
    public PullToRefreshGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs)
    {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullEnd()
    {
        GridView grid = getRefreshableView();
        return grid.getAdapter() == null || grid.getAdapter().isEmpty() || !grid.canScrollVertically(1);
    }

    public void setAdapter(ListAdapter adapter)
    {
        getRefreshableView().setAdapter(adapter);
    }
}
