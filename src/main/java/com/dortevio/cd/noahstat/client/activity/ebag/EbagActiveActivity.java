/*
 * Shows per-company activation and sales counts for a date range and model selection, with a total
 * row first. onCreate builds the views, takes the start and end dates from EbagParameter and
 * requests data; each later change of models, dates, or a range returned from the detail screen
 * arrives in onActivityResult and fetches again. requestShengDaiData clears the list, calls the
 * server, and on success setEbagData adds the rows. Dragging the list shows or hides the floating
 * ArcMenu with a slide animation, guarded by the doingAnimation flag.
 */
package com.dortevio.cd.noahstat.client.activity.ebag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.EbagParameter;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ActivationShengDaiResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EbagActiveActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the three returning screens apart.
     */
    private static final int REQUEST_MODEL_SELECTE = 1;
    private static final int REQUEST_SELECT_DATE = 2;
    private static final int DETAIL_REQUEST_CODE = 3;
    private ArcMenu arcMenu;

    private ListView mListView;

    private ActiveAdapter mAdapter;

    /**
     * minDate and maxDate bound the calendar picker; startDate's initial value is replaced in
     * setViewDate by EbagParameter.sStartDate.
     */
    private String minDate = "2015-01-01";
    private String startDate = "2017-01-01";
    private String endDate;
    private String maxDate = "";
    /**
     * Sent to the model picker and the detail screen and placed in the request URL; empty until
     * the picker returns a result.
     */
    private String selectedModels = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initData, because the request clears and fills mAdapter, which
        // initView creates.
        initView();
        initData();
    }
    /**
     * 初始化View控件
     */
    private void initView() {
        setContentView(R.layout.ebag_active);
        setTopBarView(true, null, "智慧激活", R.drawable.ic_models_01, this);
        setViewDate();
        arcMenu = (ArcMenu) findViewById(R.id.at_menu);
        arcMenu.setMenuListener(mArcMenuListener);
        mListView = (ListView) findViewById(R.id.fc_list);
        mListView.setOnTouchListener(mTouchListener);
        mListView.setOnItemClickListener(this);
        // getView inflates its own row layout, so the -1 resource id is not used there; the list
        // stays empty until the first successful response.
        mAdapter = new ActiveAdapter(this, -1, new ArrayList<ActivationShengDaiResponse.ShengDaiCompangy>());
        mListView.setAdapter(mAdapter);

    }

    /**
     * 初始化数据，并进行网络请求
     */
    private void initData() {
        requestShengDaiData();
    }
    /**
     * 设置默认显示的日期
     */
    private void setViewDate() {
        setTopDateView(false, this, this);
        maxDate = Utils.getYearLastDay();
        // The range comes from the static EbagParameter fields, which the date-picker branch of
        // onActivityResult writes back to.
        startDate = EbagParameter.sStartDate;
        endDate = EbagParameter.sEndDate;
        setCurrentDate(startDate, endDate);
    }
    /**
     * 列表上下滑动时显示或隐藏菜单
     */
    private float downY;
    /**
     * Any touch closes the menu. A downward drag of more than 50 pixels from the press point shows
     * the menu and an upward one of more than 50 hides it: pressing at y=400 and moving to y=460
     * gives 60 and shows it. Returning false leaves the event to the ListView, so scrolling and
     * item clicks still work.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            arcMenu.close();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offset = event.getRawY() - downY;
                    if (offset > 50) {
                        showArcMenu();
                    } else if (offset < -50) {
                        hideArcMenu();
                    }
                    break;
            }
            return false;
        }
    };
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btb_top_right_btn:
                // The picker receives the current selection; its result comes back under
                // REQUEST_MODEL_SELECTE.
                Intent intent = new Intent(getBContext(), ModelSelectTabActivity.class);
                intent.putExtra("pagaType", 2);
                intent.putExtra("selectedModels", selectedModels);
                startActivityForResult(intent, REQUEST_MODEL_SELECTE);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.current_date_layout:
                // The calendar receives the current range and the minDate/maxDate bounds; the
                // chosen range comes back under REQUEST_SELECT_DATE.
                Intent startIntent = new Intent(getBContext(), CalendarActivity.class);
                startIntent.putExtra("startDate", startDate);
                startIntent.putExtra("endDate", endDate);
                startIntent.putExtra("minDate", minDate);
                startIntent.putExtra("maxDate", maxDate);
                startActivityForResult(startIntent, REQUEST_SELECT_DATE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        arcMenu.close();
        // Opens the detail screen for the tapped row with the current models and range; for the
        // total row this passes companyId "0" and status 2 as set in setEbagData. The detail
        // screen can return a new range under DETAIL_REQUEST_CODE.
        Intent intent = new Intent(this, EbagActiveDetailActivity.class);
        intent.putExtra("companyId", mAdapter.getItem(position).company_id);
        intent.putExtra("status",mAdapter.getItem(position).status);
        intent.putExtra("companyName", mAdapter.getItem(position).company_name);
        intent.putExtra("selectedModels", selectedModels);
        intent.putExtra("startDate", startDate);
        intent.putExtra("endDate", endDate);
        startActivityForResult(intent, DETAIL_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MODEL_SELECTE && resultCode == RESULT_OK && data != null) {
            selectedModels = data.getStringExtra("selectedModels");
            // A new model selection is also stored in EbagParameter.sProductIds before refetching.
            EbagParameter.sProductIds = selectedModels;
            Debug.log("selectedModels:"+selectedModels);
            requestShengDaiData();
        }

        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data != null) {

            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            // The assignments inside the call store the picked range in EbagParameter and then
            // display it, so setViewDate on a later onCreate reads the picked range.
            setCurrentDate(EbagParameter.sStartDate = startDate, EbagParameter.sEndDate = endDate);

            requestShengDaiData();
        }
        
        // A range returned by the detail screen is shown and fetched but, unlike the picker
        // branch, is not written to EbagParameter; an empty or missing startDate keeps the current
        // range.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("startDate"))) {

            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            
            setCurrentDate(startDate, endDate);
            
            requestShengDaiData();
        }
    }

    /**
     * 网络请求详情
     */
    private void requestShengDaiData() {
        // Clearing first keeps old rows from showing while the request is in flight or after it
        // fails.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        // Argument order is user id, start, end, status "2", models, as the placeholders in
        // NetUrl.GET_ACTIVATION_SHENGDAI; channel "3" follows.
        String url = String.format(NetUrl.GET_ACTIVATION_SHENGDAI, getGUser().userid, startDate, endDate, "2", selectedModels);
        url += "&channelFlag=3";
        url += "&flag=1";
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                dismissXProgressDialog();
                ActivationShengDaiResponse mShengDaiResponse = null;
                // Only a parsed response with msgCode 302 fills the list; any other code shows the
                // server's message, and unparsable JSON is caught, leaves the response null and
                // shows the generic server-data error.
                try {
                    mShengDaiResponse = new Gson().fromJson(response, ActivationShengDaiResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mShengDaiResponse != null) {
                    if (mShengDaiResponse.msgCode == 302) {
                        setEbagData(mShengDaiResponse.data);
                    } else {
                        showToast(mShengDaiResponse.message);
                    }
                } else {
                    showToast(getString(R.string.server_data_error));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the Volley message is shown and the list stays empty.
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });

    }

    /**
     * Sums activations over all companies and sales over those whose sale_count is not -1, the
     * value the adapter shows as 暂无; with sale counts 5, -1 and 3 the total row gets 8. The total
     * row, named 全部 with id "0", percent 100 and status 2, is inserted at index 0 of the given
     * list, which is modified, and then all rows are appended to the adapter. An empty list yields
     * just a total row of zeros.
     */
    public void setEbagData(ArrayList<ActivationShengDaiResponse.ShengDaiCompangy> mShengDaiCompanyList) {
        int totalActive = 0, totalSales = 0;
        for (ActivationShengDaiResponse.ShengDaiCompangy mCompany : mShengDaiCompanyList) {
            totalActive += mCompany.activa_count;
            if (mCompany.sale_count != -1) {
                totalSales += mCompany.sale_count;
            }
        }
        ActivationShengDaiResponse.ShengDaiCompangy mTotalCompany = new ActivationShengDaiResponse.ShengDaiCompangy();
        mTotalCompany.sale_count = totalSales;
        mTotalCompany.activa_count = totalActive;
        mTotalCompany.company_name = "全部";
        mTotalCompany.percent = 100;
        mTotalCompany.company_id = "0";
        mTotalCompany.status=2;
        mShengDaiCompanyList.add(0, mTotalCompany);
        mAdapter.addAll(mShengDaiCompanyList);
        mAdapter.notifyDataSetChanged();
    }

    private class ActiveAdapter extends ArrayAdapter<ActivationShengDaiResponse.ShengDaiCompangy> {

        public ActiveAdapter(Context context, int resource, List<ActivationShengDaiResponse.ShengDaiCompangy> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_active, null);
            }
            ActivationShengDaiResponse.ShengDaiCompangy item = getItem(position);
            ((TextView) ViewHolder.get(convertView, R.id.ia_active_tv)).setText(""+ item.activa_count);
            ((TextView) ViewHolder.get(convertView, R.id.ia_name_tv)).setText(item.company_name);
            ProgressView pv = (ProgressView) ViewHolder.get(convertView, R.id.ia_progress_pv);
            // A company with activations but a percent of 0 gets a progress of 0.005 instead of 0.
            if (item.activa_count > 0 && item.percent == 0) {
                pv.setProgress(0.005f);
            } else {
                pv.setProgress(item.percent);
            }
            TextView tvSaled = (TextView) ViewHolder.get(convertView, R.id.ia_sale_tv);
            // -1 marks a missing sales count, shown as text rather than a number.
            if (item.sale_count == -1) {
                tvSaled.setText("暂无");
            } else {
                tvSaled.setText("" + item.sale_count);
            }
            return convertView;
        }

    }

    private ArcMenu.ArcMenuListener mArcMenuListener = new ArcMenu.ArcMenuListener() {
        @Override
        public void onMenuClose() {

        }

        @Override
        public void onMenuOpen() {

        }

        @Override
        public void onItemClick(View view, int pos) {
            // Only the first menu item has an action: it opens the help page with the ebag help
            // page type.
            if (pos == 0) {
                Intent helpintent = new Intent(getBContext(), HelpActivity.class);
                helpintent.putExtra("pageType", EbagMainActivity.EBAG_HELP);
                startActivity(helpintent);
            }
        }
    };

    /**
     * True while a show or hide animation runs; both methods return early while it is set, so a
     * second drag cannot start an overlapping animation, and each animation's end callback clears
     * it.
     */
    private boolean doingAnimation = false;

    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
        // The menu is set to GONE only when the slide-out finishes, so it stays visible while
        // animating out.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                arcMenu.setVisibility(View.GONE);
                doingAnimation = false;
            }
        });
    }

    private synchronized void showArcMenu() {
        if (arcMenu.getVisibility() == View.VISIBLE) {
            return;
        }
        if (doingAnimation) {
            return;
        }
        doingAnimation = true;
        // Made visible before the slide-in starts so the animation can be seen.
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }
}
