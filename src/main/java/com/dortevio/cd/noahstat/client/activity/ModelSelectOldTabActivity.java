/*
 * Lets the user pick models from a server-loaded list and returns the chosen ids and names to the
 * caller. Picking happens on one of two tabs. The model tab shows a flat list of category header
 * rows, each followed by its models, with a letter index bar and a pinned header. The category tab
 * lists only the categories. Whatever is picked is kept in mSelectedModelIds, plus
 * mSelectedCategoryIds on the category tab, and both adapters read those lists when binding rows.
 * Which tab is showing is held only by mTitleLeftBtn's enabled state: disabled means the model
 * tab.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.app.Activity;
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

/**
 * Every list row position maps straight to an index in mModels, and on the category tab to an
 * index in mModelsCategoryList, so those lists and the adapters must stay in step.
 */
public class ModelSelectOldTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Flat list mixing header rows (plain ModelCategory) and model rows (Model instances). It is
     * replaced by Statics.sModels when the response arrives, and ListView positions, fast bar
     * positions and the scroll listener all index into it.
     */
    private ArrayList<ModelCategory> mModels = new ArrayList<ModelCategory>();
    
    //所有品类
    private ArrayList<ModelCategory> mModelsCategoryList = new ArrayList<ModelCategory>();
    
    //装备名称字母排序起始View mark value:position
    private HashMap<String, Integer> mModelMarkMap = new HashMap<String, Integer>();

    /**
     * Distinct marks in order of first appearance. Besides feeding the index bar, its size is used
     * as the number of header rows in checkAllSelected and in the category-tab select-all check.
     */
    private ArrayList<String> mModelMarks = new ArrayList<String>();

    private Button mTitleLeftBtn, mTitleRightBtn;
    private LinearLayout mFastBarLayout;
    private View mCurModelLayout;
    private ListView mListView;
    private Button mOkBtn;
    private TextView mAllSelectTv;
    
    private TextView mCurModelNameTv;
    private ImageView mSortNameSected;


    private ModelAdapter mModelAdapter;
    private CategoryAdapter mCategoryAdapter;

    //选中的装备id
    private ArrayList<String> mSelectedModelIds = new ArrayList<String>();
    
    //选中的装备种类id
    private ArrayList<String> mSelectedCategoryIds = new ArrayList<String>();

    // categoryId -> 该品类下的装备id
    private HashMap<String, ArrayList<String>> mModelCategoryMap = new HashMap<String, ArrayList<String>>();

    /**
     * Mark of the first visible row, so the pinned header is only rebound when that mark changes.
     * It starts empty, so the first scroll always binds it.
     */
    private String mCurMark = "";
    /**
     * Taken from the "pagaType" extra. A value of 1 or 2 adds a flag to the request URL; any other
     * value leaves the URL unchanged.
     */
    private int pagetype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_model_select_tab);
        // initViews must run first, because initData uses mListView, mAllSelectTv and the title
        // buttons it looks up.
        initViews();
        initData();
    }

    /**
     * Records the position of the first row carrying each distinct mark, then adds one equally
     * weighted label per mark to the index bar. For example, row marks A,A,A,B,B give mModelMarks
     * [A,B] and mModelMarkMap {A=0, B=3}.
     */
    private void initFastBar() {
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

        for (int i = 0; i < mModelMarks.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_fast_bar, null);

            TextView textView = (TextView) view.findViewById(R.id.ifb_tv);
            textView.setText(mModelMarks.get(i));
            textView.setOnClickListener(mFastBarClickListener);
            // A zero size with weight 1 makes every label share the bar's length equally, however
            // many marks there are.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            layoutParams.weight = 1;
            mFastBarLayout.addView(view, layoutParams);
        }
    }

    /**
     * Sets the adapter before any data exists, reads the preselected ids from the intent, then
     * loads the list. Everything that needs the data runs inside the success callback, in order:
     * index bar, adapter contents, category map, optional select-all, then the all-selected flag.
     */
    private void initData() {
        mModelAdapter = new ModelAdapter(ModelSelectOldTabActivity.this, mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);
        
        Intent intent = getIntent();
        if (intent != null) {
            String models = intent.getStringExtra("selectedModels");
            pagetype = intent.getIntExtra("pagaType", 0);
            Debug.log(models);
            if (!TextUtils.isEmpty(models)) {
                // The extra is split on commas with no trimming or de-duplication, so "a,a" gives
                // two entries.
                String[] modelArray = models.split(",");
                for (String model : modelArray) {
                    mSelectedModelIds.add(model);
                }
            }
        }
        String url = NetUrl.GET_MODEL_LIST;
        if(pagetype == 1){
            // The flag text is appended with no separator of its own, so the base URL has to end
            // where a parameter can follow.
            url += "flag=1";
        }
        if(pagetype == 2){
            url += "flag=2";
        }
        showXProgressDialog(R.string.tip_loading_data);
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                Statics.parseModelsResponse(s);
                mModels = Statics.sModels;
                initFastBar();
                mModelAdapter.addAll(mModels);
                mModelAdapter.notifyDataSetChanged();
                setCategoryData(mModels);
                // When nothing was preselected, the screen defaults to everything selected.
                // Setting the select-all view first makes checkAllSelectedClick fill in every
                // model id.
                if(mSelectedModelIds == null || mSelectedModelIds.size() == 0){
                    mAllSelectTv.setSelected(true);
                    checkAllSelectedClick();
                }
                // Recomputed here so a caller's preselection that already covers every model shows
                // select-all as on.
                checkAllSelected();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
        
    }

    /**
     * For each header row, collects the ids of all model rows with the same categoryId into
     * mModelCategoryMap and appends the header to mModelsCategoryList. The scan is quadratic in
     * list size. Nothing is cleared first, so a second call would duplicate the category list.
     */
    private void setCategoryData(ArrayList<ModelCategory> models) {
        for(int i = 0;i<models.size();i++){
            if(!(models.get(i) instanceof Model)){
                String mCategoryId = models.get(i).categoryId;
                ArrayList<String> ModelIds = new  ArrayList<String>();
                for(int j = 0;j<models.size();j++){
                    if(models.get(j) instanceof Model){
                        Model model = (Model)models.get(j);
                        if(TextUtils.equals(model.categoryId, mCategoryId)){
                            ModelIds.add(model.id);
                        }
                    }
                }
                mModelCategoryMap.put(mCategoryId, ModelIds);
                mModelsCategoryList.add(models.get(i));
            }
        }
    }
    /**
     * Compares counts only: model rows are taken as all rows minus one header per mark. For
     * example, 10 rows with 3 marks means 7 models, so 7 selected ids sets the flag, whichever ids
     * they are.
     */
    private void checkAllSelected() {
        Debug.log(mSelectedModelIds.size()+","+mModels.size()+","+mModelMarks.size());
        //减去分类后的总数
        if (mSelectedModelIds.size() == mModels.size() - mModelMarks.size()) {
            mAllSelectTv.setSelected(true);
        } else {
            mAllSelectTv.setSelected(false);
        }
    }

    /**
     * Ignores an id that is already selected, so the selection list holds no duplicates from this
     * path.
     */
    private void addSelect(String id) {
        if (mSelectedModelIds.indexOf(id) < 0) {
            mSelectedModelIds.add(id);
        }
        checkAllSelected();
    }

    /**
     * removeAll drops every occurrence of each id, then the select-all flag is recomputed.
     */
    private void removeSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds" + mSelectedModelIds);
        mSelectedModelIds.removeAll(mList);
        checkAllSelected();
        Debug.log("mList:" + mList.toString() + "mSelectedModelIds" + mSelectedModelIds);
    }
    /**
     * Appends only ids not yet present, keeping the existing order, then recomputes the select-all
     * flag.
     */
    private void addSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds" + mSelectedModelIds);
        for(String nid:mList){
            if(!mSelectedModelIds.contains(nid)){
                mSelectedModelIds.add(nid);
            }
        }
        checkAllSelected();
        Debug.log("mList:" + mList.toString() + "mSelectedModelIds" + mSelectedModelIds);
    }

    /**
     * List.remove(Object) removes only the first occurrence of the id.
     */
    private void removeSelect(String id) {
        mSelectedModelIds.remove(id);
        checkAllSelected();
    }

    /**
     * Wires the title bar, pinned header, list, OK button and select-all view. Disabling
     * mTitleLeftBtn here is what starts the screen on the model tab.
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
        mCurModelNameTv = (TextView) mCurModelLayout.findViewById(R.id.irmn_name_tv);
        mSortNameSected = (ImageView)mCurModelLayout.findViewById(R.id.irmn_select_siv);
        
        mListView = (ListView) findViewById(R.id.ams_model_list);
        mFastBarLayout = (LinearLayout) findViewById(R.id.ams_fast_bar_layout);
        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);
        mAllSelectTv = (TextView) findViewById(R.id.btb_top_right_text_btn);
        mAllSelectTv.setVisibility(View.VISIBLE);
        mAllSelectTv.setText("全选");
        // Toggles select-all, rebuilds the selection from scratch for the active tab, and copies
        // the state onto the pinned header's checkbox.
        mAllSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAllSelectTv.setSelected(!mAllSelectTv.isSelected());
                //是否全选按钮事件
                checkAllSelectedClick();
                mSortNameSected.setSelected(mAllSelectTv.isSelected());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                // A disabled left title button means the model tab, where positions index mModels.
                // Otherwise positions index mModelsCategoryList.
                if(!mTitleLeftBtn.isEnabled()){
                    //选机型界面
                    if (mModels.get(position) instanceof Model) {
                        Model model = (Model) mModels.get(position);
                        View imgView = view.findViewById(R.id.ism_select_siv);
                        String id = model.id;
                        if (imgView.isSelected()) {
                            imgView.setSelected(false);
                            removeSelect(id);
                            //根据具体装备改变Top名称左侧状态
                            checkTopCategorySelcted(model);
                        } else {
                            imgView.setSelected(true);
                            addSelect(id);
                            //根据具体装备改变Top名称左侧状态
                            checkTopCategorySelcted(model);
                        }
                        mModelAdapter.notifyDataSetChanged();
                    } else {
                        // A header row toggles all models of its category together, using the id
                        // list built in setCategoryData.
                        View categoryImg = view.findViewById(R.id.irmn_select_siv);
                        //将该分类下的装备全部选中
                        List<String> mList =  mModelCategoryMap.get(mModels.get(position).categoryId);
                        if(categoryImg.isSelected()){
                            categoryImg.setSelected(false);
                            //根据当前的IDs集合做修改
                            removeSelectIds(mList);
                        }else{
                            categoryImg.setSelected(true);
                            //根据当前的IDs集合做修改
                            addSelectIds(mList);
                        }
                        mModelAdapter.notifyDataSetChanged();
                    }
                }else{//选品类界面
                    // The category tab reuses the model row layout, so its checkbox has the
                    // model-row id.
                    View imgView = view.findViewById(R.id.ism_select_siv);
                    List<String> mList =  mModelCategoryMap.get(mModelsCategoryList.get(position).categoryId);
                    if (imgView.isSelected()) {
                        imgView.setSelected(false);
                        //去除ModelSelectOldTabActivity中选中的modelIds
                        removeSelectIds(mList);
                        mSelectedCategoryIds.remove(mModelsCategoryList.get(position).categoryId);
                    } else {
                        imgView.setSelected(true);
                        //添加ModelSelectOldTabActivity中选中的modelIds
                        addSelectIds(mList);
                        mSelectedCategoryIds.add(mModelsCategoryList.get(position).categoryId);
                    }
                    
                    //设置全选的状态
                    if(mSelectedCategoryIds.size() == mModelMarks.size()){
                        mAllSelectTv.setSelected(true);
                    }else{
                        mAllSelectTv.setSelected(false);
                    }
                }
            }
        });
    }

    /**
     * Updates the pinned header's checkbox only if the header is currently showing this item's
     * category name. It is checked when every model id of that category is selected.
     */
    private void checkTopCategorySelcted(ModelCategory modelCategory){
        if((mSelectedModelIds).containsAll(mModelCategoryMap.get(modelCategory.categoryId))){
            if(mCurModelNameTv.getText().toString().equals(modelCategory.category)){
                mSortNameSected.setSelected(true);
            }
        }else{
            if(mCurModelNameTv.getText().toString().equals(modelCategory.category)){
                mSortNameSected.setSelected(false);
            }
        }
    }
    
    /**
     * Finds categories by display name rather than id, so every category whose name matches the
     * pinned header text is toggled.
     */
    private void TopCategoryClick(){
        for(ModelCategory mCategory: mModelsCategoryList){
            if(mCategory.category.equals(mCurModelNameTv.getText().toString())){
                List<String> mList =  mModelCategoryMap.get(mCategory.categoryId);
                if(mSortNameSected.isSelected()){
                    mSortNameSected.setSelected(false);
                    //根据当前的IDs集合做修改
                    removeSelectIds(mList);
                }else{
                    mSortNameSected.setSelected(true);
                    //根据当前的IDs集合做修改
                    addSelectIds(mList);
                }
            }
        }
    }

    /**
     * Always starts from an empty selection. It fills every model id only when select-all is on,
     * so turning it off leaves nothing selected. On the category tab it also rebuilds
     * mSelectedCategoryIds and refreshes mCategoryAdapter. That adapter is only created by the
     * title_right_btn case, which has to run before this branch is reached.
     */
    protected void checkAllSelectedClick() {
        mSelectedModelIds.clear();
        if(!mTitleLeftBtn.isEnabled()){//选机型界面
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model){
                    if(mAllSelectTv.isSelected()){
                        mSelectedModelIds.add(((Model) modelCategory).id);
                    }
                }
            }
            mModelAdapter.notifyDataSetChanged();
        }else{//选品类界面
            mSelectedCategoryIds.clear();
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model){
                    if(mAllSelectTv.isSelected()){
                        mSelectedModelIds.add(((Model) modelCategory).id);
                    }
                }
            }
            for (ModelCategory modelCategory : mModelsCategoryList){
                if(mAllSelectTv.isSelected()){
                    mSelectedCategoryIds.add(modelCategory.categoryId);
                }
            }
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tab switch installs a fresh adapter, turns select-all off and calls
     * checkAllSelectedClick, so any earlier selection is discarded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btb_top_left_btn:
                finish();
                break;
            case R.id.title_left_btn:
                mTitleLeftBtn.setEnabled(false);
                mTitleRightBtn.setEnabled(true);
                mFastBarLayout.setVisibility(View.VISIBLE);
                mCurModelLayout.setVisibility(View.VISIBLE);
                mModelAdapter = new ModelAdapter(ModelSelectOldTabActivity.this, mModels);
                mListView.setAdapter(mModelAdapter);
                //选择装备情况
                mAllSelectTv.setSelected(false);
                mSortNameSected.setSelected(false);
                checkAllSelectedClick();
                break;
            case R.id.title_right_btn:
                mTitleLeftBtn.setEnabled(true);
                mTitleRightBtn.setEnabled(false);
                mFastBarLayout.setVisibility(View.GONE);
                mCurModelLayout.setVisibility(View.GONE);
                mCategoryAdapter = new CategoryAdapter(ModelSelectOldTabActivity.this, mModelsCategoryList); 
                mListView.setAdapter(mCategoryAdapter);
                mAllSelectTv.setSelected(false);
                checkAllSelectedClick();
                break;
            case R.id.ams_cur_model_view:
                TopCategoryClick();
                mModelAdapter.notifyDataSetChanged();
                break;
            case R.id.ok_btn:
                // The id string and name string are built in the same order, so the i-th name
                // belongs to the i-th id. An id missing from Statics.sModelIdMap gets an empty name.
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
                    // Passes the select-all state so the caller can tell that every model was
                    // chosen.
                    intent.putExtra("isAll",mAllSelectTv.isSelected());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择机型或品类");
                }
                
                break;
        }
    }

    /**
     * Looks up the first row of the tapped label's mark and jumps the list to it. The label text
     * is always a key, because both come from mModelMarks.
     */
    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            String text = textView.getText().toString();
            int position = mModelMarkMap.get(text);
            mListView.setSelection(position);
        }
    };

    /**
     * Keeps the pinned header showing the category of the first visible row, and only does so on
     * the model tab.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (totalItemCount > 0 && !mTitleLeftBtn.isEnabled()) {

                mCurModelLayout.setVisibility(View.VISIBLE);
                ModelCategory firstModel = mModels.get(firstVisibleItem);
                String firstMark = firstModel.mark;
                if (!mCurMark.equals(firstMark)) {
                    mCurMark = firstMark;
                    // pos is the first row with that mark. The header takes its category text from
                    // that row, and checkTopCategorySelcted then compares against that same text.
                    int pos = mModelMarkMap.get(mCurMark);
                    ModelCategory modelCategory = mModels.get(pos);
                    mCurModelNameTv.setText(modelCategory.category);
                    //根据不同的装备changeSelect
                    checkTopCategorySelcted(modelCategory);
                }

                // Pushes the pinned header up as the next mark's header scrolls into it. For a
                // 40px pinned header whose next row top is at 25, translationY is -15. When no
                // row follows the first visible one, the pinned header stays in place.
                if (firstVisibleItem + 1 >= mModels.size()) {
                    mCurModelLayout.setTranslationY(0);
                    return;
                }
                ModelCategory secondModel = mModels.get(firstVisibleItem + 1);
                String secondMark = secondModel.mark;
                if (mCurMark.equals(secondMark)) {
                    mCurModelLayout.setTranslationY(0);
                } else {
                    // The row can be found by id because ModelAdapter.getView sets every row
                    // view's id to its position.
                    View v = mListView.findViewById(firstVisibleItem + 1);
                    int secondTop = v.getTop();
                    if (secondTop <= mCurModelLayout.getHeight()) {
                        mCurModelLayout.setTranslationY(secondTop - mCurModelLayout.getHeight());
                    } else {
                        mCurModelLayout.setTranslationY(0);
                    }
                }

            }

        }
    };


    /**
     * Binds the model tab from two row types: 0 for header rows and 1 for model rows. Because the
     * types are separate, a recycled convertView always has the right layout.
     */
    class ModelAdapter extends ArrayAdapter<ModelCategory> {

        public ModelAdapter(Context context, List<ModelCategory> objects) {
            // The resource id is unused, because getView inflates its own layouts.
            super(context, -1, objects);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Model ? 1 : 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) { // model category name
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_name, null);
                }
                TextView textView = ViewHolder.get(convertView, R.id.irmn_name_tv);
                // The literal text "null" is shown as empty, the same as a missing value.
                if (TextUtils.isEmpty(modelCategory.category) || modelCategory.category.equals("null")) {
                    textView.setText("");
                } else {
                    textView.setText(modelCategory.category);
                }
                
                ImageView mSelctetedImg = (ImageView)ViewHolder.get(convertView, R.id.irmn_select_siv);
                // A header's checkbox is on when all of its category's model ids are selected. A
                // category with no models therefore always shows as selected.
                if((mSelectedModelIds).containsAll(mModelCategoryMap.get(modelCategory.categoryId))){
                    mSelctetedImg.setSelected(true);
                }else{
                    mSelctetedImg.setSelected(false);
                }
                
                
            } else if (getItemViewType(position) == 1) { // model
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
                // A model row is checked exactly when its id is in mSelectedModelIds, so rebinding
                // always reflects the current selection.
                selectIV.setSelected(mSelectedModelIds.indexOf(model.id) >= 0);
            }
            // The scroll listener relies on this id to find the row after the first visible one.
            convertView.setId(position);
            return convertView;
        }
    }
    
    /**
     * Lists the categories on the category tab, reusing the model row layout with the mark text
     * hidden. Its checkboxes reflect mSelectedCategoryIds.
     */
    class CategoryAdapter extends ArrayAdapter<ModelCategory>{

        public CategoryAdapter(Context context,ArrayList<ModelCategory> mModelsCategoryList) {
            super(context, -1, mModelsCategoryList);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);
            if(modelCategory instanceof ModelCategory){
                if(convertView == null){
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model, null);
                }
                TextView mTypeTv = ViewHolder.get(convertView, R.id.ism_mark_tv);
                mTypeTv.setVisibility(View.GONE);
                TextView typeTV = ViewHolder.get(convertView, R.id.ism_type_tv);
                String typeName = modelCategory.category ;
                if (TextUtils.isEmpty(typeName) || typeName.equals("null")) {
                    typeTV.setText("");
                } else {
                    typeTV.setText(typeName);
                }
                
            }
            // Checked exactly when the category id is in mSelectedCategoryIds, so
            // notifyDataSetChanged after checkAllSelectedClick redraws every row.
            ViewHolder.get(convertView, R.id.ism_select_siv).setSelected(mSelectedCategoryIds.indexOf(modelCategory.categoryId)>=0);
            convertView.setId(position);
  
            return convertView;
        }
    }
}
