/*
 * Lets the user pick device models from category "39" of the shared model list and returns the
 * chosen ids to the caller. onCreate binds the views before initData runs. initData fills mModels
 * from Statics.sModels, or from a network reply when that is empty, then builds the fast-jump bar
 * and attaches ModelAdapter. mModels mixes plain ModelCategory rows, shown as section headers,
 * with Model rows that can be toggled. The adapter, the select-all button and the item click
 * handler all share the selected ids in mSelectedModels, and the top-right button sends them back
 * joined by commas.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.ModelCategory;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelYouXueSelectActivity extends BaseActivity implements View.OnClickListener {
    // 机型列表（只包含分类 "39" 的条目）
    private ArrayList<ModelCategory> mModels = new ArrayList<ModelCategory>();
    // 机型mark与列表位置的映射
    private HashMap<String, Integer> mModelMarkMap = new HashMap<String, Integer>();
    // 机型标示符
    private ArrayList<String> mModelMarks = new ArrayList<String>();

    // 机型列表
    private ListView mListView;
    // 快速导航栏
    private LinearLayout mFastBarLayout;
    // 所选中的机型
    private ArrayList<String> mSelectedModels = new ArrayList<String>();
    // 全选按钮
    private ImageView mAllSelectIV;
    // 机型适配器
    private ModelAdapter mModelAdapter;
    // 列表顶部悬浮显示的当前分类
    private View mCurModelLayout;
    /**
     * Text inside the floating header; onScroll sets it to the category of the first row of the
     * current mark.
     */
    private TextView mCurModelNameTv;
    // 当前机型的标示，机型字符索引相同且第一个机型
    private String mCurMark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_model_select);
        setTopBarView(true, null, "机型筛选", "确定", this);

        // initViews must run first, because initData, initFastBar and the network callback use
        // mListView, mFastBarLayout and mAllSelectIV, which stay null until initViews binds them.
        initViews();
        initData();
    }

    /**
     * 初始化快速定位数据
     */
    private void initFastBar() {
            // Both the mark list and the map are cleared before rebuilding, and only the first
            // index of each mark is kept; marks A, A, B at positions 0, 1, 2 give the map {A=0,
            // B=2} and the list [A, B].
            mModelMarks.clear();
            mModelMarkMap.clear();
            for (int i = 0; i < mModels.size(); i++) {
                ModelCategory modelCategory = mModels.get(i);
                String mask = modelCategory.mark;
                if (!mModelMarkMap.containsKey(modelCategory.mark)) {
                    mModelMarks.add(mask);
                    mModelMarkMap.put(mask, i);
                }
            }
            Debug.log("mModelMarks:" + mModelMarks.toString());
            Debug.log("mModelMarkMap" + mModelMarkMap.toString());
            // One letter view is added per distinct mark, in list order, and each gets weight 1 so
            // the letters share the bar's space evenly.
            for (int i = 0; i < mModelMarks.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_fast_bar, null);
                TextView textView = (TextView) view.findViewById(R.id.ifb_tv);
                textView.setText(mModelMarks.get(i));
                textView.setOnClickListener(mFastBarClickListener);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        0);
                layoutParams.weight = 1;
                mFastBarLayout.addView(view, layoutParams);
            }
    }

    /**
     * 初始化机型列表数据
     */
    private void initData() {
        // 机型数据为空时从网络请求
        if (Statics.sModels.size() <= 0) {
            // Without cached models the rows arrive only in the callback, while the rest of
            // initData still runs at once, so the adapter is first created over an empty mModels
            // and refreshed when the reply is handled.
            showXProgressDialog(R.string.tip_loading_data);
            requestString(NetUrl.GET_MODEL_LIST, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissXProgressDialog();
                    // parseModelsResponse fills Statics.sModels, and the loop then keeps only rows
                    // whose categoryId is "39", in their original order.
                    Statics.parseModelsResponse(response);
                    for (ModelCategory category : Statics.sModels) {
                        if (category.categoryId.equals("39")) {
                            mModels.add(category);
                        }
                    }

                    initFastBar();
                    // The preselected ids from the intent were checked against an empty list
                    // before the reply came, so the all-select state is computed again now that
                    // rows exist.
                    checkAllSelected();
                    // The adapter holds this same mModels list, so this refresh shows the rows
                    // just added.
                    mModelAdapter.notifyDataSetChanged();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissXProgressDialog();
                    // On failure only a toast is shown and the list stays empty.
                    showToast(error.getMessage());
                }
            });
        } else {
            // Cached data is filtered at once, so the adapter below starts with the full list.
            for (ModelCategory category : Statics.sModels) {
                if (category.categoryId.equals("39")) {
                    mModels.add(category);
                }
            }
            initFastBar();
        }
        // 已经选中的机型
        Intent intent = getIntent();
        if (intent != null) {
            String models = intent.getStringExtra("selectedModels");
            Debug.log(models);
            if (!TextUtils.isEmpty(models)) {
                // Preselected ids arrive as one comma-joined string, the same format onClick sends
                // back; "12,15" gives the ids 12 and 15.
                String[] modelArray = models.split(",");
                for (String model : modelArray) {
                    mSelectedModels.add(model);
                }
                checkAllSelected();
            }
        }
        // 适配器展示
        mModelAdapter = new ModelAdapter(this,
                mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);
    }

    /**
     * 快速定位
     */
    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            String text = textView.getText().toString();
            int position;
            // Every letter's text was put in mModelMarkMap by initFastBar, so the lookup gives the
            // first row of that mark, and setSelection scrolls that row to the top.
            position = mModelMarkMap.get(text);

            mListView.setSelection(position);
        }
    };

    /**
     * 适配器
     */
    class ModelAdapter extends ArrayAdapter<ModelCategory> {

        /**
         * The resource id passed is -1 because getView inflates its own layouts and never uses the
         * adapter's default one.
         */
        public ModelAdapter(Context context, List<ModelCategory> objects) {
            super(context, -1, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle header rows and model rows separately, so a
            // recycled convertView always matches the branch it enters in getView.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Model rows are type 1, and any other ModelCategory is a section header of type 0.
            if (getItem(position) instanceof Model) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);

            // 机型分类
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_name, null);
                }
                TextView nameTV = ViewHolder.get(convertView, R.id.irmn_name_tv);
                // A missing category, or the literal text "null", is shown as blank; the mark and
                // name below follow the same rule.
                if (TextUtils.isEmpty(modelCategory.category) || modelCategory.category.equals("null")) {
                    nameTV.setText("");
                } else {
                    nameTV.setText(modelCategory.category);
                }
            } else if (getItemViewType(position) == 1) {
                // 机型
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model, null);
                }
                TextView markTV = ViewHolder.get(convertView, R.id.ism_mark_tv);
                if (TextUtils.isEmpty(modelCategory.mark) || modelCategory.mark.equals("null")) {
                    markTV.setText("");
                } else {
                    markTV.setText(modelCategory.mark);
                }

                TextView typeTV = ViewHolder.get(convertView, R.id.ism_type_tv);
                Model model = (Model) modelCategory;
                if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
                    typeTV.setText("");
                } else {
                    typeTV.setText(model.name);
                }

                ImageView selectIV = ViewHolder.get(convertView, R.id.ism_select_siv);
                // The check state is rebuilt from mSelectedModels on every bind, so a recycled
                // view never keeps the selection of the row it showed before.
                if (mSelectedModels.indexOf(model.id) < 0) {
                    selectIV.setSelected(false);
                } else {
                    selectIV.setSelected(true);
                }
            }
            // 行视图以位置作为 id，供滚动时查找
            convertView.setId(position);
            // The position-based id lets onScroll find the view of a given row through
            // mListView.findViewById.
            return convertView;
        }
    }

    /**
     * 检查是否全选
     */
    private void checkAllSelected() {

        Debug.log(mSelectedModels.size() + "," + mModels.size() + "," + mModelMarks.size());
        // All-select is on when every model row is selected, taking the number of distinct marks
        // as the number of header rows; with 2 marks, 2 headers and 6 models, mModels has 8 rows
        // and 8 − 2 = 6 ids are needed.
        if (mSelectedModels.size() == mModels.size()
                - mModelMarks.size()) {
            mAllSelectIV.setSelected(true);
        } else {
            mAllSelectIV.setSelected(false);
        }
    }

    /**
     * 添加选中机型
     */
    private void addSelect(String id) {
        // Ids that are already in the list are skipped, so the count compared in checkAllSelected
        // counts each model once.
        if (mSelectedModels.indexOf(id) < 0) {
            mSelectedModels.add(id);
        }
        checkAllSelected();
    }

    /**
     * 去掉未选中机型
     */
    private void removeSelect(String id) {
        // Removing an id that is not in the list leaves it unchanged, but the all-select state is
        // still re-evaluated.
        mSelectedModels.remove(id);
        checkAllSelected();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The floating header reuses the name id irmn_name_tv of the header-row layout inside
        // ams_cur_model_view.
        mCurModelLayout = findViewById(R.id.ams_cur_model_view);
        mCurModelNameTv = (TextView) mCurModelLayout.findViewById(R.id.irmn_name_tv);
        mListView = (ListView) findViewById(R.id.ams_model_list);
        mFastBarLayout = (LinearLayout) findViewById(R.id.ams_fast_bar_layout);
        mAllSelectIV = (ImageView) findViewById(R.id.ams_select_all_iv);
        mAllSelectIV.setSelected(false);
        mAllSelectIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection is rebuilt from scratch after the toggle: every Model id when
                // all-select turns on, an empty list when it turns off.
                mAllSelectIV.setSelected(!mAllSelectIV.isSelected());
                boolean isSelected = mAllSelectIV.isSelected();
                mSelectedModels.clear();
                for (ModelCategory modelCategory : mModels) {
                    if (modelCategory instanceof Model) {
                        if (isSelected) {
                            mSelectedModels.add(((Model) modelCategory).id);
                        }
                    }
                }
                mModelAdapter.notifyDataSetChanged();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                // Header rows ignore clicks. For model rows the tapped image is flipped directly
                // so the row updates without a full refresh, and addSelect or removeSelect update
                // the id list and the all-select state.
                if (mModels.get(position) instanceof Model) {
                    View imgView = view.findViewById(R.id.ism_select_siv);
                    String id = ((Model) mModels.get(position)).id;
                    if (imgView.isSelected()) {
                        imgView.setSelected(false);
                        removeSelect(id);
                    } else {
                        imgView.setSelected(true);
                        addSelect(id);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btb_top_right_btn){
           // With nothing selected no result is set, so the caller gets the activity's default
           // result; the screen closes either way.
           if(mSelectedModels.size()>0){
               StringBuffer sb = new StringBuffer();
               // The ids are joined with commas and no trailing separator, which is the format
               // initData splits when the screen is reopened.
               for (int i = 0; i < mSelectedModels.size(); i++){
                   if (i==0){
                       sb.append(mSelectedModels.get(i));
                   } else {
                       sb.append(",");
                       sb.append(mSelectedModels.get(i));
                   }
               }
               Intent intent = new Intent();
               intent.putExtra("selectedModels",sb.toString());
               setResult(RESULT_OK,intent);
           }
            finish();
        }
    }

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The floating header follows the mark of the first visible row and is hidden when the
            // list has no rows.
            if (totalItemCount > 0) {
                mCurModelLayout.setVisibility(View.VISIBLE);
                // 查看第一个是不是当前机型,如果不是就和上个比较，
                // 不相同则需要对比第二个与当前机型是否相同和移动弹性
                ModelCategory firstModel = mModels.get(firstVisibleItem);
                // The header text changes only when the mark changes, and it comes from the
                // category of that mark's first row, found through mModelMarkMap.
                String firstMark = firstModel.mark;
                if (!mCurMark.equals(firstMark)) {
                    mCurMark = firstMark;
                    // 机型切换了
                    int pos = mModelMarkMap.get(mCurMark);
                    ModelCategory model = mModels.get(pos);
                    mCurModelNameTv.setText(model.category);
                }
                // 没有第二个则不需要移动
                if (firstVisibleItem + 1 >= mModels.size()) {
                    mCurModelLayout.setTranslationY(0);
                    return;
                }
                // 第一个相同查看第二个
                ModelCategory secondModel = mModels.get(firstVisibleItem + 1);
                String secondMark = secondModel.mark;
                if (mCurMark.equals(secondMark)) {
                    // 机型相同
                    mCurModelLayout.setTranslationY(0);
                } else {
                    // The next row's view is found by its position-based id; if it is not laid
                    // out, the header is reset and left in place.
                    View v = mListView.findViewById(firstVisibleItem + 1);
                    if (v == null) {
                        mCurModelLayout.setTranslationY(0);
                        return;
                    }
                    // 机型不相同确定移动多少
                    int secondTop = v.getTop();
                    // When the first row of the next section rises within the header's height, the
                    // header is pushed up by the overlap; a header height of 40 and a row top of
                    // 25 give a translation of −15.
                    if (secondTop <= mCurModelLayout.getHeight()) {
                        mCurModelLayout.setTranslationY(secondTop - mCurModelLayout.getHeight());
                    } else {
                        mCurModelLayout.setTranslationY(0);
                    }
                }
            } else {
                mCurModelLayout.setVisibility(View.INVISIBLE);
            }
        }
    };
}
