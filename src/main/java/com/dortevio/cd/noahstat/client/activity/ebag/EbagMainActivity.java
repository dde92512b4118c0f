/*
 * Shows a summary screen for a chosen date range: a count, three fixed detail rows each for sales
 * and orders, and three task progress bars. onCreate builds all views and then requests the
 * summary; the Gson-parsed response is cached in mEbagSummeryData, which every set*Data method
 * reads. Display modes are kept in the views themselves: the selected state of each switch image
 * picks price figures (with a ¥ prefix) over totals, and the disabled task button marks which task
 * percentages are shown. Picking a new range in the calendar screen updates the date fields and
 * the static EbagParameter dates, then requests the data again.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.EbagParameter;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.ebag.EbagSummaryResponse;
import com.dortevio.cd.noahstat.client.ui.ProgressBarPercent;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智慧教育概览
 */
public class EbagMainActivity extends BaseActivity implements View.OnClickListener{

    public static final String EBAG_HELP = "ebag_help";
    /**
     * Request code that onActivityResult checks to recognise the calendar screen's reply.
     */
    private static final int REQUEST_SELECT_DATE = 0x6f;

    /**
     * minDate and maxDate are sent to the calendar as its bounds. startDate's initial value is
     * replaced by setDisfaultDate during initView, before anything reads it.
     */
    private String minDate = "2016-01-01";
    private String startDate = "2017-01-01";
    private String endDate;
    private String maxDate = "";

    private ProgressBarPercent mCurrrentTaskPer, mMonthTashPer, mYearTaskPer;
    private TextView mActiveCountTv, mSalesCountTv, mOrderCountTv, mYearTaskTv;
    private ImageView mSalesSwitchBtn, mOrderSwitchBtn;
    private Button mTaskSalesBtn, mTaskOrderBtn;
    /**
     * Row order is significant: row i is filled from the item whose id is i+1, so BYOD matches id
     * 1, 投标 id 2 and 投建 id 3. Adding a tag adds a row to both sections.
     */
    private String[] mTags = {"BYOD", "投标", "投建"};

