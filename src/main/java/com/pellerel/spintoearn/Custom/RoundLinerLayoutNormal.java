/*
 * A LinearLayout subclass that adds no behavior of its own; its three constructors pass straight
 * to LinearLayout, so it can be built in code or inflated from XML, with or without a default
 * style attribute.
 */
package com.pellerel.spintoearn.Custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinerLayoutNormal extends LinearLayout
{
    public RoundLinerLayoutNormal(Context context) {
        super(context);
    }

    public RoundLinerLayoutNormal(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundLinerLayoutNormal(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
