/*
 * A LinearLayout whose clicks set the selected state of every child and then call any listener set
 * by callers.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SelectableLinearLayout extends LinearLayout {
    private OnClickListener mOnClickListener;
    public SelectableLinearLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child receives the inverse of the layout's own selected state. This handler
                // does not change the layout's own state.
                boolean new_selected = !isSelected();

                for(int i = 0; i < getChildCount(); ++i) {
                    View child = getChildAt(i);
                    child.setSelected(new_selected);
                }

                if(null != mOnClickListener){
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Stores the caller's listener for the internal handler to call; the child-selecting handler
     * stays registered.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }
}
