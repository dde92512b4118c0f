/*
 * Dialog in which the user steps a whole-number count up or down with two image buttons. The count
 * is stored only as the text of mCountTv, which getDayCount parses each time. setOkBtn supplies
 * the OK button's text and action, and show and dismiss discard any exception.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;

/**
 * 增减天数对话框
 */
public class DialogAddDate extends AppCompatDialog implements View.OnClickListener {
    private TextView mCountTv;
    private ImageView mAddBtn;
    private ImageView mSubBtn;
    private Button mOkButton;

    public DialogAddDate(Context context)  {
        super(context, R.style.XDialog);
        initViews();
    }

    private void initViews() {

        // The dialog is not closed by a touch outside it.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dlg_add_date);
        mCountTv = (TextView) findViewById(R.id.count);
        mAddBtn = (ImageView) findViewById(R.id.add_btn);
        mSubBtn = (ImageView) findViewById(R.id.sub_btn);
        mOkButton = (Button) findViewById(R.id.ok_btn);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click reads the text, parses it and writes it back one higher, e.g. "3"
                // becomes "4"; the minus button below does the same one lower.
                int addCount = getDayCount();
                mCountTv.setText(String.valueOf(addCount + 1));
            }
        });
        mSubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int subCount = getDayCount();
                mCountTv.setText(String.valueOf(subCount - 1));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public int getDayCount() {
        // The trimmed text must be an integer, or parsing throws; the starting value comes from
        // the layout.
        return Integer.valueOf(mCountTv.getText().toString().trim());
    }


    /**
     * A null or empty title keeps the layout's text. The listener replaces any earlier one, and
     * the dialog closes only if that listener dismisses it.
     */
    public void setOkBtn(String title, View.OnClickListener listener) {
        if (mOkButton != null) {
            if (!TextUtils.isEmpty(title))
                mOkButton.setText(title);
            mOkButton.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        // Any exception from showing is discarded; dismiss below does the same.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Any click routed to this dialog closes it.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
