/*
 * Adds nothing to TabPageIndicator; it only passes the XML-inflation constructor through.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class TabPageIndicatorCommon extends TabPageIndicator {
    public TabPageIndicatorCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
