/*
 * Shows a list of task-progress rows for companies and network outlets, loaded from one of two
 * server URLs using the user, role and company from the fragment arguments and the date range held
 * in TaskParameter. onCreateView reads the arguments and starts the first request. The reply is
 * parsed with Gson into the adapter, with an optional parent-company row pinned at the top, and
 * sorted by percent in the order given by TaskParameter.sSortFlag. onHiddenChanged re-sorts and
 * reloads when the fragment is shown again. Touches, row clicks and arrow clicks go to a
 * TaskFragmentListener that the host supplies through setListener.
 */
package com.dortevio.cd.noahstat.client.activity.task;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseFragment;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.TaskParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GTaskResponse;
import com.dortevio.cd.noahstat.client.ui.ProgressView;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TaskFragment extends BaseFragment {
    /**
     * Sent as the last URL parameter of every request; taken from the "flag" argument and 0 when
     * absent.
     */
    private int flag = 0;
    /**
     * Holds the order currently applied to the list, so onHiddenChanged can tell whether
     * TaskParameter.sSortFlag has changed since.
     */
    private int sortFlag = 0; // 默认排序是百分比降序,1 为升序
    /**
     * Appended to every request URL as the channelFlag query parameter.
     */
    private int channelFlag = 0;
    private ListView ftTaskLv;
    private TextView ftEmptyV;
    private TaskAdapter mAdapter;

    private long mUserId;
    private long mRoleId;
    private int mCompanyId;
    private String mCompanyName;

    private TaskFragmentListener mListener;

    /**
     * Raw screen Y of the last ACTION_DOWN, the origin for the move distances reported to the
     * listener.
     */
    private float downY;

    /**
     * True while adapter row 0 is the parent company itself rather than one of its children;
     * sorting and row clicks treat that row specially.
     */
    private boolean isShowParentCom;

    /**
     * Dates used by the most recent request, compared with TaskParameter in onHiddenChanged to
     * choose between keeping and clearing the rows.
     */
    private String startDate;
    private String endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData runs here, so a listener set after onCreateView misses the first
        // onParentCompanyChange call.
        View root = inflater.inflate(R.layout.fragment_task, null);
        initView(root);
        initData();
        return root;
    }

    private void initView(View root) {
        ftTaskLv = (ListView) root.findViewById(R.id.ft_task_lv);
        mAdapter = new TaskAdapter(getActivity(), new ArrayList<GTaskResponse.GTask>());
        ftTaskLv.setOnItemClickListener(mListItemClickListener);
        ftEmptyV = (TextView) root.findViewById(R.id.ft_empty_v);
        // The empty view is also given the touch listener, so drag distances are still reported
        // when the list has no rows.
        ftTaskLv.setEmptyView(ftEmptyV);
        ftTaskLv.setAdapter(mAdapter);

        ftEmptyV.setOnTouchListener(mListTouchListener);
        ftTaskLv.setOnTouchListener(mListTouchListener);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getLong("userid");
            mRoleId = bundle.getLong("roleid");
            mCompanyId = bundle.getInt("company_id");
            mCompanyName = bundle.getString("company_name");
            channelFlag = bundle.getInt("channelFlag");
            flag = bundle.getInt("flag", 0);
        }

        // The host hears the company name from the arguments at once; a successful reply may later
        // replace it with the server's parent company name.
        if(mListener != null) {
            mListener.onParentCompanyChange(mCompanyName);
        }

        requestData(String.valueOf(mUserId), String.valueOf(mRoleId), String.valueOf(mCompanyId),
                TaskParameter.sStartDate, TaskParameter.sEndDate,
                String.valueOf(flag));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // sort() is called only when the global order differs from the one last applied to
            // these rows.
            if(sortFlag != TaskParameter.sSortFlag) {
                sort();
            }
            // With the same dates the current rows stay visible while new data loads; with
            // different dates the list is emptied first so stale figures are not shown.
            if(startDate.equals(TaskParameter.sStartDate) && endDate.equals(TaskParameter.sEndDate)) {
                backRefresh();
            } else {
                refresh();
            }
            if(mListener != null) {
                mListener.onParentCompanyChange(mCompanyName);
            }
        } else {
            Debug.log("onHiddenChanged:" +hidden+ ",clear request.");
            // Calls clearRequest while the fragment is hidden.
            clearRequest();
        }
    }

    public void sort() {
        // Reads the order from the shared TaskParameter, so every instance showing the same
        // setting sorts alike.
        doSort(TaskParameter.sSortFlag);
    }

    private void doSort(int flag) {
        // sortFlag is stored before the size check, so a short list still counts as sorted and
        // onHiddenChanged will not try again.
        sortFlag = flag;
        Debug.log("-----------flag:" +flag);
        // With two rows or fewer the order is left as is, whether or not a parent row is shown.
        if(mAdapter.getCount() <= 2){
            return;
        }
        GTaskResponse.GCompanyTask mParentCompanyTask = null;
        if(isShowParentCom){
            // The parent row is taken out before sorting and put back at index 0 afterwards, so it
            // stays on top whatever its percent.
            mParentCompanyTask = (GTaskResponse.GCompanyTask)mAdapter.getItem(0);
            mAdapter.remove(mParentCompanyTask);
        }
        // 0 sorts by percent descending and any other value ascending; percents 30, 80, 50 become
        // 80, 50, 30 for 0 and 30, 50, 80 otherwise, with equal percents comparing as 0.
        if (flag == 0) {
            mAdapter.sort(new Comparator<GTaskResponse.GTask>() {
                @Override
                public int compare(GTaskResponse.GTask lhs, GTaskResponse.GTask rhs) {
                    if (lhs.percent > rhs.percent) {
                        return -1;
                    } else if (lhs.percent < rhs.percent) {
                        return 1;
                    }
                    return 0;
                }
            });
        } else {
            mAdapter.sort(new Comparator<GTaskResponse.GTask>() {
                @Override
                public int compare(GTaskResponse.GTask lhs, GTaskResponse.GTask rhs) {
                    if (lhs.percent > rhs.percent) {
                        return 1;
                    } else if (lhs.percent < rhs.percent) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        if(isShowParentCom){
            mAdapter.insert(mParentCompanyTask,0);
        }
    }

    /**
     * 获取任务列表数据
     */
    private void requestData(String userID, String roleId, String companyId,
                             String startDate, String endDate, String flag) {
        this.startDate = startDate;
        this.endDate = endDate;
        String url;
        // sShowType 1 selects the decomposition URL, any other value the completion URL; the
        // adapter picks its amount label from the same setting.
        if (TaskParameter.sShowType == 1) {
            url = NetUrl.GET_TASK_DECOMPOSITION;
        } else {
            url = NetUrl.GET_TASK_COMPLETION;
        }
        // The URL template takes the six values in this order: user, role, company, start date,
        // end date, flag.
        url = String.format(url, userID, roleId, companyId, startDate, endDate, flag);
        url = url + "&channelFlag=" + channelFlag;
        Debug.log(url);
        // The loading dialog appears only when there are no rows, so backRefresh on a filled list
        // reloads without blocking the screen.
        if (mAdapter.getCount() <= 0) {
            showProgressDialog(R.string.tip_loading_data);
        }
        // The empty view's text is blank while waiting so "no data" is not shown before the reply;
        // both callbacks set it back.
        ftEmptyV.setText("");
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ftEmptyV.setText(R.string.no_data);
                dismissProgressDialog();
                GTaskResponse taskResponse = null;
                try {
                    // A reply that is not valid JSON for GTaskResponse leaves taskResponse null
                    // and ends in the server-error toast.
                    taskResponse = new Gson().fromJson(response, GTaskResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (taskResponse == null) {
                    showToast(getString(R.string.server_data_error));
                } else {
                    // Only msgCode 302 is handled as data; any other code shows the server's
                    // message and leaves the list untouched.
                    if (taskResponse.msgCode == 302) {
                        if (!TextUtils.isEmpty(taskResponse.data.company_name)) {
                            // A named parent company in the reply replaces mCompanyId and
                            // mCompanyName, so later refreshes query that company.
                            mCompanyId = taskResponse.data.company_id;
                            mCompanyName = taskResponse.data.company_name;
                            if(mListener != null) {
                                mListener.onParentCompanyChange(taskResponse.data.company_name);
                            }
                        }
                        // Automatic change notifications are turned off so the clear, additions
                        // and sort do not each redraw the list; one notifyDataSetChanged follows
                        // at the end.
                        mAdapter.setNotifyOnChange(false);
                        mAdapter.clear();
                        ArrayList<GTaskResponse.GCompanyTask> companyTasks = taskResponse.data.comList;
                        if (!TextUtils.isEmpty(taskResponse.data.company_name)) {
                            isShowParentCom = true;
                            if (companyTasks == null) {
                                companyTasks = new ArrayList<GTaskResponse.GCompanyTask>();
                            }
                            // The reply's data object is itself a GCompanyTask and becomes row 0
                            // ahead of the child companies; isShowParentCom tells doSort and the
                            // click handler about this row.
                            companyTasks.add(0, taskResponse.data);
                        } else {
                            isShowParentCom = false;
                        }
                        if (companyTasks != null && companyTasks.size() > 0) {
                            mAdapter.addAll(companyTasks);
                        }
                        ArrayList<GTaskResponse.GNetworkTask> networkTasks = taskResponse.data.netList;
                        if (networkTasks != null && networkTasks.size() > 0) {
                            // Network outlets follow the companies, but sort() then orders all
                            // rows except the parent row by percent, so the two kinds mix.
                            mAdapter.addAll(networkTasks);
                        }
                        // Sorting runs here because the server's order is replaced with the
                        // current global order each time data arrives.
                        sort();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showToast(taskResponse.message);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ftEmptyV.setText(R.string.no_data);
                dismissProgressDialog();
                showToast(error.getMessage());
            }
        }, 120 * 1000);
    }

    /**
     * 日期被更改时,清空列表后重新请求数据
     */
    public void refresh() {
        // Clearing empties the adapter before the request, so requestData shows the loading
        // dialog; the list is told of the change at once.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
        requestData(String.valueOf(mUserId), String.valueOf(mRoleId), String.valueOf(mCompanyId),
                TaskParameter.sStartDate, TaskParameter.sEndDate, String.valueOf(flag));
    }

    /**
     * 日期没有被更改时,保留当前列表并重新请求数据
     */
    public void backRefresh() {
        // Unlike refresh it keeps the adapter's rows, so the old figures stay on screen until the
        // reply replaces them.
        requestData(String.valueOf(mUserId), String.valueOf(mRoleId), String.valueOf(mCompanyId),
                TaskParameter.sStartDate, TaskParameter.sEndDate,
                String.valueOf(flag));
    }

    public void setListener(TaskFragmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Shared by the list and its empty view; it only watches the gesture and never consumes it.
     */
    private View.OnTouchListener mListTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (null != mListener)
                mListener.onTouch();
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used, so the distance is measured on the screen and not
                    // inside the view that receives the event.
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance from the press point: a press at Y 400 moved to 350 gives -50, an
                    // upward drag.
                    float distance = event.getRawY() - downY;

                    if (null != mListener)
                        mListener.onTouchMove(distance);
                    break;
            }
            // Returning false lets the list go on scrolling and handling clicks as usual.
            return false;

        }
    };

    /**
     * A company row asks the listener to open that company; a network row only shows a toast
     * because outlets have no lower level.
     */
    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != mListener) {
                Object tag = mAdapter.getItem(position);
                if (tag instanceof GTaskResponse.GCompanyTask) {
                    // Row 0 while the parent is shown is the company this page already lists, so
                    // nothing is opened.
                    if(isShowParentCom && position == 0){
                        showToast("此页面即为该公司下级页面");
                        return;
                    }
                    GTaskResponse.GCompanyTask task = (GTaskResponse.GCompanyTask) tag;
                    mListener.onItemClick(task);
                } else if (tag instanceof GTaskResponse.GNetworkTask) {
                    showToast("网点没有下级");
                }
            }
        }
    };


    /**
     * Handles the arrow icon on company rows; the row position comes from the view tag set in
     * getView.
     */
    private View.OnClickListener mNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position stored by getView and is unboxed here.
            int position = (int) v.getTag();
            if (null != mListener) {
                Object tag = mAdapter.getItem(position);
                if (tag instanceof GTaskResponse.GCompanyTask) {
                    GTaskResponse.GCompanyTask task = (GTaskResponse.GCompanyTask) tag;
                    mListener.onItemNextClick(task);
                } else if (tag instanceof GTaskResponse.GNetworkTask) {
                    showToast("已没有下一级");
                }
            }
        }
    };

    public interface TaskFragmentListener {
        void onTouch();

        void onTouchMove(float distance);

        void onItemClick(GTaskResponse.GCompanyTask task);

        void onItemNextClick(GTaskResponse.GCompanyTask task);

        void onParentCompanyChange(String companyName);
    }

    /**
     * Each item is a GCompanyTask or a GNetworkTask, told apart with instanceof in getView and in
     * the click handlers.
     */
    class TaskAdapter extends ArrayAdapter<GTaskResponse.GTask> {
        public TaskAdapter(Context context, List<GTaskResponse.GTask> objects) {
            // Resource id 0 is passed because getView inflates item_task itself rather than using
            // ArrayAdapter's default views.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every field below is set on each bind to overwrite the
            // previous row's values.
            View contentView = convertView;
            if (null == contentView) {
                contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_task, null);
            }

            Object tag = getItem(position);

            // The result of this lookup is not used.
            ViewHolder.get(contentView, R.id.it_root_ly);
            ProgressView taskPv = ViewHolder.get(contentView, R.id.it_progress_pv);
            TextView channelTv = ViewHolder.get(contentView, R.id.it_channel_tv);
            TextView taskNameTv = ViewHolder.get(contentView, R.id.it_name_tv);
            TextView taskLeaderTv = ViewHolder.get(contentView, R.id.it_leader_tv);
            TextView taskExtTv = ViewHolder.get(contentView, R.id.it_ext_tv);
            TextView taskXTipTv = ViewHolder.get(contentView, R.id.it_x_tip_tv);
            TextView taskXTv = ViewHolder.get(contentView, R.id.it_x_tv);
            TextView taskTv = ViewHolder.get(contentView, R.id.it_task_tv);
            ImageView nextIv = ViewHolder.get(contentView, R.id.it_next_iv);

            if (tag instanceof GTaskResponse.GCompanyTask) {
                GTaskResponse.GCompanyTask companyTask = (GTaskResponse.GCompanyTask) tag;
                // 进度条
                taskPv.setProgress(companyTask.percent);
                taskNameTv.setText(companyTask.company_name);
                taskLeaderTv.setText(companyTask.leader_name);
                taskExtTv.setText(companyTask.business_scope);
                // The label follows sShowType, matching the URL chosen in requestData.
                if (TaskParameter.sShowType == 1) {
                    taskXTipTv.setText("分解：");
                } else {
                    taskXTipTv.setText("销售额：");
                }
                // Visibility is reset first because a recycled row may have hidden the channel
                // label; channelFlag 1, 2 and 3 each set their own text and colour, and any other
                // value hides it.
                channelTv.setVisibility(View.VISIBLE);
                if(companyTask.channelFlag == 1){
                    channelTv.setText("渠道");
                    channelTv.setTextColor(Color.parseColor("#ef9a2d"));
                } else if(companyTask.channelFlag == 2){
                    channelTv.setText("电商");
                    channelTv.setTextColor(Color.parseColor("#e35331"));
                } else if (companyTask.channelFlag == 3) {
                    channelTv.setText("智慧");
                    channelTv.setTextColor(Color.parseColor("#8abc5d"));
                } else {
                    channelTv.setVisibility(View.GONE);
                }
                taskXTv.setText(String.valueOf(companyTask.total));
                taskTv.setText(String.valueOf(companyTask.task));
                nextIv.setVisibility(View.VISIBLE);
                // The position is stored on the icon so mNextClickListener can find the row
                // without a per-row listener.
                nextIv.setTag(position);
                nextIv.setOnClickListener(mNextClickListener);
            } else if (tag instanceof GTaskResponse.GNetworkTask) {
                GTaskResponse.GNetworkTask networkTask = (GTaskResponse.GNetworkTask) tag;
                taskPv.setProgress(networkTask.percent);
                taskNameTv.setText(networkTask.network_name);
                // Network rows show their company name and address in the slots that company rows
                // use for leader and business scope.
                taskLeaderTv.setText(networkTask.company_name);
                taskExtTv.setText(networkTask.network_address);
                if (TaskParameter.sShowType == 1) {
                    taskXTipTv.setText("分解：");
                } else {
                    taskXTipTv.setText("销售额：");
                }
                taskXTv.setText(String.valueOf(networkTask.total));
                taskTv.setText(String.valueOf(networkTask.task));
                // Network rows hide the arrow because they have no lower level.
                nextIv.setVisibility(View.GONE);
                channelTv.setVisibility(View.VISIBLE);

                if(networkTask.channelFlag == 1){
                    channelTv.setText("渠道");
                    channelTv.setTextColor(Color.parseColor("#ef9a2d"));
                }  else if(networkTask.channelFlag == 2){
                    channelTv.setText("电商");
                    channelTv.setTextColor(Color.parseColor("#e35331"));
                }   else if (networkTask.channelFlag == 3) {
                    channelTv.setText("智慧");
                    channelTv.setTextColor(Color.parseColor("#8abc5d"));
                }  else {
                    channelTv.setVisibility(View.GONE);
                }
            }

            return contentView;
        }
    }
}
