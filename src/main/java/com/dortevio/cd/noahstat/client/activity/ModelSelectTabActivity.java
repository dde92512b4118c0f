/*
 * Lets the user pick models from a server-loaded list and returns the picked ids and names to the
 * caller. The list arrives as one flat, ordered list of category header rows (plain ModelCategory)
 * and Model rows. It can be shown in two tabs: a model tab with headers, a letter fast bar and a
 * sticky header, or a category tab with one row per category. Row taps, the all-select toggle, the
 * sticky header and a quick-pick popup all edit mSelectedModelIds. The adapters read that list to
 * draw ticks, and the OK button joins it into the result. initViews must run before initData,
 * because initData attaches adapters and listeners to views that initViews looks up.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.entity.ModelCategory;
import com.dortevio.cd.noahstat.client.entity.gson.activation.ModelQuickListResrult;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelSelectTabActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Flat ordered rows shown in the model tab. The model adapter holds the same rows in the same
     * order, so a list position indexes this list directly.
     */
    private ArrayList<ModelCategory> mModels = new ArrayList<ModelCategory>();

    /**
     * Only the non-Model (header) rows, in list order. Positions in the category tab index this
     * list.
     */
    private ArrayList<ModelCategory> mModelsCategoryList = new ArrayList<ModelCategory>();

    /**
     * Maps each mark to the index in mModels of the first row that carries it. Used by the fast
     * bar to jump and by the sticky header to find the category name.
     */
    private HashMap<String, Integer> mModelMarkMap = new HashMap<String, Integer>();

    /**
     * Distinct marks in order of first appearance. checkAllSelected also uses its size as the
     * number of non-Model rows.
     */
    private ArrayList<String> mModelMarks = new ArrayList<String>();

    /**
     * Ids of the selected models. It is seeded from the caller's extra, kept free of duplicates by
     * addSelect and addSelectIds, read by both adapters and joined into the result.
     */
    private ArrayList<String> mSelectedModelIds = new ArrayList<String>();

    /**
     * Category ids ticked in the category tab. The category adapter draws its ticks from this
     * list.
     */
    private ArrayList<String> mSelectedCategoryIds = new ArrayList<String>();

    /**
     * Maps a categoryId to the ids of the Model rows under it. It is built once by
     * setCategoryData.
     */
    private HashMap<String, ArrayList<String>> mModelCategoryMap = new HashMap<String, ArrayList<String>>();

    /**
     * Popup labels: one label per quick entry, then a trailing "全部" entry that stands for
     * selecting everything.
     */
    private final ArrayList<String> QuickNameList = new ArrayList<String>();

    private ArrayList<ModelQuickListResrult.ModelQuick> mModelQuickList = new ArrayList<ModelQuickListResrult.ModelQuick>();

    /**
     * Its selected state is the all-select flag. checkAllSelectedClick reads it, and it is
     * returned to the caller as isAll.
     */
    private TextView mAllSelectTv;

    /**
     * Tick in the sticky header showing whether every model of the category named there is
     * selected.
     */
    private ImageView mSortNameSected;

    private Button mQuickBtn;

    /**
     * 当前分组标记
     */
    private String mCurMark = "";

    /**
     * Sticky header that overlays the top of the list in the model tab. Clicking it toggles the
     * whole category it names.
     */
    private View mCurModelLayout;

    /**
     * Its text is also the key used to find the current category, because the code matches
     * categories by display name, not by id.
     */
    private TextView mCurModelNameTv;

    private ListView mListView;

    private ModelAdapter mModelAdapter;

    private CategoryAdapter mCategoryAdapter;

    private LinearLayout mFastBarLayout;

    private Button mOkBtn;

    /**
     * Its disabled state is the mode flag used throughout: disabled means the model tab is active,
     * enabled means the category tab is active.
     */
    private Button mTitleLeftBtn;

    private Button mTitleRightBtn;

    private TextPopupWindow mQuickPopup;

    /**
     * Read from the "pagaType" extra. A value of 1 or 2 adds a flag to the list request; any other
     * value leaves the URL unchanged.
     */
    private int pagetype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_model_select_sales_tab);

        initViews();

        initData();
    }

    /**
     * Derives the marks and their first-row indexes from mModels, then adds one label per mark to
     * the fast bar. For example, rows marked A, A, B at indexes 0, 1, 2 give marks [A, B] and the
     * map {A:0, B:2}.
     */
    private void initFastBar() {
        mModelMarks.clear();
        mModelMarkMap.clear();
        // 初始化快捷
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
        // 初始化ui
        for (int i = 0; i < mModelMarks.size(); i++) {
            // The view is inflated without a parent, so its layout params come only from the
            // addView call below.
            View view = LayoutInflater.from(this).inflate(R.layout.item_fast_bar, null);
            TextView textView = (TextView) view.findViewById(R.id.ifb_tv);
            textView.setText(mModelMarks.get(i));
            textView.setOnClickListener(mFastBarClickListener);
            // A height of 0 with a weight of 1 makes every label an equal share of the bar's
            // height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            // 按权重均分高度
            layoutParams.weight = 1;
            mFastBarLayout.addView(view, layoutParams);

        }
    }

    /**
     * 初始化mData
     */
    private void initData() {
        mModelAdapter = new ModelAdapter(this, mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);
        Intent intent = getIntent();
        if (null != intent) {
            String models = intent.getStringExtra("selectedModels");
            pagetype=intent.getIntExtra("pagaType",0);
            Debug.log(models);
            if (!TextUtils.isEmpty(models)) {
                // The extra uses the same comma-joined id format that the OK button returns, so a
                // previous result can be passed back in to restore it.
                String[] modelArray = models.split(",");
                for (String model : modelArray) {
                    mSelectedModelIds.add(model);
                }
            }
        }
        // 获取快捷菜单
        requstModelQuickList();
       String  requsturl = NetUrl.GET_MODEL_LIST;
        if (pagetype == 1) {
           requsturl += "flag=1";
        }else if (pagetype == 2) {
            requsturl += "flag=2";
        }

        showXProgressDialog(R.string.tip_loading_data);
         requestString(requsturl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissXProgressDialog();

                        // The parsed rows are read back from Statics.sModels. The OK button later
                        // resolves names through Statics.sModelIdMap.
                        Statics.parseModelsResponse(response);

                        mModels = Statics.sModels;
                        initFastBar();
                        // Adds the rows to the adapter's own backing list, which keeps adapter
                        // positions equal to indexes in mModels.
                        mModelAdapter.addAll(mModels);
                        mModelAdapter.notifyDataSetChanged();
                        // Must run before any header row is bound or clicked, because those paths
                        // look up mModelCategoryMap.
                        setCategoryData(mModels);
                        // With no preselection, everything starts selected: the flag is set, then
                        // the selection is rebuilt from it.
                        if (mSelectedModelIds == null || mSelectedModelIds.size() == 0) {
                            mAllSelectTv.setSelected(true);
                            checkAllSelectedClick();
                        }
                        // With a preselection, the all flag follows from comparing the selected
                        // count with the model count.
                        checkAllSelected();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissXProgressDialog();
                        showToast(error.getMessage());
                    }
                });

    }

    /**
     * Loads the quick-pick groups that feed the popup. A msgCode of 302 is treated as success and
     * appends the data; any other code shows the server's message, and a parse failure shows the
     * parser's message.
     */
    private void requstModelQuickList() {
        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_MODEL_QUICK_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data) {
                        dismissXProgressDialog();
                        ModelQuickListResrult mModelQuickListRes;
                        try {
                            mModelQuickListRes = new Gson()
                                    .fromJson(
                                            data,
                                            ModelQuickListResrult.class);
                        } catch (JsonParseException e) {
                            showToast(e.getMessage());
                            return;
                        }
                        if (mModelQuickListRes != null
                                && mModelQuickListRes.msgCode == 302) {
                            mModelQuickList
                                    .addAll(mModelQuickListRes.data);
                        } else if (mModelQuickListRes != null) {
                            showToast(mModelQuickListRes.message);
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissXProgressDialog();
                        showToast(error.getMessage());
                    }
                });


    }


    /**
     * For each header row, scans every row and collects the ids of the Models whose categoryId
     * matches, then records the header in mModelsCategoryList. For example, header c1 with models
     * m1(c1) and m2(c2) gives the map {c1:[m1]}.
     */
    private void setCategoryData(ArrayList<ModelCategory> categoryModels) {
        for (int i = 0; i < categoryModels.size(); i++) {
            if (!(categoryModels.get(i) instanceof Model)) {
                String mCategoryId = categoryModels.get(i).categoryId;
                ArrayList<String> ModelIds = new ArrayList<String>();
                for (int j = 0; j < categoryModels.size(); j++) {
                    if (categoryModels.get(j) instanceof Model) {
                        Model model = (Model) categoryModels.get(j);
                        if (TextUtils.equals(model.categoryId, mCategoryId)) {
                            ModelIds.add(model.id);
                        }
                    }
                }
                mModelCategoryMap.put(mCategoryId, ModelIds);
                mModelsCategoryList.add(categoryModels.get(i));
            }
        }

    }

    /**
     * Sets the all flag when every Model row is selected, counting one non-Model row per mark. For
     * example, 10 rows with 3 marks leave 7 models, so 7 selected ids tick all-select.
     */
    private void checkAllSelected() {
        Debug.log(mSelectedModelIds.size() + "," + mModels.size() + ","
                + mModelMarks.size());
        if (mSelectedModelIds.size() == mModels.size() - mModelMarks.size()) {
            mAllSelectTv.setSelected(true);
        } else {
            mAllSelectTv.setSelected(false);
        }
    }

    /**
     * Adds an id only if it is absent, then refreshes the all flag.
     */
    private void addSelect(String id) {
        if (mSelectedModelIds.indexOf(id) < 0) {
            mSelectedModelIds.add(id);
        }
        checkAllSelected();
    }

    /**
     * removeAll drops every occurrence of the listed ids, then refreshes the all flag.
     */
    private void removeSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds" + mSelectedModelIds);
        mSelectedModelIds.removeAll(mList);
        checkAllSelected();
        Debug.log("mList:" + mList.toString() + "mSelectedModelIds"
                + mSelectedModelIds);
    }

    /**
     * Adds each id that is not already present, so repeated category toggles do not create
     * duplicates.
     */
    private void addSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds" + mSelectedModelIds);
        for (String nid : mList) {
            if (!mSelectedModelIds.contains(nid)) {
                mSelectedModelIds.add(nid);
            }
        }
        checkAllSelected();
        Debug.log("mList:" + mList.toString() + "mSelectedModelIds"
                + mSelectedModelIds);
    }

    /**
     * Removes the first occurrence of the id and refreshes the all flag.
     */
    private void removeSelect(String id) {
        mSelectedModelIds.remove(id);
        checkAllSelected();
    }

    /**
     * Looks up the views and wires the listeners. The two title buttons act as tabs where the
     * disabled one is the active tab, and the screen starts on the model tab.
     */
    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.btb_top_left_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        mTitleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        mTitleRightBtn = (Button) findViewById(R.id.title_right_btn);

        mTitleLeftBtn.setText("选机型");
        mTitleRightBtn.setText("选品类");
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        mTitleLeftBtn.setEnabled(false);

        mCurModelLayout = findViewById(R.id.ams_cur_model_view);
        mCurModelLayout.setOnClickListener(this);

        mCurModelNameTv = (TextView) mCurModelLayout
                .findViewById(R.id.irmn_name_tv);
        mSortNameSected = (ImageView) mCurModelLayout
                .findViewById(R.id.irmn_select_siv);
        mListView = (ListView) findViewById(R.id.ams_model_list);
        mFastBarLayout = (LinearLayout) findViewById(R.id.ams_fast_bar_layout);

        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        mQuickBtn = (Button) findViewById(R.id.quick_select_btn);
        mQuickBtn.setOnClickListener(this);
        mAllSelectTv = (TextView) findViewById(R.id.btb_top_right_text_btn);
        mAllSelectTv.setVisibility(View.VISIBLE);
        mAllSelectTv.setText("全选");
        mAllSelectTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Flips the flag first, because checkAllSelectedClick rebuilds the selection from
                // the flag's new state. The sticky-header tick then mirrors it.
                mAllSelectTv.setSelected(!mAllSelectTv.isSelected());
                checkAllSelectedClick();
                mSortNameSected.setSelected(mAllSelectTv.isSelected());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long row) {
                if (!mTitleLeftBtn.isEnabled()) { // 判断当前按机型选择还是按品类
                    // In the model tab, a Model row toggles its own id, while a header row toggles
                    // every id in its category.
                    if (mModels.get(position) instanceof Model) {
                        Model model = (Model) mModels.get(position);
                        View imgView = view.findViewById(R.id.ism_select_siv);
                        String id = model.id;
                        // The current state is read from the row's tick view, which the adapter
                        // drew from mSelectedModelIds.
                        if (imgView.isSelected()) {
                            imgView.setSelected(false);
                            removeSelect(id);
                            // Keeps the sticky-header tick in step when this model belongs to the
                            // category currently named there.
                            checkTopCategorySelcted(model);
                        } else {
                            imgView.setSelected(true);
                            addSelect(id);
                            checkTopCategorySelcted(model);
                        }
                        mModelAdapter.notifyDataSetChanged();
                    } else {
                        View categoryImg = view
                                .findViewById(R.id.irmn_select_siv);
                        // Ids come from mModelCategoryMap, keyed by the header row's categoryId.
                        List<String> mList = mModelCategoryMap.get(mModels
                                .get(position).categoryId);
                        if (categoryImg.isSelected()) {
                            categoryImg.setSelected(false);
                            removeSelectIds(mList);
                        } else {
                            categoryImg.setSelected(true);
                            addSelectIds(mList);
                        }
                        mModelAdapter.notifyDataSetChanged();
                    }

                } else {
                    // In the category tab, positions index mModelsCategoryList. A tap toggles both
                    // the category's model ids and the category id itself.
                    View imgView = view.findViewById(R.id.ism_select_siv);
                    List<String> mList = mModelCategoryMap
                            .get(mModelsCategoryList.get(position).categoryId);
                    if (imgView.isSelected()) {
                        imgView.setSelected(false);
                        removeSelectIds(mList);
                        mSelectedCategoryIds
                                .remove(mModelsCategoryList.get(position).categoryId);
                    } else {
                        imgView.setSelected(true);
                        addSelectIds(mList);
                        mSelectedCategoryIds
                                .add(mModelsCategoryList.get(position).categoryId);
                    }
                    // The all flag is set when the number of ticked categories equals the number
                    // of distinct marks.
                    if (mSelectedCategoryIds.size() == mModelMarks.size()) {
                        mAllSelectTv.setSelected(true);
                    } else {
                        mAllSelectTv.setSelected(false);
                    }

                }

            }
        });
    }


    /**
     * Updates the sticky-header tick only when the header currently shows this row's category
     * name. The tick is set when every id of the category is selected.
     */
    private void checkTopCategorySelcted(ModelCategory modelCategory) {
        if (mSelectedModelIds.containsAll(mModelCategoryMap
                .get(modelCategory.categoryId))) {
            if (mCurModelNameTv.getText().toString()
                    .equals(modelCategory.category)) {
                mSortNameSected.setSelected(true);
            }
        } else {
            if (mCurModelNameTv.getText().toString()
                    .equals(modelCategory.category)) {
                mSortNameSected.setSelected(false);
            }
        }

    }

    /**
     * Finds the category whose name matches the sticky header and flips the header tick. It adds
     * or removes all of that category's model ids to match.
     */
    private void TopCategoryClick() {
        for (ModelCategory mCategory : mModelsCategoryList) {
            if (mCategory.category.equals(mCurModelNameTv.getText().toString())) {
                List<String> mList = mModelCategoryMap.get(mCategory.categoryId);
                if (mSortNameSected.isSelected()) {
                    mSortNameSected.setSelected(false);
                    removeSelectIds(mList);
                } else {
                    mSortNameSected.setSelected(true);
                    addSelectIds(mList);
                }
            }
        }
    }

    /**
     * 初始化弹出列表框
     */
    private void initModelPopupWindow() {
        for (ModelQuickListResrult.ModelQuick quick : mModelQuickList) {
            QuickNameList.add(quick.value);
        }
        QuickNameList.add("全部");
        mQuickPopup = new TextPopupWindow(this, QuickNameList);
        mQuickPopup.setSameSelectionRefresh(true);
        mQuickPopup.setItemListener(new TextPopupWindow.OnItemClickListener() {

            @Override
            public void onItemClick(final int position, final String text) {
                setBackgroundAlpha(1.0f);
                // Position plus one is compared against user_group_id and against the label count.
                // For example, with 3 quick entries and "全部", tapping position 3 gives 4, which
                // equals the size and takes the all branch.
                CheckQuickItemClick(position + 1);
            }
        });

    }

    /**
     * 显示快捷选择列表框
     */
    private void showModelPopupWindow() {
        // Creates the popup on the first request and reuses it afterwards.
        if (mQuickPopup == null) {
            initModelPopupWindow();
        }
        mQuickPopup.show(mQuickBtn, 0, 2, "up");
    }

    /**
     * Replaces the current selection with the models of one quick group, or with all models. It
     * switches to the model tab first when the category tab is active.
     */
    private void CheckQuickItemClick(int quickId) {
        boolean isNone = true;
        mSelectedModelIds.clear();
        mAllSelectTv.setSelected(false);
        mSortNameSected.setSelected(false);
        if (!mTitleRightBtn.isEnabled()) { // 判断当前tab此时是否为按品类
            onTitleLeftModelClick();
        }
        // The flag was just cleared, so toggling it here selects every model.
        if (quickId == QuickNameList.size()) {
            mAllSelectTv.setSelected(!mAllSelectTv.isSelected());
            checkAllSelectedClick();
            mSortNameSected.setSelected(mAllSelectTv.isSelected());
            return;
        }
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i) instanceof Model) {
                Model model = (Model) mModels.get(i);
                if (model.user_group_id == quickId) {
                    if (isNone) {
                        // Re-setting the same adapter before setSelection scrolls to one row above
                        // the first matching model.
                        mListView.setAdapter(mListView.getAdapter());
                        mListView.setSelection(i - 1);
                        isNone = false;//找到滚动暂停
                    }
                    addSelect(model.id);
                    checkTopCategorySelcted(model);
                }
            }
        }

        // No model carried this group id, so the selection stays empty.
        if (isNone) {
            // 没有找到相应的快捷点击机型
            showToast("没有匹配到快捷分类机型");
        }
        mModelAdapter.notifyDataSetChanged();
    }

    /**
     * 全选时选择
     */
    protected void checkAllSelectedClick() {
        mSelectedModelIds.clear();
        if (!mTitleLeftBtn.isEnabled()) {
            //按机型选择
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model) {
                    boolean ck = mAllSelectTv.isSelected();
                    if (ck) {
                        mSelectedModelIds.add(((Model) modelCategory).id);
                    }
                }
            }
            mModelAdapter.notifyDataSetChanged();
        } else {
            // 按品类选择
            mSelectedCategoryIds.clear();
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model) {
                    boolean ck = mAllSelectTv.isSelected();
                    if (ck) {
                        mSelectedModelIds.add(((Model) modelCategory).id);
                    }
                }
            }
            for (ModelCategory modelCategory : mModelsCategoryList) {
                boolean ck = mAllSelectTv.isSelected();
                if (ck) {
                    mSelectedCategoryIds.add(modelCategory.categoryId);
                }
            }
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to the model tab with a fresh adapter over mModels and shows the fast bar and the
     * sticky header. Clearing the flag before checkAllSelectedClick empties the selection, so
     * switching tabs always resets it.
     */
    private void onTitleLeftModelClick() {
        mTitleLeftBtn.setEnabled(false);
        mTitleRightBtn.setEnabled(true);
        mFastBarLayout.setVisibility(View.VISIBLE);
        mCurModelLayout.setVisibility(View.VISIBLE);
        mModelAdapter = new ModelAdapter(this, mModels);
        mListView.setAdapter(mModelAdapter);
        mAllSelectTv.setSelected(false);
        mSortNameSected.setSelected(false);
        checkAllSelectedClick();
    }

    /**
     * Switches to the category tab and hides the model-only views. Because the left button is now
     * enabled, checkAllSelectedClick also clears the ticked categories.
     */
    private void onTitleRightCategoryClick() {
        mTitleLeftBtn.setEnabled(true);
        mTitleRightBtn.setEnabled(false);
        mFastBarLayout.setVisibility(View.GONE);
        mCurModelLayout.setVisibility(View.GONE);
        mCategoryAdapter = new CategoryAdapter(this, mModelsCategoryList);
        mListView.setAdapter(mCategoryAdapter);
        mAllSelectTv.setSelected(false);
        checkAllSelectedClick();
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id for all views that register this activity as their
        // listener.
        switch (v.getId()) {
            case R.id.ams_cur_model_view:
                TopCategoryClick();
                mModelAdapter.notifyDataSetChanged();
                break;

            case R.id.ok_btn:
                // Joins ids and names in the same order. An id missing from Statics.sModelIdMap
                // gets an empty name, so both strings keep the same number of entries. For
                // example, ids [m1, m9] with m9 unknown give "m1,m9" and "Name1,".
                if (mSelectedModelIds.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb2 = new StringBuffer();

                    for (int i = 0; i < mSelectedModelIds.size(); i++) {
                        Model model = Statics.sModelIdMap.get(mSelectedModelIds.get(i));
                        String modelName = model == null ? "" : model.name;

                        if (i == 0) {
                            sb.append(mSelectedModelIds.get(i));
                            sb2.append(modelName);
                        } else {
                            sb.append(",");
                            sb.append(mSelectedModelIds.get(i));

                            sb2.append(",");
                            sb2.append(modelName);
                        }
                    }
                    String selectedModels = sb.toString();
                    String selectedModelNames = sb2.toString();
                    Intent intent = new Intent();
                    intent.putExtra("selectedModels", selectedModels);
                    intent.putExtra("selectedModelNames", selectedModelNames);
                    intent.putExtra("isAll", mAllSelectTv.isSelected());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // With nothing selected, the screen stays open and shows a prompt.
                    showToast("请选择机型或品类");
                }
                break;
            case R.id.quick_select_btn:
                // The button's selected state records whether the popup was opened from it.
                if (v.isSelected()) {
                    setBackgroundAlpha(1.0f);
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                    showModelPopupWindow();
                }
                break;
            case R.id.btb_top_left_btn:
                finish();
                break;
            case R.id.title_left_btn:
                onTitleLeftModelClick();
                break;
            case R.id.title_right_btn:
                onTitleRightCategoryClick();
                break;
        }

    }

    /**
     * In the model tab only, keeps the sticky header naming the category of the first visible row.
     * As the next group's first row reaches the header, it pushes the header up.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (totalItemCount <= 0 || mTitleLeftBtn.isEnabled()) {
                return;
            }

            mCurModelLayout.setVisibility(View.VISIBLE);
            // Adapter positions index mModels directly because both hold the same rows in the same
            // order.
            ModelCategory firstModel = mModels.get(firstVisibleItem);
            String firstMark = firstModel.mark;
            if (!mCurMark.equals(firstMark)) {
                mCurMark = firstMark;
                // Takes the category name from the first row carrying the new mark.
                int pos = mModelMarkMap.get(mCurMark);
                ModelCategory modelCategory = mModels.get(pos);
                mCurModelNameTv.setText(modelCategory.category);
                checkTopCategorySelcted(modelCategory);
            }

            // The last row has no successor, so the header sits at its normal offset.
            if (firstVisibleItem + 1 >= mModels.size()) {
                mCurModelLayout.setTranslationY(0);
                return;
            }
            ModelCategory secondModel = mModels.get(firstVisibleItem + 1);
            String secondMark = secondModel.mark;
            if (mCurMark.equals(secondMark)) {
                mCurModelLayout.setTranslationY(0);
            } else {
                // Each row view's id is set to its position in getView, which lets this lookup
                // find the next row's view. For example, a header 60 px high with the next row's
                // top at 40 shifts the header up by 20.
                View v = mListView.findViewById(firstVisibleItem + 1);
                int secondTop = v.getTop();
                if (secondTop <= mCurModelLayout.getHeight()) {
                    mCurModelLayout.setTranslationY(secondTop
                            - mCurModelLayout.getHeight());
                } else {
                    mCurModelLayout.setTranslationY(0);
                }
            }

        }
    };

    /**
     * Each fast-bar label's text is a mark. Tapping it jumps to the first row with that mark.
     */
    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TextView textView = ((TextView) view);
            String mark = textView.getText().toString();
            int position = mModelMarkMap.get(mark);
            mListView.setSelection(position);
        }
    };

    /**
     * Serves the model tab. Type 0 is a header row and type 1 is a Model row, so recycled views
     * are reused only for rows of the same layout. The resource id is -1 because getView inflates
     * each layout itself.
     */
    class ModelAdapter extends ArrayAdapter<ModelCategory> {

        public ModelAdapter(Context context, List<ModelCategory> objects) {
            super(context, -1, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof Model) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);
            int type = getItemViewType(position);
            if (type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_category_name, null);
                }
                TextView textView = ViewHolder.get(convertView, R.id.irmn_name_tv);
                // Both an empty value and the literal text "null" are shown as blank.
                if (TextUtils.isEmpty(modelCategory.category)
                        || "null".equals(modelCategory.category)) {
                    textView.setText("");
                } else {
                    textView.setText(modelCategory.category);
                }
                ImageView mSelctetedImg = ViewHolder.get(convertView, R.id.irmn_select_siv);
                // The header is ticked when every id in its category is selected. A category with
                // no models is therefore always ticked.
                if (mSelectedModelIds.containsAll(mModelCategoryMap.get(modelCategory.categoryId))) {
                    mSelctetedImg.setSelected(true);
                } else {
                    mSelctetedImg.setSelected(false);
                }

            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_select_model, null);
                }
                TextView markTV = ViewHolder.get(convertView, R.id.ism_mark_tv);
                if (TextUtils.isEmpty(modelCategory.mark)
                        || modelCategory.mark.equals("null")) {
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
                ImageView imgView = ViewHolder.get(convertView, R.id.ism_select_siv);
                imgView.setSelected(mSelectedModelIds.indexOf(model.id) >= 0);
            }
            // Stores the position as the view id so the scroll listener can find a row by its
            // position.
            convertView.setId(position);
            return convertView;
        }
    }

    /**
     * Serves the category tab with one row layout per category. The mark label is hidden, and the
     * tick comes from mSelectedCategoryIds rather than from the model ids.
     */
    class CategoryAdapter extends ArrayAdapter<ModelCategory> {

        public CategoryAdapter(Context context, ArrayList<ModelCategory> mModelsCategoryList) {
            super(context, -1, mModelsCategoryList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);

            if (modelCategory instanceof ModelCategory) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_select_model, null);
                }
                TextView markTV = ViewHolder.get(convertView, R.id.ism_mark_tv);
                markTV.setVisibility(View.GONE);

                TextView typeTV = ViewHolder.get(convertView, R.id.ism_type_tv);
                if (TextUtils.isEmpty(modelCategory.category)
                        || modelCategory.category.equals("null")) {
                    typeTV.setText("");
                } else {
                    typeTV.setText( modelCategory.category);
                }

            }
            ImageView imgView = ViewHolder.get(convertView, R.id.ism_select_siv);
            imgView.setSelected(mSelectedCategoryIds.indexOf(modelCategory.categoryId) >= 0);
            // Uses the same position-as-id convention as ModelAdapter.
            convertView.setId(position);
            return convertView;
        }
    }

}
