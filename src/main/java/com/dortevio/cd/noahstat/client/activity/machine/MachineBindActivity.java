/*
 * Shows machine-binding totals as a drill-down list that can be grouped by region or by person,
 * and lets the user open the device level for any row. Taps on a row, taps on its count area and
 * Back all change the current node (curId, curTitle, curLevel) and the two stacks of parents, then
 * call requestData. requestData builds the query from the page type and that node, clears the
 * list, and fills the adapter from the parsed response. The sort headers, the model chooser and
 * the mode popup change only orderby, productids or the mode before reloading, so every reload
 * keeps the current navigation unless the popup resets it.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.machine.MachineBindResult;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

//mSelectType - 0,区域；1，人员  -- 选择模式
//mPageType - 0,区域；1，人员；2，具体设备  -- 当前页面状态
public class MachineBindActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * The icon's selected state records whether the mode popup should be open; showAccordingWindow
     * reads and resets it.
     */
    private ImageView mAccordingV;
    private PopupWindow mAccordingWindow;
    private RelativeLayout mSortLayout;
    /**
     * Each sort header pairs two order codes: activated means the odd code and selected means the
     * even one, and a click clears both states on the other two headers.
     */
    private TextView mSortFirstTv, mSortSencondTv, mSortThreeTv;

    private TextView mTitleTextView;
    private ListView mListView;
    private View mEmptyView;
    private MachineBindAdaper mAdapter;

    /**
     * mPageType equals mSelectType except while the device page (2) is shown; Back from that page
     * restores it from mSelectType.
     */
    private int mSelectType = 0, mPageType = 0;
    /**
     * Parallel stacks of the parent ids and titles pushed on each drill-down; their size is the
     * depth below the root, and Back finishes the activity when they are empty.
     */
    private List<String> mPidList = new ArrayList<>(), mPnameList = new ArrayList<>();

    /**
     * Model ids chosen in MachineSelectActivity; they are sent back to it on each open and turned
     * into productids on return.
     */
    private ArrayList<Integer> mSelectedProcuctIds = new ArrayList<>();

    private static final int REQUEST_SELECT_MACHINE = 110;

    /**
     * curId is the area or account id sent to the server, "0" at the root; curLevel is the level
     * sent with it.
     */
    private String curId = "0", curTitle = "全部绑定";
    private int curLevel = 1;
    /**
     * The sort code 1 matches the second header being activated in initview; productids stays
     * "all" until a model selection is returned.
     */
    private int orderby = 1;
    private String productids  = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_machine_bind);

        initview();
    }

    /**
     * The adapter must exist before requestData runs, because requestData clears it first.
     */
    private void initview()
    {
        initTopBarView();

        mSortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
        mSortFirstTv = (TextView) findViewById(R.id.sort_first_tv);
        mSortSencondTv = (TextView) findViewById(R.id.sort_second_tv);
        mSortThreeTv = (TextView) findViewById(R.id.sort_three_tv);
        mSortFirstTv.setOnClickListener(this);
        mSortSencondTv.setOnClickListener(this);
        mSortThreeTv.setOnClickListener(this);
        mSortSencondTv.setActivated(true);

        mListView = (ListView) findViewById(R.id.list);
        mEmptyView = findViewById(R.id.empty_view);
        mListView.setOnItemClickListener(this);

        mAdapter = new MachineBindAdaper(getBContext(), new ArrayList<MachineBindResult.MachineBind>());
        mListView.setAdapter(mAdapter);

        requestData();
    }

    private void initTopBarView()
    {
        mTitleTextView = (TextView) findViewById(R.id.bar_top_title_tv);
        mTitleTextView.setText("全部绑定");
        findViewById(R.id.bar_top_left_btn).setOnClickListener(this);

        //切换选择的销售方式
        mAccordingV = (ImageView) findViewById(R.id.bar_top_right_first_btn);
        // The icon starts in region mode and unselected, so the first click opens the popup.
        mAccordingV.setVisibility(View.VISIBLE);
        mAccordingV.setImageResource(R.drawable.ic_white_region);
        mAccordingV.setSelected(false);
        mAccordingV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passing the inverse of the selected state makes one click open the popup and the
                // next close it.
                showAccordingWindow(!v.isSelected());
            }
        });

        //选择机型
        ImageView mRightSecondBtn = (ImageView) findViewById(R.id.bar_top_right_second_btn);
        mRightSecondBtn.setImageResource(R.drawable.ic_models);
        mRightSecondBtn.setOnClickListener(this);
    }

    /**
     * Worked example for the sort headers: from the start (second activated, orderby 1) tapping
     * the second header makes it selected with orderby 2, tapping it again gives activated and 1,
     * and tapping the first header then gives 3.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.bar_top_left_btn:
                onBackPressed();
                break;
            case R.id.bar_top_right_second_btn:
                Intent intent = new Intent(getBContext(), MachineSelectActivity.class);
                // The current selection is passed so the chooser can show it.
                intent.putExtra("selectIds", mSelectedProcuctIds);
                startActivityForResult(intent, REQUEST_SELECT_MACHINE);
                break;
            case R.id.sort_first_tv:
                mSortSencondTv.setActivated(false);
                mSortThreeTv.setActivated(false);
                mSortSencondTv.setSelected(false);
                mSortThreeTv.setSelected(false);
                if (mSortFirstTv.isActivated())
                {
                    mSortFirstTv.setActivated(false);
                    mSortFirstTv.setSelected(true);
                    orderby = 4;
                } else
                {
                    mSortFirstTv.setActivated(true);
                    orderby = 3;
                }
                requestData();
                break;
            case R.id.sort_second_tv:
                mSortFirstTv.setActivated(false);
                mSortThreeTv.setActivated(false);
                mSortFirstTv.setSelected(false);
                mSortThreeTv.setSelected(false);
                if (mSortSencondTv.isActivated())
                {
                    mSortSencondTv.setActivated(false);
                    mSortSencondTv.setSelected(true);
                    orderby = 2;
                } else
                {
                    mSortSencondTv.setActivated(true);
                    orderby = 1;
                }
                requestData();
                break;
            case R.id.sort_three_tv:
                mSortFirstTv.setActivated(false);
                mSortSencondTv.setActivated(false);
                mSortFirstTv.setSelected(false);
                mSortSencondTv.setSelected(false);
                if (mSortThreeTv.isActivated())
                {
                    mSortThreeTv.setActivated(false);
                    mSortThreeTv.setSelected(true);
                    orderby = 6;
                } else
                {
                    mSortThreeTv.setActivated(true);
                    orderby = 5;
                }
                requestData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_MACHINE)
        {
            // Any result other than RESULT_OK keeps the previous filter; the stacks are untouched,
            // so the reload stays on the current node.
            if (resultCode == RESULT_OK)
            {
                //按选中的机型重新请求数据
                mSelectedProcuctIds = data.getIntegerArrayListExtra("selectIds");
                productids = Utils.integerlistToString(mSelectedProcuctIds) ;
                requestData();
            }
        }
    }

    /**
     * A row tap drills one level down in the current mode. On the region page row 0 is the summary
     * row that the response handler prepends with the current node's own id, so tapping it would
     * only reload the same node and is refused.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
    {
        Debug.log("onItemClick Listenerposition:" + position);
        MachineBindResult.MachineBind mNosales = mAdapter.getItem(position);
        if (mPageType == 0 && position == 0)
        {
            showToast("当前项没有下级了");
            return;
        }

        if (mPageType == 2)
        {
            showToast("当前项没有下级了");
            return;
        }

        if (mPageType == 0)
        {
            // Region drill-down stops at level 4: from level 3 a tap moves to 4, and at 4 further
            // taps only show a toast.
            if (curLevel >= 4)
            {
                showToast("当前项没有下级了");
                return;
            }
            addNameAndId(mNosales);
            curLevel++;
            requestData();
        }

        if (mPageType == 1)
        {
            // Rows whose roleid is 4 are refused; no summary row is prepended on the person page,
            // so position 0 is a real entry here.
            if (mNosales.roleid == 4)
            {
                showToast("导购员没有下级");
                return;
            }

            addNameAndId(mNosales);
            curLevel = 2;//人员状态下，直接从2层开始查询
            requestData();
        }

    }

    private boolean isRegionTotalClickRight = false;
    /**
     * Attached to each row's count area, with the position taken from the tag set in getView. It
     * always opens the device page for that row, pushing the row onto the stacks and raising
     * curLevel.
     */
    private View.OnClickListener mItemRightlClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = (Integer) v.getTag();
            Debug.log("mItemRightlClickListenerposition:" + position);
            MachineBindResult.MachineBind mNosales = mAdapter.getItem(position);

            if (mPageType == 2)
            {
                showToast("没有下一级了");
                return;
            }

            // Row 0 below the root repeats the current node's id, so pushing it raises curLevel
            // without moving to a deeper area, and the flag makes requestData send curLevel - 1.
            // Example: at level 2, tapping row 0 pushes the same id and sets curLevel to 3, and
            // the device request sends level 2. At level 1 row 0 has id 0 and the root label, and
            // the title check in requestData handles it.
            if (curLevel != 1 && position == 0 && mPageType == 0) //此处注意降级
            {
                isRegionTotalClickRight = true; //由于进行降级，造成下一层的指示和层号不同步，增加此变量进行判断和处理
            }
            else isRegionTotalClickRight = false;

            addNameAndId(mNosales);
            curLevel++;
            mPageType = 2;
            requestData();
        }
    };

    /**
     * On the region and device pages Back undoes one drill-down: lower curLevel, pop the stacks,
     * and when leaving the device page return to the mode chosen in the popup.
     */
    @Override
    public void onBackPressed()
    {
        if (mPageType == 0 || mPageType == 2)
        {
            if (mPnameList.size() < 1)
            {
                finish();
                return;
            }

            curLevel--;
            removeNameAndId();

            if (mPageType == 2)
            {
                mPageType = mSelectType;
            }
            requestData();
        }

        else if (mPageType == 1)
        {
            // curLevel is set before popping: with one entry left the pop lands on the root, which
            // uses level 1, while any deeper target uses 2.
            if(mPnameList.size() == 1)
            {
                curLevel = 1;
            }else curLevel = 2;

            if (mPnameList.size() <1)
            {
                finish();
                return;
            }
            removeNameAndId();

            requestData();

        }
    }

    /**
     * The current node is pushed before being replaced by the row, so removeNameAndId can restore
     * it; the two stacks always grow and shrink together.
     */
    protected void addNameAndId(MachineBindResult.MachineBind mNosales)
    {
        mPidList.add(curId);
        mPnameList.add(curTitle);
        curId = "" + mNosales.id;
        curTitle = mNosales.name;
        mTitleTextView.setText(mNosales.name);
    }

    private void removeNameAndId()
    {
        // Requires non-empty stacks, since get on an empty list throws IndexOutOfBoundsException;
        // every caller checks the size first.
        curId = mPidList.get(mPidList.size() - 1);
        curTitle = mPnameList.get(mPnameList.size() - 1);
        mTitleTextView.setText(mPnameList.get(mPnameList.size() - 1));
        mPnameList.remove(mPnameList.size() - 1);
        mPidList.remove(mPidList.size() - 1);
        Debug.log("removemPnameList" + mPnameList);
        Debug.log("removemPidList" + mPidList);
    }

    /**
     * The list is cleared at once so old rows are not shown under a new title while loading. Query
     * parameters are appended directly after the NetUrl constant.
     */
    private void requestData()
    {
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        final String userid = String.valueOf(getGUser().userid);

        String url = "";
        if (mPageType == 0)
        {
            url = NetUrl.GET_MACHINE_BIND_BY_REGION;
            url = url + "primary_accountid=" + userid + "&areaid=" + curId + "&level=" + curLevel  + "&productids=" + productids + "&orderby=" +orderby;
        }

        if (mPageType == 1) //根据人员统计绑定数据
        {
            url = NetUrl.GET_MACHINE_BIND_BY_LOWER;
            url = url + "primary_accountid=" + getGUser().userid + "&accountid=" + curId + "&level=" + curLevel  + "&productids=" + productids + "&orderby=" +orderby ;
        }

        if (mPageType == 2)  //显示到具体设备层 ，分为按照地区和按人打开
        {
            url = NetUrl.GET_MACHINE_BIND_MACHINE_INFO;
            url = url + "primary_accountid=" + getGUser().userid + "&productids=" + productids + "&orderby=" +orderby  ;

            if (mSelectType == 0)
            {
                // tempLevel is used only for the row-0 case flagged by the right-side tap.
                int tempLevel = curLevel - 1;

                // curTitle equals the root label only after opening row 0 at level 1, and then
                // level 1 is sent regardless of curLevel.
                if(curTitle.equals("全国")) //全国和下级区域的包含设计不一样
                {
                    url = url+"&areaid=" + curId+"&level="+1; //特殊处理，打开全国
                }else
                {
                    if (isRegionTotalClickRight == true)
                        url = url+"&areaid=" + curId+"&level="+tempLevel; //特殊处理全部绑定，所以上下层在取值上有不同
                    else  url = url+"&areaid=" + curId+"&level="+curLevel;
                }

            }
            if (mSelectType == 1)
            {
                // Devices opened from the person page always request level 6.
                url = url + "&accountid=" + curId+"&level=" + 6;
            }


        }

        // The dialog is dismissed in both the success and the error listener.
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dismissXProgressDialog();
                try
                {
                    MachineBindResult data = new Gson().fromJson(response, MachineBindResult.class);
                    // Only msgCode 302 counts as success; any other code, or a null parse, shows
                    // the server message or a fallback text.
                    if (data != null && data.msgCode == 302)
                    {
                        if (data.data != null)
                        {
                            // Notification is off so addAll does not redraw once per row; the
                            // single notifyDataSetChanged below redraws and, in ArrayAdapter,
                            // turns automatic notification back on.
                            mAdapter.setNotifyOnChange(false);
                            // On the region and device pages the response's top-level object,
                            // holding the current node's totals, becomes row 0 with the node's
                            // title and id. mPageType is read when the response arrives, not when
                            // the request was sent.
                            if (mPageType == 0 || mPageType == 2){
                                if (curLevel == 1)
                                {
                                    data.data.name = "全国";
                                }
                                else
                                {
                                    data.data.name = curTitle;
                                }

                                // Integer.valueOf throws on a non-numeric curId; that exception,
                                // or a null list, is caught below and only printed, so the list
                                // stays empty.
                                data.data.id = Integer.valueOf(curId);
                                data.data.machineBindList.add(0, data.data);
                            }

                            mAdapter.addAll(data.data.machineBindList);
                            mAdapter.notifyDataSetChanged();

                        }
                    } else
                    {
                        showToast(data != null && data.message != null ? data.message : "获取数据失败");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    /**
     * Resource id -1 is passed because getView inflates its own layout, so ArrayAdapter's default
     * view creation is never used.
     */
    private class MachineBindAdaper extends ArrayAdapter<MachineBindResult.MachineBind>
    {

        public MachineBindAdaper(Context context, List<MachineBindResult.MachineBind> objects)
        {
            super(context, -1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
                convertView = LayoutInflater.from(getBContext()).inflate(R.layout.item_machine_bind, null);

            MachineBindResult.MachineBind sales = getItem(position);

            TextView nameTV = ViewHolder.get(convertView, R.id.ils_name_tv);
            nameTV.setText(sales.name);

            TextView countTV = ViewHolder.get(convertView, R.id.ils_count_tv);
            countTV.setText(String.valueOf(sales.networkTrueTotal));

            TextView saleTV = ViewHolder.get(convertView, R.id.ils_sale_tv);
            saleTV.setText(String.valueOf(sales.productTotal));

            TextView extTv = ViewHolder.get(convertView, R.id.ils_extra_tv);
            // Remarks are shown only on the person page and only when non-empty.
            if (mPageType == 1)
            {
                if (!TextUtils.isEmpty(sales.remark))
                {
                    extTv.setVisibility(View.VISIBLE);
                    extTv.setText(sales.remark);
                }
                else extTv.setVisibility(View.GONE);
            } else extTv.setVisibility(View.GONE);

            ImageView nextImg = ViewHolder.get(convertView, R.id.next_arrow_img);
            // The arrow is hidden on the device page, matching the refusal in onItemClick.
            if (mPageType == 2)
            {
                nextImg.setVisibility(View.GONE);
            }else
            {
                nextImg.setVisibility(View.VISIBLE);
            }

            View salesLy = ViewHolder.get(convertView, R.id.ils_sale_count_ly);
            // The tag is rewritten on every bind, so a recycled row reports its current position
            // to the listener.
            salesLy.setTag(position);
            salesLy.setOnClickListener(mItemRightlClickListener);

            ProgressView progressView = ViewHolder.get(convertView, R.id.ils_progress_pv);
            progressView.setProgress(sales.percent);

            return convertView;
        }
    }

    /**
     * The popup is built once and reused. Each of its two options resets navigation to the root of
     * the chosen mode and reloads; the background is dimmed on every call and restored 100 ms
     * after dismissal.
     */
    private void showAccordingWindow(boolean bShow)
    {
        mAccordingV.setSelected(bShow);
        setBackgroundAlpha(0.5f);
        if (mAccordingWindow == null)
        {
            View v = LayoutInflater.from(getBContext()).inflate(R.layout.pop_sales_according, null);
            mAccordingWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable together with outside touchability lets a tap outside close
            // the popup.
            mAccordingWindow.setBackgroundDrawable(new BitmapDrawable());
            mAccordingWindow.setOutsideTouchable(true);
            mAccordingWindow.setFocusable(true);

            v.findViewById(R.id.psa_lower).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mAccordingWindow.dismiss();
                    mAccordingV.setSelected(false);
                    mAccordingV.setImageResource(R.drawable.ic_white_sub);
                    //按照人
                    mSelectType = mPageType = 1;
                    curId = "0";
                    curLevel = 1; //人员模式下，特别默认没有0层的区域显示
                    curTitle = "全部绑定";
                    mPidList.clear();
                    mPnameList.clear();
                    mTitleTextView.setText(curTitle);
                    requestData();
                }
            });
            v.findViewById(R.id.psa_region).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mAccordingWindow.dismiss();
                    mAccordingV.setSelected(false);
                    mAccordingV.setImageResource(R.drawable.ic_white_region);
                    //按照区域
                    mSelectType = mPageType = 0;
                    curId = "0";
                    curLevel = 1;
                    curTitle = "全部绑定";
                    mPidList.clear();
                    mPnameList.clear();
                    mTitleTextView.setText(curTitle);
                    requestData();

                }
            });

            mAccordingWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mAccordingV.setSelected(false);
                            setBackgroundAlpha(1f);
                        }
                    }, 100);
                }
            });
        }

        if (bShow)
        {
            View v = mAccordingWindow.getContentView();
            // Marks the option of the current mode as selected.
            if (mSelectType == 1)
            {
                v.findViewById(R.id.psa_lower).setSelected(true);
                v.findViewById(R.id.psa_region).setSelected(false);
            } else if (mSelectType == 0)
            {
                v.findViewById(R.id.psa_lower).setSelected(false);
                v.findViewById(R.id.psa_region).setSelected(true);
            }
            v.measure(0, 0);
            int width = v.getMeasuredWidth();
            // Example: a 300 px wide popup and a 60 px icon give xOff = 200 - 30 = 170, so the
            // icon's centre sits two thirds of the way across the popup.
            int xOff = (int) (width * 2.0f / 3.0f - mAccordingV.getMeasuredWidth() / 2.0f);

            mAccordingWindow.showAsDropDown(mAccordingV, -xOff, (int) DisplayUtils.dip2px(getBContext(), 2));
        } else
        {
            mAccordingWindow.dismiss();
        }
    }

}