    private LinearLayout mActiveBarLayout, mSalesBarLayout, mOrderBarLayout, mSalesLayout, mOrderLayout;
    /** 销售数据集合*/
    private List<ViewObjec> mSalesViewList = new ArrayList<>();
    /** 帮单数据集合*/
    private List<ViewObjec> mOrderViewList = new ArrayList<>();
    /**
     * Stays null until a response with msgCode 302 arrives. The set*Data methods return early
     * while it is null.
     */
    private EbagSummaryResponse.GData mEbagSummeryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before the request, because the response callback writes straight
        // into them.
        initView();
        requestData();
    }

    private void initView(){
        setContentView(R.layout.ebag_main);

        setTopBarView(true,null,"智慧教育概览",R.drawable.help,this);
        setTopDateView(false,this,this);
        // Must run before setYearTaskYear below, which builds its label from startDate.
        setDisfaultDate();

        mSalesLayout = (LinearLayout) findViewById(R.id.sales_layout);
        mOrderLayout = (LinearLayout) findViewById(R.id.order_layout);

        mActiveBarLayout = (LinearLayout) findViewById(R.id.active_layout_bar);
        mSalesBarLayout = (LinearLayout) findViewById(R.id.sales_layout_bar);
        mOrderBarLayout = (LinearLayout) findViewById(R.id.order_layout_bar);
        mActiveBarLayout.setOnClickListener(this);
        mSalesBarLayout.setOnClickListener(this);
        mOrderBarLayout.setOnClickListener(this);

        mActiveCountTv = (TextView) findViewById(R.id.active_count_tv);
        mSalesCountTv = (TextView) findViewById(R.id.sales_count_tv);
        mOrderCountTv = (TextView) findViewById(R.id.order_count_tv);

        mYearTaskTv = (TextView) findViewById(R.id.year_per_tv);
        setYearTaskYear();

        mSalesSwitchBtn = (ImageView) findViewById(R.id.btn_sales_switch);
        mSalesSwitchBtn.setOnClickListener(this);
        mOrderSwitchBtn = (ImageView) findViewById(R.id.btn_order_switch);
        mOrderSwitchBtn.setOnClickListener(this);

        mTaskSalesBtn = (Button) findViewById(R.id.task_switch_sales_btn);
        mTaskSalesBtn.setOnClickListener(this);
        mTaskOrderBtn = (Button) findViewById(R.id.task_switch_order_btn);
        mTaskOrderBtn.setOnClickListener(this);
        // A disabled task button marks the active tab. With sales enabled and orders disabled,
        // setTaskData shows the order percentages.
        mTaskOrderBtn.setEnabled(false);

        mCurrrentTaskPer = (ProgressBarPercent) findViewById(R.id.current_progress);
        mMonthTashPer = (ProgressBarPercent) findViewById(R.id.month_progress);
        mYearTaskPer = (ProgressBarPercent) findViewById(R.id.year_progress);

        WatermarkView mWatermarkView = (WatermarkView)findViewById(R.id.watermark_v);
        // The watermark keeps its layout text when the user name is empty.
        String userName = getGUser().userName;
        if(!TextUtils.isEmpty(userName)){
            mWatermarkView.setText(userName);
        }

        addLayout();
    }

    /**
     * 设置年度任务的当前年份
     */
    private void setYearTaskYear(){
        // For example, "2017-01-01" splits into "2017", "01" and "01", which gives the label
        // "2017年度任务".
        String[] yearArray = startDate.split("-");
        if(yearArray == null || yearArray[0] == null){
            return;
        }
        mYearTaskTv.setText(yearArray[0]+"年度任务");
    }

    /**
     * 添加销售和帮单的明细条目
     */
    private void addLayout(){

        for(int i = 0 ;i < mTags.length; i++){
            View ItemView = getLayoutInflater().inflate(R.layout.item_ebag_main_, null);
            TextView mKeyText = (TextView) ItemView.findViewById(R.id.item_name);
            TextView mValueText = (TextView) ItemView.findViewById(R.id.item_count);
            TextView mPercentText =(TextView) ItemView.findViewById(R.id.item_count_per);

            mKeyText.setText(mTags[i]);

            // Each list keeps the same index as mTags, and setTotalPercentValue relies on this to
            // match items to rows.
            mSalesViewList.add(new ViewObjec(mValueText,mPercentText));
            mSalesLayout.addView(ItemView);
        }

        for(int i = 0 ;i < mTags.length; i++){
            View ItemView = getLayoutInflater().inflate(R.layout.item_ebag_main_, null);
            TextView mKeyText = (TextView) ItemView.findViewById(R.id.item_name);
            TextView mValueText = (TextView) ItemView.findViewById(R.id.item_count);
            TextView mPercentText =(TextView) ItemView.findViewById(R.id.item_count_per);

            mKeyText.setText(mTags[i]);

            mOrderViewList.add(new ViewObjec(mValueText,mPercentText));
            mOrderLayout.addView(ItemView);
        }
        // The order section and its task button are shown only when moduleids contains "10".
        // Otherwise they are hidden and the task buttons are flipped: sales becomes disabled
        // (active) and orders enabled, so setTaskData shows the sales percentages.
        if(getGUser().moduleids.contains("10")){
            mOrderBarLayout.setVisibility(View.VISIBLE);
            mOrderLayout.setVisibility(View.VISIBLE);
            mTaskOrderBtn.setVisibility(View.VISIBLE);
        } else {
            mOrderBarLayout.setVisibility(View.GONE);
            mOrderLayout.setVisibility(View.GONE);
            mTaskOrderBtn.setVisibility(View.GONE);
            mTaskSalesBtn.setEnabled(false);
            mTaskOrderBtn.setEnabled(true);
        }
    }

    /**
     * Holds the value and percent TextViews of one detail row, so later responses can update that
     * row without looking up views again.
     */
    private class ViewObjec{
        private TextView totalView;
        private TextView percentView;

        public ViewObjec(TextView totalView,TextView percentView){
            this.totalView = totalView;
            this.percentView  = percentView;
        }
    }

    /**
     * 设置默认时间，一年的开始日期
     */
    private void setDisfaultDate(){
        // The range runs from the first day of the current year to today. maxDate is the last day
        // of the year, which caps what the calendar can offer.
        startDate = Utils.getYearFirstDay();
        endDate = Utils.getTodayDate();
        maxDate = Utils.getYearLastDay();
        // The range is mirrored into the static EbagParameter fields, and onActivityResult keeps
        // them in step whenever the range changes.
        EbagParameter.sStartDate = startDate;
        EbagParameter.sEndDate = endDate;
        setCurrentDate(startDate,endDate);
    }

    /**
     * 设置数据
     */
    private void setValue(){

        // Only the active count is written directly; the other three setters each pick their
        // figures based on the current switch and button states.
        mActiveCountTv.setText(String.valueOf(mEbagSummeryData.active_total));
        setSalesData();
        setOrderData();
        setTaskData();
    }

    /**
     * 设置任务数据
     */
    private void setTaskData(){
        if(mEbagSummeryData == null){
            return;
        }
        EbagSummaryResponse.TaskPercent mTaskPercent;
        // A disabled sales button means the sales tab is active. In every other case the order
        // percentages are used.
        if(!mTaskSalesBtn.isEnabled()) {
            mTaskPercent = mEbagSummeryData.sale_percent;
        } else {
            mTaskPercent = mEbagSummeryData.order_percent;
        }
        // All three bars come from the same TaskPercent, so switching tabs changes them together.
        mCurrrentTaskPer.setProgress(mTaskPercent.percent);
        mMonthTashPer.setProgress(mTaskPercent.month_percent);
        mYearTaskPer.setProgress(mTaskPercent.year_percent);
    }

    /**
     * 设置销售数据
     */
    private void setSalesData(){
        if(mEbagSummeryData == null){
            return;
        }
        List<EbagSummaryResponse.TotalPercent> mSalesList = new ArrayList<>();
        // A selected switch means price mode: the header shows the ¥-prefixed price and the rows
        // use price_list. Otherwise the header shows the plain total and the rows use total_list.
        if(mSalesSwitchBtn.isSelected()){
            mSalesList.addAll(mEbagSummeryData.sale_total.price_list);
            mSalesCountTv.setText("¥"+ mEbagSummeryData.sale_total.price);
        } else {
            mSalesList.addAll(mEbagSummeryData.sale_total.total_list);
            mSalesCountTv.setText(String.valueOf(mEbagSummeryData.sale_total.total));
        }
        // Type 0 makes setTotalPercentValue check mSalesSwitchBtn when choosing the row format.
        setTotalPercentValue(mSalesList,mSalesViewList,0);
    }

    /**
     * 设置帮单数据
     */
    private void setOrderData(){
        if(mEbagSummeryData == null ){
            return;
        }
        List<EbagSummaryResponse.TotalPercent> mOrderList = new ArrayList<>();
        if(mOrderSwitchBtn.isSelected()){
            mOrderList.addAll(mEbagSummeryData.order_total.price_list);
            mOrderCountTv.setText("¥" + mEbagSummeryData.order_total.price);
        } else {
            mOrderList.addAll(mEbagSummeryData.order_total.total_list);
            mOrderCountTv.setText(String.valueOf(mEbagSummeryData.order_total.total));
        }
        // Type 1 makes setTotalPercentValue check mOrderSwitchBtn instead.
        setTotalPercentValue(mOrderList,mOrderViewList,1);
    }

    /**
     * 设置个数类型数据通过明细
     * @param mTotalPercentList 明细集合
     * @param ViewList TextView集合
     * @param type 0： 销售，1: 帮单
     */
    private void setTotalPercentValue(List<EbagSummaryResponse.TotalPercent> mTotalPercentList,
                                      List<ViewObjec> ViewList, int type){

        // For each row, the method scans every item for the id i+1 and skips null entries. A row
        // with no matching item keeps its previous text, and if several items share an id, the
        // last one wins. Example: in price mode, an item with id 2, total 5 and percent 12 sets
        // the 投标 row to "¥5" and "12%".
        for (int i = 0; i < mTags.length; i++) {
            for(int j = 0 ;j < mTotalPercentList.size(); j++){
                if(mTotalPercentList.get(j)!= null && mTotalPercentList.get(j).id == i+1){
                    // This plain text is immediately overwritten by the type-specific branch
                    // below, which adds the ¥ prefix in price mode.
                    ViewList.get(i).totalView.setText(String.valueOf(mTotalPercentList.get(j).total));
                    ViewList.get(i).percentView.setText(mTotalPercentList.get(j).percent+"%");
                    if(type == 0){
                        if(mSalesSwitchBtn.isSelected()){
                            ViewList.get(i).totalView.setText("¥"+mTotalPercentList.get(j).total);
                        } else {
                            ViewList.get(i).totalView.setText(String.valueOf(mTotalPercentList.get(j).total));
                        }
                    } else {
                        if(mOrderSwitchBtn.isSelected()){
                            ViewList.get(i).totalView.setText("¥"+mTotalPercentList.get(j).total);
                        } else {
                            ViewList.get(i).totalView.setText(String.valueOf(mTotalPercentList.get(j).total));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The top-bar and date-layout ids reach this listener because initView passes this to
        // setTopBarView and setTopDateView.
        switch (v.getId()){
            case R.id.btb_top_left_btn:
                finish();
                break;
            case R.id.btb_top_right_btn:
                Intent helpIntent = new Intent(getBContext(), HelpActivity.class);
                helpIntent.putExtra("pageType",EBAG_HELP);
                startActivity(helpIntent);
                break;
            case R.id.current_date_layout:
                Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
                startIntent.putExtra("startDate",startDate);
                startIntent.putExtra("endDate",endDate);
                startIntent.putExtra("minDate",minDate);
                startIntent.putExtra("maxDate",maxDate);
                // The calendar receives the current range and its bounds; its result is handled in
                // onActivityResult.
                startActivityForResult(startIntent,REQUEST_SELECT_DATE);
                break;
            case R.id.active_layout_bar:
                Intent activeIntent = new Intent(getBContext(), EbagActiveActivity.class);
                startActivity(activeIntent);
                break;
            case R.id.btn_sales_switch:
                // Toggling redraws only this section from the cached data, without making a new
                // request.
                v.setSelected(!v.isSelected());
                setSalesData();
                break;
            case R.id.btn_order_switch:
                v.setSelected(!v.isSelected());
                setOrderData();
                break;
            case R.id.sales_layout_bar:
                Intent salesIntent = new Intent(getBContext(), EbagSaleActivity.class);
                salesIntent.putExtra("pageType", 0);
                // pageType 0 means sales and 1 means orders. countType is 1 in price mode and 0 in
                // total mode, so the detail screen opens in the same mode as this one.
                salesIntent.putExtra("countType",
                        mSalesSwitchBtn.isSelected() ? 1 : 0);
                startActivity(salesIntent);
                break;
            case R.id.order_layout_bar:
                Intent orderIntent = new Intent(getBContext(), EbagSaleActivity.class);
                orderIntent.putExtra("pageType", 1);
                orderIntent.putExtra("countType",
                        mOrderSwitchBtn.isSelected() ? 1 : 0);
                startActivity(orderIntent);
                break;
            case R.id.task_switch_sales_btn:
                // Only an enabled button switches tabs. It disables itself to become the active
                // tab, re-enables the other button, and redraws the bars.
                if(v.isEnabled()) {
                    v.setEnabled(false);
                    mTaskOrderBtn.setEnabled(true);
                    setTaskData();
                }
                break;
            case R.id.task_switch_order_btn:
                if(v.isEnabled()) {
                    v.setEnabled(false);
                    mTaskSalesBtn.setEnabled(true);
                    setTaskData();
                }
                break;
        }
    }

    /**
     * 选择日期回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current range and data unchanged.
        if(requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data !=null){
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            EbagParameter.sStartDate = startDate;
            EbagParameter.sEndDate = endDate;
            setCurrentDate(startDate, endDate);
            // The year label follows the new start date; for example, a range starting in 2016
            // shows the 2016 task.
            setYearTaskYear();
            requestData();
        }
    }

    /**
     * 获取智慧教育概览数据
     */
    private void requestData(){
        // The URL template is filled in order with the start date, end date and numeric user id.
        String url = String.format(NetUrl.GET_EBAG_SUMMARY,startDate,endDate,Long.valueOf(getGUser().userid));
        // The dialog is dismissed in both the success and error callbacks.
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                EbagSummaryResponse summaryResponse = null;
                // A parse failure is only logged. summaryResponse then stays null, and the check
                // below shows the server-data error.
                try{
                    Gson gson = new Gson();
                    summaryResponse = gson.fromJson(s,EbagSummaryResponse.class);
                } catch (Exception e){
                    e.printStackTrace();
                }
                if(summaryResponse == null){
                    showToast(getString(R.string.server_data_error));
                    return;
                }
                // Only msgCode 302 is treated as success. Any other code shows the server's
                // message and keeps the previously shown data.
                if(summaryResponse.msgCode == 302){
                    mEbagSummeryData = summaryResponse.data;
                    setValue();
                } else {
                    showToast(summaryResponse.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                // On a network failure the screen keeps its old values and only the error message
                // is shown.
                showToast(volleyError.getMessage());
            }
        });
    }

}
