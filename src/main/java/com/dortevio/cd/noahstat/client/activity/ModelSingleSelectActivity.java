/*
 * Shows a list of models grouped under category header rows, lets the user pick one model and
 * returns its id to the caller. Startup builds the views first and then requests the model list.
 * The response is parsed into the shared Statics.sModels, which feeds mModels, the mark index
 * behind the side fast bar, and the adapter. While the list scrolls, a floating header above it
 * shows the category of the top section and is pushed up as the next section's row reaches it.
 * Tapping a model row stores its id, and the top-right button hands that id back under the extra
 * "selectedModel".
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
 * 机型筛选
 */
public class ModelSingleSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final int RC_SELECT_MODEL = 1;

    private LinearLayout mFastBarLayout;
    private ListView mListView;
    /**
     * All rows in display order, category headers and Model entries mixed; the adapter gets the
     * same items in the same order, so a list position also indexes this list.
     */
    private ArrayList<ModelCategory> mModels = new ArrayList<>();
    /**
     * Maps each mark to the index of the first row carrying it; both the fast bar and the floating
     * header read it.
     */
    private HashMap<String, Integer> mModelMarkMap = new HashMap<>();
    private ArrayList<String> mModelMarks = new ArrayList<>(); //机型标记集合
    /**
     * Mark of the section the floating header shows; starting empty means the first scroll onto a
     * marked row sets the header text.
     */
    private String mCurMark = "";

    private ModelAdapter mModelAdapter;
    private View mCurModelLayout;
    private TextView mCurModelNameTv;
    /**
     * Id of the chosen Model; seeded from the caller's "selectedModel" extra and returned on
     * confirm.
     */
    private String mSelectModelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_model_single_select);

        setTopBarView(true, null, "机型筛选", "确定", this);
        // Views and adapter must exist before initData, because its response callback fills them.
        initViews();
        initData();
    }

    /**
     * 初始化右侧快速查看
     */
    private void initFastBar() {
        // Clearing first makes a repeated load rebuild the index instead of appending to it.
        mModelMarks.clear();
        mModelMarkMap.clear();
        for (int i = 0; i < mModels.size(); i++) {
            ModelCategory modelCategory = mModels.get(i);
            String mask = modelCategory.mark;
            // Only the first row with each mark is recorded, so marks A, A, B at rows 0 to 2 give
            // the list [A, B] and the map {A=0, B=2}.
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
            // In a vertical bar, zero height with weight 1 splits the bar's height equally among
            // the entries.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            layoutParams.weight = 1;
            mFastBarLayout.addView(view, layoutParams);
        }
    }

    private View.OnClickListener mFastBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            String text = textView.getText().toString();
            // The entry's text is a mark, so the map yields the first row of that section and the
            // list jumps there.
            int position = mModelMarkMap.get(text);
            mListView.setSelection(position);
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                mCurModelLayout.setVisibility(View.VISIBLE);
                ModelCategory firstModel = mModels.get(firstVisibleItem);
                String firstMark = firstModel.mark;

                // The header text changes only when the top row enters a new section, and it shows
                // the category of that section's first row.
                if (!mCurMark.equals(firstMark)) {
                    mCurMark = firstMark;
                    int pos = mModelMarkMap.get(mCurMark);
                    ModelCategory model = mModels.get(pos);
                    mCurModelNameTv.setText(model.category);
                } //change left-top

                int secondVisibleItem = firstVisibleItem + 1;
                if (secondVisibleItem >= mModels.size()) {
                    // no item below the first visible one
                    mCurModelLayout.setTranslationY(0);
                    return;
                }
                ModelCategory secondModel = mModels.get(secondVisibleItem);
                String secondMark = secondModel.mark;

                // Same section below the top row: the header stays in place.
                if (mCurMark.equals(secondMark)) {
                    mCurModelLayout.setTranslationY(0);
                } else {
                    // getView sets each row view's id to its position, which is how this finds the
                    // view of the second visible row.
                    View v = mListView.findViewById(secondVisibleItem);
                    int secondTop = v.getTop();
                    // Once the next section's row comes within the header's height, the header
                    // slides up by the overlap; a 40 px header with that row's top at 25 gets
                    // translationY -15.
                    if (secondTop <= mCurModelLayout.getHeight()) {
                        mCurModelLayout.setTranslationY((secondTop - mCurModelLayout.getHeight()));
                    } else {
                        mCurModelLayout.setTranslationY(0);
                    }
                }

            } else {
                mCurModelLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    private void initData() {
        Intent intent = getIntent();
        // A non-empty "selectedModel" extra preselects that model, so its row shows as selected
        // once the list loads.
        if (intent != null) {
            String model = intent.getStringExtra("selectedModel");
            Debug.log(model);
            if (!TextUtils.isEmpty(model)) {
                mSelectModelId = model;
            }
        }

        showXProgressDialog(R.string.tip_loading_data);
        String url = NetUrl.GET_MODEL_LIST;
        requestString(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                dismissXProgressDialog();
                // Parsing fills the shared Statics.sModels, which then becomes this screen's row
                // list.
                Statics.parseModelsResponse(s);
                mModels = Statics.sModels;

                // The mark index is built before rows appear, since onScroll and the fast bar read
                // it.
                initFastBar(); //初始化快速查看

                mModelAdapter.addAll(mModels);
                mModelAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissXProgressDialog();
                showToast(volleyError.getMessage());
            }
        });
    }

    private void initViews() {
        mCurModelLayout = findViewById(R.id.amss_cur_model_view);
        mCurModelNameTv = (TextView) mCurModelLayout.findViewById(R.id.irmn_name_tv);

        mListView = (ListView) findViewById(R.id.amss_model_list);
        mModelAdapter = new ModelAdapter(this, mModels);
        mListView.setAdapter(mModelAdapter);
        mListView.setOnScrollListener(mScrollListener);

        mFastBarLayout = (LinearLayout) findViewById(R.id.amss_fast_bar_layout);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long row) {
                // Category header rows are plain ModelCategory and cannot be picked, so tapping
                // them does nothing.
                if (mModels.get(position) instanceof Model) {
                    String id = ((Model) mModels.get(position)).id;
                    mSelectModelId = id;
                    // Redraw so every visible row recomputes its selected state against the new
                    // id.
                    mModelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btb_top_right_btn) {
            // With no chosen id the screen closes without setting a result.
            if (!TextUtils.isEmpty(mSelectModelId)) {
                Intent intent = new Intent();
                intent.putExtra("selectedModel", mSelectModelId);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    class ModelAdapter extends ArrayAdapter<ModelCategory> {

        public ModelAdapter(Context context, List<ModelCategory> objects) {
            // No layout resource is passed because getView inflates its own layouts.
            super(context, -1, objects);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView hand back only a recycled view of the same kind, so
            // reusing convertView keeps the right layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Model rows are type 1, everything else is a category header of type 0.
            return getItem(position) instanceof Model ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelCategory modelCategory = getItem(position);

            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_name, null);
                }
                TextView textView = (TextView) ViewHolder.get(convertView, R.id.irmn_name_tv);
                // Empty values and the literal text "null" both show as blank.
                if (TextUtils.isEmpty(modelCategory.category) || modelCategory.category.equals("null")) {
                    textView.setText("");
                } else {
                    textView.setText(modelCategory.category);
                }

            } else if (getItemViewType(position) == 1) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model, null);
                }
                TextView markTV = (TextView) ViewHolder.get(convertView, R.id.ism_mark_tv);
                if (TextUtils.isEmpty(modelCategory.mark) || modelCategory.mark.equals("null")) {
                    markTV.setText("");
                } else {
                    markTV.setText(modelCategory.mark);
                }

                TextView typeTV = (TextView) ViewHolder.get(convertView, R.id.ism_type_tv);
                Model model = (Model) modelCategory;
                if (TextUtils.isEmpty(model.name) || model.name.equals("null")) {
                    typeTV.setText("");
                } else {
                    typeTV.setText(model.name);
                }

                View v = ViewHolder.get(convertView, R.id.ism_select_siv);
                // Recycled views carry the old state, so every Model row sets selected true or
                // false explicitly.
                v.setSelected(model.id.equals(mSelectModelId));
            }
            // This position-based id is what onScroll looks up to find the second visible row.
            convertView.setId(position);
            return convertView;
        }
    }

}
