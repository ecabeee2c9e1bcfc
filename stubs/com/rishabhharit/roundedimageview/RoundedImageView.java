/*
 * Stand-in for the RoundedImageView library (not served by any registry here): an ImageView,
 * made from layouts, without the rounded corners.
 */
package com.rishabhharit.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
