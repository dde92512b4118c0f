/*
 * Lets the user pick stock models, one at a time in a sectioned list or by whole category, and
 * returns the chosen model ids and names to the caller. The server response becomes one mixed list
 * of Model entries and plain ModelCategory entries, which act as category headers. From that list
 * the activity builds a first-index-per-mark map for the fast-scroll bar and a
 * category-to-model-ids map that every bulk toggle uses. All clicks feed mSelectedModelIds, which
 * the adapters read when drawing and the OK button writes back as comma-separated extras. The
 * enabled state of the two title buttons records which mode is showing, and switching modes clears
 * the selection.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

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

public class StockModelSelectTabActivity extends BaseActivity implements View.OnClickListener {

    private ListView mListView;
    private ModelAdapter mModelAdapter;
    private CategoryAdapter mCategoryAdapter;
    private Button mOkBtn;
    private View mCurModelLayout;
    private TextView mCurModelNameTv;
    /**
     * The left title button doubles as the mode flag: when it is disabled the list shows models,
     * and when it is enabled the list shows categories. The click handlers, the scroll listener
     * and the select-all logic all branch on it.
     */
    private Button mTitleLeftBtn;
    private Button mTitleRightBtn;
    private TextView mAllSelectTv;
    private ImageView mSortNameSected;

    /**
     * Holds header and model entries in server order, so a list position indexes straight into it
     * in model mode. It is replaced by Statics.sModels once the response arrives.
     */
    private ArrayList<ModelCategory> mModels = new ArrayList<>();
    private ArrayList<ModelCategory> mModelsCategoryList = new ArrayList<>();
    /**
     * Maps each distinct mark to the index of its first entry in mModels. The fast bar and the
     * pinned header use it to jump to or name a section.
     */
    private HashMap<String, Integer> mModelMarkMap = new HashMap<>();
    /**
     * Holds the distinct marks in first-seen order. Its size also stands in for the number of
     * headers in checkAllSelected and for the number of categories in category mode.
     */
    private ArrayList<String> mModelMarks = new ArrayList<>();

    private LinearLayout mFastBarLayout;
    /**
     * This is the one selection the screen returns. It is seeded from the "selectedModels" extra
     * and edited by every toggle, and the add helpers keep it free of duplicates.
     */
    private ArrayList<String> mSelectedModelIds = new ArrayList<>();
    /**
     * Only category mode uses this list, to draw the category checkboxes and to decide the
     * select-all state.
     */
    private ArrayList<String> mSelectedCategoryIds = new ArrayList<>();
    /**
     * Maps a categoryId to the ids of the Model entries carrying that categoryId. Header
     * checkboxes, pinned-header toggles and category toggles all read their model set from here.
     */
    private HashMap<String, ArrayList<String>> mModelCategoryMap = new HashMap<>();
    /**
     * Starts empty so that the first onScroll with items always counts as a section change and
     * fills the pinned header.
     */
    private String mCurMark = "";
    private boolean first = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_model_select_tab);
        // Views must exist before initData runs, because initData and its response callback use
        // mListView, mAllSelectTv and the adapter.
        initViews();
        initData();
    }

    /**
     * Builds the fast-scroll bar from the marks in mModels. It must run before checkAllSelected,
     * which reads mModelMarks.size().
     */
    private void initFastBar() {
        mModelMarks.clear();
        mModelMarkMap.clear();
        for (int i = 0; i < mModels.size(); i++) {
            ModelCategory modelCategory = mModels.get(i);
            String mask = modelCategory.mark;
            // Only the first entry per mark is recorded. For marks A,A,B at indexes 0,1,2 the map
            // becomes {A=0, B=2} and the bar shows A and B.
            if (!mModelMarkMap.containsKey(modelCategory.mark)) {
                mModelMarks.add(mask);
                mModelMarkMap.put(mask, i);
            }
        }

        Debug.log("mModelMarks:"+ mModelMarks.toString());
        Debug.log("mModelMarkMap" + mModelMarkMap.toString());


        for (int i = 0; i < mModelMarks.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_fast_bar, null);
            TextView textView = (TextView) view.findViewById(R.id.ifb_tv);
            textView.setText(mModelMarks.get(i));
            textView.setOnClickListener(mFastBarClickListener);
            // Each entry gets height 0 and weight 1, so the entries share the bar's length evenly
            // when the bar lays out vertically.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            layoutParams.weight = 1;
            mFastBarLayout.addView(view, layoutParams);
        }
    }

    /**
     * Restores the caller's prior selection, then loads the model list asynchronously. The
     * response callback fills the list, the fast bar and the category map.
     */
    private void initData() {
        //选中的机型ID
        Intent intent = getIntent();
        if (intent != null) {
            String models = intent.getStringExtra("selectedModels");
            Debug.log(models);
            if (!TextUtils.isEmpty(models)) {
                // The comma-split format is the one the OK button writes, so a previous result can
                // be passed straight back in. Repeated ids are not filtered here.
                String[] modelArray = models.split(",");
                for (String model : modelArray) {
                    mSelectedModelIds.add(model);
                }
            }
        }

        showXProgressDialog(R.string.tip_loading_data);
        requestString(NetUrl.GET_STOCK_MODELS, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                // Parsing fills Statics.sModels, which becomes mModels. The OK button later looks
                // up names in Statics.sModelIdMap.
                Statics.parseModelsResponse(s);
                mModels = Statics.sModels;
                initFastBar();
                // The adapter is still backed by the list it was built with, so the parsed entries
                // are added into that list rather than swapped in.
                mModelAdapter.addAll(mModels);
                //品类数据
                setCategoryData(mModels);
                mModelAdapter.notifyDataSetChanged();
                // This runs after initFastBar so the header count is known. For 12 entries under 3
                // marks, 9 selected ids light "select all".
                checkAllSelected();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
        // This runs before any data exists, so both sizes are 0. With no preselected ids the test
        // is 0 == 0 and "select all" starts highlighted.
        checkAllSelected();
        // Replaces the adapter made in initViews with one over the current mModels list.
        mModelAdapter = new ModelAdapter(this, mModels);

        mListView.setAdapter(mModelAdapter);
    }

    /**
     * For each header entry, this scans the whole list for Model entries with the same categoryId,
     * so the cost is quadratic in the list length. A header with no matching models maps to an
     * empty list.
     */
    private void setCategoryData(ArrayList<ModelCategory> models) {
        //遍历所有机型,从中拿出所有品类(ModelCategory),并找到相应的机型列表
        for(int i=0;i<models.size();i++) {
            if(!(models.get(i) instanceof Model)) {
                String mCategoryId = models.get(i).categoryId;
                ArrayList<String> modelIds = new ArrayList<String>();
                for(int j=0;j<models.size();j++) {
                    if(models.get(j) instanceof Model) {
                        Model model = (Model) models.get(j);
                        if(TextUtils.equals(model.categoryId, mCategoryId))
                            modelIds.add(model.id);
                    }
                }
                // If two headers share a categoryId, the later one's list overwrites the map
                // entry, while both headers are still added to the category list.
                mModelCategoryMap.put(mCategoryId,modelIds);
                mModelsCategoryList.add(models.get(i));
            }
        }
    }

    //检查所有机型是否被选中
    private void checkAllSelected() {
        Debug.log(mSelectedModelIds.size()+","+mModels.size()+","+mModelMarks.size());
        // The model count is taken as the number of entries minus the number of distinct marks.
        // For 20 entries and 4 marks, all are selected only when exactly 16 ids are held.
        if(mSelectedModelIds.size()==mModels.size()-mModelMarks.size())
            mAllSelectTv.setSelected(true);
        else
            mAllSelectTv.setSelected(false);
    }

    /**
     * This adds the id only if it is absent, keeping the list duplicate-free, then refreshes the
     * select-all state.
     */
    private void addSelect(String id){
        if(mSelectedModelIds.indexOf(id)<0)
            mSelectedModelIds.add(id);
        checkAllSelected();
    }

    /**
     * removeAll drops every occurrence of each listed id, then the select-all state is refreshed.
     */
    private void removeSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds"+mSelectedModelIds);
        mSelectedModelIds.removeAll(mList);
        checkAllSelected();
        Debug.log("mList:"+mList.toString()+"mSelectedModelIds" + mSelectedModelIds);
    }

    /**
     * Each id is added only if missing, so toggling a category on twice does not inflate the count
     * that checkAllSelected compares.
     */
    private void addSelectIds(List<String> mList) {
        Debug.log("mSelectedModelIds"+mSelectedModelIds);
        for(String nid:mList)
            if(!mSelectedModelIds.contains(nid))
                mSelectedModelIds.add(nid);
        checkAllSelected();
        Debug.log("mList:"+mList.toString()+"mSelectedModelIds" + mSelectedModelIds);
    }

    /**
     * remove(Object) drops only the first occurrence of the id.
     */
    private void removeSelect(String id){
        mSelectedModelIds.remove(id);
        checkAllSelected();
    }

    private void initViews() {
        ImageView backBtn = (ImageView) findViewById(R.id.btb_top_left_btn);   //顶部的后退按钮
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        mTitleLeftBtn = (Button) findViewById(R.id.title_left_btn);
        mTitleRightBtn = (Button) findViewById(R.id.title_right_btn);
        mTitleLeftBtn.setText("选机型");
        mTitleRightBtn.setText("选品类");
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        // Disabling the left button puts the screen in model mode, which is the starting mode.
        mTitleLeftBtn.setEnabled(false);
        mCurModelLayout = findViewById(R.id.ams_cur_model_view);
        mCurModelLayout.setOnClickListener(this);
        mCurModelNameTv = (TextView) mCurModelLayout.findViewById(R.id.irmn_name_tv);
        mSortNameSected = (ImageView) mCurModelLayout.findViewById(R.id.irmn_select_siv);
        mListView = (ListView) findViewById(R.id.ams_model_list);
        mModelAdapter = new ModelAdapter(this, mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);

        mFastBarLayout = (LinearLayout) findViewById(R.id.ams_fast_bar_layout);

        mOkBtn = (Button) findViewById(R.id.ok_btn);
        mOkBtn.setOnClickListener(this);

        mAllSelectTv = (TextView)findViewById(R.id.btb_top_right_text_btn);
        mAllSelectTv.setVisibility(View.VISIBLE);
        mAllSelectTv.setText("全选");
        // This flips the highlight first and then rebuilds the selection from it, so the flag
        // alone decides whether everything or nothing ends up selected. The pinned header's
        // checkbox follows the same flag.
        mAllSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全选按钮选中
                mAllSelectTv.setSelected(!mAllSelectTv.isSelected());
                //是否选中机型
                checkAllSelectedClick();
                //品类选择
                mSortNameSected.setSelected(mAllSelectTv.isSelected());
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //机型
                if (!mTitleLeftBtn.isEnabled()) {
                    // In model mode the position indexes mModels directly, so the entry type
                    // decides between toggling one model and toggling a whole category.
                    if (mModels.get(position) instanceof Model) {
                        Model model = (Model) mModels.get(position);
                        View imgView = view.findViewById(R.id.ism_select_siv);
                        String id = model.id;
                        boolean selected = false;
                        // The row's current checkbox state, drawn from the selection, decides
                        // whether this click adds or removes the id.
                        if (imgView.isSelected()) {
                            selected = false;
                            imgView.setSelected(selected);
                            removeSelect(id);
                            // After a single model changes, the pinned header re-checks whether
                            // its category is now fully selected.
                            checkTopCategorySelcted(model);
                        } else {
                            selected = true;
                            imgView.setSelected(selected);
                            addSelect(id);
                            checkTopCategorySelcted(model);
                        }
                        mModelAdapter.notifyDataSetChanged();
                        //品类

                    } else {
                        View categoryImg = view.findViewById(R.id.irmn_select_siv);
                        // A header row toggles every model in its category at once.
                        // notifyDataSetChanged then redraws the model rows to match.
                        List<String> mList = mModelCategoryMap.get(mModels.get(position).categoryId);
                        if (categoryImg.isSelected()) {
                            categoryImg.setSelected(false);
                            removeSelectIds(mList);
                        } else {
                            categoryImg.setSelected(true);
                            addSelectIds(mList);
                        }
                        mModelAdapter.notifyDataSetChanged();
                    }
                }else{
                    //品类
                    View imgView = view.findViewById(R.id.ism_select_siv);
                    // In category mode the position indexes mModelsCategoryList, the list
                    // CategoryAdapter shows. The category's model ids and the category id are
                    // toggled together.
                    List<String> mList = mModelCategoryMap.get(mModelsCategoryList.get(position).categoryId);
                    if (imgView.isSelected()) {
                        imgView.setSelected(false);
                        removeSelectIds(mList);
                        mSelectedCategoryIds.remove(mModelsCategoryList.get(position).categoryId);
                    } else {
                        imgView.setSelected(true);
                        addSelectIds(mList);
                        mSelectedCategoryIds.add(mModelsCategoryList.get(position).categoryId);
                    }
                    // Every category counts as selected when the selected-category count equals
                    // the number of distinct marks.
                    if(mSelectedCategoryIds.size()==mModelMarks.size())
                        mAllSelectTv.setSelected(true);
                    else
                        mAllSelectTv.setSelected(false);
                }
            }
        });
    }

    /**
     * This clears both selections, then refills them with every model id, and in category mode
     * also every category id, but only when "select all" is highlighted. Otherwise the selection
     * is left empty.
     */
    protected void checkAllSelectedClick() {
        mSelectedModelIds.clear();
        mSelectedCategoryIds.clear();
        if (!mTitleLeftBtn.isEnabled()) {  //机型
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model) {
                    Model model = (Model) modelCategory;
                    boolean b = mAllSelectTv.isSelected();
                    if (b)
                        mSelectedModelIds.add(model.id);
                }
            }
            // In model mode mSelectedCategoryIds stays empty, and only the model list is redrawn.
            mModelAdapter.notifyDataSetChanged();
        }else{        //品类
            mSelectedCategoryIds.clear();
            for (ModelCategory modelCategory : mModels) {
                if (modelCategory instanceof Model) {
                    boolean b = mAllSelectTv.isSelected();
                    if (b)
                        mSelectedModelIds.add(((Model) modelCategory).id);
                }
            }
            //品类
            for(ModelCategory modelCategory : mModelsCategoryList) {
                // The category-id list is refilled so the CategoryAdapter checkboxes show every
                // category as checked.
                boolean b = mAllSelectTv.isSelected();
                if(b)
                    mSelectedCategoryIds.add(modelCategory.categoryId);
            }
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps a pinned section header on top of the model list. It names the section of the first
     * visible row and pushes the header up as the next section's first row reaches it.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // In category mode the pinned header is hidden and left alone.
            if (totalItemCount > 0) {
                if(mTitleLeftBtn.isEnabled()){
                    return;
                }
                mCurModelLayout.setVisibility(View.VISIBLE);

                // The first visible position indexes mModels because the model adapter is the one
                // showing.
                ModelCategory firstModel = mModels.get(firstVisibleItem);
                String firstMark = firstModel.mark;
                // Work is done only when the top row's mark changes. The pinned text is then taken
                // from the first entry carrying that mark.
                if (!mCurMark.equals(firstMark)) {  //第一个的位置的Mark和所记录的mCurMark不相同
                    mCurMark = firstMark;  //mCurMark赋值为第一个位置上Model所对应的Mark
                    //返回：获得找到的第一个位置
                    int pos = mModelMarkMap.get(mCurMark);
                    //pos位置处的Model
                    ModelCategory modelCategory = mModels.get(pos);
                    //mCurModelNameTv的文字设置为该位置对应的品类
                    mCurModelNameTv.setText(modelCategory.category);
                    checkTopCategorySelcted(modelCategory);
                }
                // When the next row starts a different section, the pinned header slides up by the
                // overlap. With a 60px header and the next row's top at 40px, translationY becomes
                // -20.
                int secondVisibleItem = firstVisibleItem + 1;
                if (secondVisibleItem >= mModels.size()) {
                    mCurModelLayout.setTranslationY(0);
                    return;
                }
                ModelCategory secondModel = mModels.get(secondVisibleItem);
                String secondMark = secondModel.mark;
                if (mCurMark.equals(secondMark)) {
                    mCurModelLayout.setTranslationY(0);
                } else {
                    // Row views are found by id because both adapters set each view's id to its
                    // position in getView.
                    View v = mListView.findViewById(secondVisibleItem);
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
     * Each fast-bar label is a mark text. Clicking one jumps the list to the first entry with that
     * mark, using mModelMarkMap.
     */
    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            int position = mModelMarkMap.get(text);
            mListView.setSelection(position);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ams_cur_model_view:   //列表顶部(显示当前的品类)
                TopCategoryClick();
                mModelAdapter.notifyDataSetChanged();
                break;
            case R.id.btb_top_left_btn:
                finish();
                break;
            case R.id.ok_btn:
                // Ids are joined in selection order. A name missing from Statics.sModelIdMap
                // becomes an empty slot, so the two strings keep the same number of fields; for
                // example, ids a,b become "a,b" and "name,".
                if (mSelectedModelIds.size() > 0) {
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sbNames = new StringBuffer();

                    for (int i = 0; i < mSelectedModelIds.size(); i++) {
                        Model model = Statics.sModelIdMap.get(mSelectedModelIds.get(i));
                        String modelName = model == null ? "" : model.name;
                        if (i == 0) {
                            sb.append(mSelectedModelIds.get(i));
                            sbNames.append(modelName);
                        } else {
                            sb.append(",");
                            sb.append(mSelectedModelIds.get(i));
                            sbNames.append(",");
                            sbNames.append(modelName);
                        }
                    }
                    String selectedModels = sb.toString();
                    String selectedModelNames = sbNames.toString();
                    Intent intent = new Intent();
                    intent.putExtra("selectedModels", selectedModels);
                    intent.putExtra("selectedModelNames", selectedModelNames);
                    // The caller receives "selectedModels" in the same format initData reads, plus
                    // the matching "selectedModelNames".
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择机型或品类");
                }
                break;
            case R.id.title_left_btn:
                //title左边的Button为机型选择
                //左边button的状态
                mTitleLeftBtn.setEnabled(false);
                // Returning to model mode rebuilds the model adapter over the current mModels and
                // resets "select all". The following checkAllSelectedClick therefore clears the
                // whole selection.
                mTitleRightBtn.setEnabled(true);
                //快速选择条显示
                mFastBarLayout.setVisibility(View.VISIBLE);
                //当前品类显示
                mCurModelLayout.setVisibility(View.VISIBLE);
                //中间ListView设置
                mModelAdapter = new ModelAdapter(this, mModels);
                mListView.setAdapter(mModelAdapter);
                //检查状态
                mAllSelectTv.setSelected(false);
                mSortNameSected.setSelected(false);

                checkAllSelectedClick();

                break;
            // Switching to category mode hides the fast bar and the pinned header and shows the
            // category list. The selection is cleared the same way as in model mode.
            case R.id.title_right_btn:
                mTitleLeftBtn.setEnabled(true);
                mTitleRightBtn.setEnabled(false);
                mFastBarLayout.setVisibility(View.GONE);
                //当前品类隐藏
                mCurModelLayout.setVisibility(View.GONE);
                mCategoryAdapter = new CategoryAdapter(this,mModelsCategoryList);
                mListView.setAdapter(mCategoryAdapter);
                //检查状态
                mAllSelectTv.setSelected(false);
                checkAllSelectedClick();
                break;
        }
    }

    /**
     * The pinned checkbox is updated only when the pinned text equals the entry's category name,
     * so changes in another section leave it untouched. A category with no models counts as fully
     * selected, because containsAll of an empty list is true.
     */
    private void checkTopCategorySelcted(ModelCategory modelCategory) {
        if(mSelectedModelIds.containsAll(mModelCategoryMap.get(modelCategory.categoryId))) {
            if(mCurModelNameTv.getText().toString().equals(modelCategory.category))
            mSortNameSected.setSelected(true);
        }else {
            if(mCurModelNameTv.getText().toString().equals(modelCategory.category))
                mSortNameSected.setSelected(false);

        }
    }

    /**
     * Categories are matched by display name against the pinned text, not by id. Each match flips
     * the pinned checkbox and adds or removes that category's model ids.
     */
    private void TopCategoryClick() {
        for(ModelCategory mCategory:mModelsCategoryList) {
            if(mCategory.category.equals(mCurModelNameTv.getText().toString())) {
                List<String> mList=mModelCategoryMap.get(mCategory.categoryId);
                if(mSortNameSected.isSelected()) {
                    mSortNameSected.setSelected(false);
                    removeSelectIds(mList);
                } else {
                    mSortNameSected.setSelected(true);
                    addSelectIds(mList);
                }
            }
        }
    }

    //品类 适配器
    class CategoryAdapter extends ArrayAdapter<ModelCategory> {
        /**
         * This adapter is backed by mModelsCategoryList. It reuses the model row layout with the
         * mark hidden.
         */
        public CategoryAdapter(Context context, ArrayList<ModelCategory> mModelsCategoryList) {
            super(context, -1, mModelsCategoryList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);
            if(modelCategory instanceof ModelCategory) {
                if(convertView==null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model, null);
                TextView markTV = ViewHolder.get(convertView, R.id.ism_mark_tv);
                markTV.setVisibility(View.GONE);
                TextView typeTV = ViewHolder.get(convertView, R.id.ism_type_tv);
                // A category that is empty or the literal text "null" is shown as blank.
                if (TextUtils.isEmpty(modelCategory.category) || modelCategory.category.equals("null")) {
                    typeTV.setText("");
                } else {
                    typeTV.setText(modelCategory.category);
                }
            }
            // The checkbox reflects mSelectedCategoryIds, not mSelectedModelIds, so it follows
            // category-mode toggles only.
            ImageView selectIV = ViewHolder.get(convertView, R.id.ism_select_siv);
            selectIV.setSelected(mSelectedCategoryIds.indexOf(modelCategory.categoryId) >= 0);
            // The position is stored as the view id so the scroll listener can find a row by its
            // position.
            convertView.setId(position);
            return convertView;
        }
    }
    //机型 适配器
    class ModelAdapter extends ArrayAdapter<ModelCategory> {

        public ModelAdapter(Context context, List<ModelCategory> objects) {
            super(context, -1, objects);
        }

        /**
         * Headers (type 0) and models (type 1) use different layouts, so a recycled view is only
         * ever handed back to rows of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ModelCategory mModel = getItem(position);
            return mModel instanceof Model ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);
            int viewType = getItemViewType(position);
            boolean selected = false;
            // A header's checkbox is computed from the selection on every draw and is checked only
            // when all its category's model ids are selected.
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_name, null);
                }
                //品类名称
                TextView textView = ViewHolder.get(convertView, R.id.irmn_name_tv);
                if (TextUtils.isEmpty(modelCategory.category) || modelCategory.category.equals("null")) {
                    textView.setText("");
                } else {
                    textView.setText(modelCategory.category);
                }
                //品类是否被选中
                ImageView mSelctetedImg = ViewHolder.get(convertView,R.id.irmn_select_siv);
                if(mSelectedModelIds.containsAll(mModelCategoryMap.get(modelCategory.categoryId)))
                    mSelctetedImg.setSelected(true);
                else
                    mSelctetedImg.setSelected(false);
            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model, null);
                }
                TextView markTV = ViewHolder.get(convertView, R.id.ism_mark_tv);
                // The mark is shown on each model row, with empty or "null" marks shown as blank.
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
                // A model row is checked whenever its id is in mSelectedModelIds, so bulk changes
                // show up after notifyDataSetChanged.
                selectIV.setSelected(mSelectedModelIds.indexOf(model.id) >= 0);
            }
            // The scroll listener relies on this id to locate the row at a given position.
            convertView.setId(position);
            return convertView;
        }
    }
}
