/*
 * Filter dialog that chooses between three modes, held in choiceType: mode 1 filters by sales
 * ranges, mode 2 shows deleted items and mode 3 shows newly created ones. In mode 1 the selected
 * ranges are kept in salesRanglist as the strings "0-30", "30-50", "50-100" and "100-". Each click
 * changes choiceType or the list, then calls initBtnState, which rebuilds every button's selected
 * state from those two values. The caller reads the result through getChoiceType and
 * getSalesRangeList, usually from the listener given to setOkBtn.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 网点销量筛选对话框
 */
public class DialogNetworkSalesFliter extends Dialog implements View.OnClickListener {
    //默认按销量频道过滤
    private int choiceType = 1;
    private String salesRange = "";
    private TextView mFirstCount;
    private TextView mSecondCount;
    private TextView mThirdCount;
    private TextView mFourthCount;
    private ImageView mSalesLevelBtn;
    private ImageView mHaveDeletedBtn;
    private ImageView mNewCreatBtn;
    private Button mOkButton;

    /**
     * This default is replaced by the list passed to the constructor.
     */
    private List<String> salesRanglist = new ArrayList<>(Arrays.asList("0-30", "30-50", "50-100", "100-"));
    /**
     * The order matters: a view's position plus one becomes choiceType in onClickSalesType.
     */
    private List<ImageView> salesTypeViewList = new ArrayList<>();

    public DialogNetworkSalesFliter(Context context, int choiceType, List<String> salesRanglist) {
        super(context, R.style.XDialog);
        this.choiceType = choiceType;
        // The caller's list is stored, not copied, and is changed in place, so the caller sees
        // each edit until onClickSalesType swaps in a new list.
        this.salesRanglist = salesRanglist;
        initViews();
    }

    private void initViews() {
        // The back key doesn't close the dialog; it closes only through code such as the OK
        // listener.
        setCancelable(false);
        setContentView(R.layout.dlg_network_fliter);
        mFirstCount = (TextView) findViewById(R.id.first_sales_btn);
        mSecondCount = (TextView) findViewById(R.id.sencond_sales_btn);
        mThirdCount = (TextView) findViewById(R.id.third_sales_btn);
        mFourthCount = (TextView) findViewById(R.id.fourth_sales_btn);
        mFirstCount.setOnClickListener(CountClickListener);
        mSecondCount.setOnClickListener(CountClickListener);
        mThirdCount.setOnClickListener(CountClickListener);
        mFourthCount.setOnClickListener(CountClickListener);
        // The tag is the range string each button adds to or removes from salesRanglist.
        mFirstCount.setTag("100-");
        mSecondCount.setTag("50-100");
        mThirdCount.setTag("30-50");
        mFourthCount.setTag("0-30");
        mSalesLevelBtn = (ImageView) findViewById(R.id.salse_level_check_Iv);
        mSalesLevelBtn.setOnClickListener(this);
        mHaveDeletedBtn = (ImageView) findViewById(R.id.delete_check_Iv);
        mHaveDeletedBtn.setOnClickListener(this);
        mNewCreatBtn = (ImageView) findViewById(R.id.creat_check_Iv);
        mNewCreatBtn.setOnClickListener(this);
        salesTypeViewList.add(mSalesLevelBtn);
        salesTypeViewList.add(mHaveDeletedBtn);
        salesTypeViewList.add(mNewCreatBtn);
        initBtnState();
        mOkButton = (Button) findViewById(R.id.ok_btn);
    }

    /**
     * Mode 2 or 3 empties the list. The sales-level box is checked only when all four ranges are
     * present, and each range present selects its button.
     */
    private void initBtnState() {
        // choiceType 2:已删除 3:新建 时清空销量区间
        if (choiceType == 2) {
            mHaveDeletedBtn.setSelected(true);
            salesRanglist.clear();
        }
        if (choiceType == 3) {
            mNewCreatBtn.setSelected(true);
            salesRanglist.clear();
        }
        if (salesRanglist.size() == 4) {
            mSalesLevelBtn.setSelected(true);
        }else {
			mSalesLevelBtn.setSelected(false);
		}
        if (salesRanglist.size() == 0) {
            mFirstCount.setSelected(false);
            mSecondCount.setSelected(false);
            mThirdCount.setSelected(false);
            mFourthCount.setSelected(false);
        }
        // This loop only selects buttons; a range that was removed is deselected by the click
        // listener itself.
        for (int i = 0; i < salesRanglist.size(); i++) {
            if (salesRanglist.get(i).equals("0-30")) {
                mFourthCount.setSelected(true);
            }
            if (salesRanglist.get(i).equals("30-50")) {
                mThirdCount.setSelected(true);
            }
            if (salesRanglist.get(i).equals("50-100")) {
                mSecondCount.setSelected(true);
            }
            if (salesRanglist.get(i).equals("100-")) {
                mFirstCount.setSelected(true);
            }
        }
    }

    /**
     * Turning a range on always switches back to mode 1 and clears the two other modes. For
     * example, adding the fourth range makes the list size 4, so initBtnState checks the
     * sales-level box; removing any one range unchecks it.
     */
    private View.OnClickListener CountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String str = view.getTag().toString();
            if (view.isSelected()) {
                view.setSelected(false);
                salesRanglist.remove(str);
            } else {
                choiceType = 1;
                mHaveDeletedBtn.setSelected(false);
                mNewCreatBtn.setSelected(false);
                view.setSelected(true);
                salesRanglist.add(str);
            }
            initBtnState();
            Log.v("salesRanglist", salesRanglist.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        final int margin = (int) getContext().getResources().getDimension(R.dimen.dialog_margin);
        // The dialog is as wide as the screen less a margin on each side, e.g. 1080 - 2 × 40 =
        // 1000 px.
        params.width = dm.widthPixels - margin * 2;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    public void setOkBtn(String title, View.OnClickListener listener) {
        if (mOkButton != null) {
            if (!TextUtils.isEmpty(title))
                mOkButton.setText(title);
            mOkButton.setOnClickListener(listener);
        }
    }

    public int getChoiceType() {
        return choiceType;
    }

    /**
     * Returns the current list object, which may be a different instance from the one passed to
     * the constructor.
     */
    public List<String> getSalesRangeList() {
        return salesRanglist;
    }

    /**
     * Any exception from showing is discarded; dismiss below does the same.
     */
    @Override
    public void show() {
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

    @Override
    public void onClick(View view) {
        // All three mode buttons share the same handling.
        switch (view.getId()) {
            case R.id.salse_level_check_Iv:
                onClickSalesType(view);
                break;
            case R.id.delete_check_Iv:
                onClickSalesType(view);
                break;
            case R.id.creat_check_Iv:
                onClickSalesType(view);
                break;
        }
    }

    /**
     * Acts like a radio group: only the clicked mode is selected, and choiceType becomes its
     * position plus one.
     */
    private void onClickSalesType(View view) {
        for (int i = 0; i < salesTypeViewList.size(); i++) {
            if (salesTypeViewList.get(i) == view) {
                salesTypeViewList.get(i).setSelected(true);
                choiceType = i + 1;
            } else {
                salesTypeViewList.get(i).setSelected(false);
            }
        }
        if (mSalesLevelBtn.isSelected()) {
            salesRanglist.clear();
            // Choosing mode 1 always selects all four ranges in a fresh list, so a list held by
            // the caller is no longer updated.
            salesRanglist = new ArrayList<>(Arrays.asList("0-30", "30-50", "50-100", "100-"));
        }
        // For modes 2 and 3 this empties the list and deselects every range button.
        initBtnState();
    }
}
