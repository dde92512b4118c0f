/*
 * A TextView whose clicks toggle its own selected state before any listener set by callers runs.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SelectableTextView extends TextView {
    private OnClickListener mOnClickListener;
    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The toggle is registered through super, and the overridden setOnClickListener only
        // stores the caller's listener, so callers cannot replace the toggle.
        super.setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelected()){
                    setSelected(false);
                }else{
                    setSelected(true);
                }
                if(null != mOnClickListener){
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }
}
