/*
 * Part of the stand-in for the pull-to-refresh library (see PullToRefreshBase): the labels and font the loading
 * row shows. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout
{
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);
}
