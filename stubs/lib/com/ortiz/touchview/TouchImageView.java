/*
 * Stand-in for TouchImageView of the touch-view library (served by no registry): the zoomable image view the gallery
 * shows a picture in. Here a plain ImageView; the app calls only ImageView's own members.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView
{
    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
