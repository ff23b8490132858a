/*
 * An AppCompat EditText that only offers the attribute constructor used when inflating from layout
 * XML.
 */
package com.elnorex.phonelocation.wiget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class XEditText extends AppCompatEditText {
    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
