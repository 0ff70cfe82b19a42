package com.lannovel.tms;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannovel.tms.utils.TMSUtils;

/**
 * A TextView drawn in the app's medium font (assets/RobotoMedium.ttf), made in code or from
 * layouts.
 */
public class TextViewRobotMedium extends TextView {

    public TextViewRobotMedium(Context context) {
        this(context, null);
    }

    public TextViewRobotMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TMSUtils.getRobotoMediumFont(context));
    }
}
