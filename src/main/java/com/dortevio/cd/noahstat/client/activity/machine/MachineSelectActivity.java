/*
 * Loads the list of machine models from the server and lets the user tick any number of them, then
 * hands the chosen product ids and names back to the caller through setResult. mSelectedModelIds
 * is the one shared selection state: row clicks, the top-right select-all toggle and the
 * quick-pick popup all edit it. BranchAdapter.getView reads it to draw each tick, so most bulk
 * edits are followed by notifyDataSetChanged. A selection passed in as "selectIds" is restored
 * before the request is sent; if none arrives, every loaded model starts selected.
 */
package com.dortevio.cd.noahstat.client.activity.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.entity.gson.machine.TerminalMachineResult;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MachineSelectActivity extends BaseActivity implements  View.OnClickListener{
	private ListView acbList;
	private BranchAdapter mAdapter;

	private TextPopupWindow mQuickPopup;
	/**
	 * Product ids of the ticked models, in the order they were added; initData may replace it with
	 * the caller's list, and the OK button sends it back under the same "selectIds" key.
	 */
	private ArrayList<Integer> mSelectedModelIds = new ArrayList<Integer>();// 机型选择

	private Button mOkBtn;
	private Button mQuickBtn;

	/**
	 * Popup entries: position 0 selects the preschool group and the last position toggles
	 * select-all, so the handler depends on this order and size.
	 */
	private ArrayList<String> QuickNameList = new ArrayList<String>(Arrays.asList("幼教产品", "全部"));

	/**
	 * Parsed server response; stays null until a response parses, which is why the select-all and
	 * popup paths check it before reading data.
	 */
	private TerminalMachineResult  machineInfoRessult;
    private ArrayList<String> mSelecteNames = new ArrayList<String>();// 机型选择



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.act_machine_model_select);
		setTopBarView(true, null, "选择机型", "全选", this);

		acbList = (ListView) findViewById(R.id.ams_model_list);
		// Starts empty; requestData fills it once the response arrives.
		mAdapter = new BranchAdapter(getBaseContext(), new ArrayList<TerminalMachineResult.MachineInfo>());
		acbList.setAdapter(mAdapter);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setOnClickListener(this);
		mQuickBtn = (Button) findViewById(R.id.quick_select_btn);
		mQuickBtn.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		// Only a non-null list replaces the default empty selection, so the response handler can
		// later tell "nothing passed in" from a real selection.
		if (intent != null && intent.getIntegerArrayListExtra("selectIds") != null) {
			mSelectedModelIds = intent.getIntegerArrayListExtra("selectIds");
		}
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.quick_select_btn:
                // The button's selected flag records whether the popup was shown, so a second
                // press only restores the window alpha and clears the flag.
                if (v.isSelected()){
                    setBackgroundAlpha(1f);
                    v.setSelected(false);
                }else {
                    v.setSelected(true);
                    showModelPopupWindow();
                }
                break;
            case R.id.ok_btn:
                if (mSelectedModelIds == null || mSelectedModelIds.size() == 0) {
                    showToast("请选择机型");
                    return;
                }
                // Names are rebuilt in the order of mSelectedModelIds by looking each id up in the
                // adapter. An id with no loaded product gets no name, e.g. ids [5, 9] with only 9
                // loaded yield one name.
                mSelecteNames.clear();
                for (Integer id : mSelectedModelIds) {
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        TerminalMachineResult.MachineInfo item = mAdapter.getItem(i);
                        if (id != null && id.equals(item.product_id)) {
                            mSelecteNames.add(item.product_name);
                            break;
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("selectIds", mSelectedModelIds);
                intent.putExtra("selectNames", mSelecteNames);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btb_top_right_btn:
                // The flag must flip first because checkAllSelectedClick reads it to choose
                // between selecting everything and clearing.
                rightTextView.setSelected(!rightTextView.isSelected());
                checkAllSelectedClick();
                break;
            default:
                break;
        }
	}

	/**
	 * Always empties the selection, then refills it with every product in data.all only when the
	 * top-right view is selected and data has loaded. Pressing it while selected therefore clears
	 * all ticks.
	 */
	protected void checkAllSelectedClick() {
		mSelectedModelIds.clear();
		boolean state = rightTextView.isSelected();
		if (state && machineInfoRessult != null) {// 选中
			for (TerminalMachineResult.MachineInfo item : machineInfoRessult.data.all) {
				mSelectedModelIds.add(item.product_id);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	private void initModelPopupWindow() {
		mQuickPopup = new TextPopupWindow(this, QuickNameList);
		// 相同选项是否可以刷新
		mQuickPopup.setSameSelectionRefresh(true);
		mQuickPopup.setItemListener(new TextPopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position, String text) {
				// 设置背景透明度
				setBackgroundAlpha(1.0f);
				// Any popup choice discards the previous selection and the select-all state before
				// applying the new one.
				mSelectedModelIds.clear();

				rightTextView.setSelected(false);
				if (position == 0 && machineInfoRessult != null) {
					for (TerminalMachineResult.MachineInfo item : machineInfoRessult.data.preschool) {
						mSelectedModelIds.add(item.product_id);
					}
					mAdapter.notifyDataSetChanged();
				}

				// rightTextView was just set to false above, so flipping it here makes it true and
				// checkAllSelectedClick then selects every loaded product.
				if (position == QuickNameList.size() - 1) {
					rightTextView.setSelected(!rightTextView.isSelected());
					checkAllSelectedClick();
				}

			}
		});
	}
	
	

	/**
	 * 显示机型选择弹窗
	 */
	private void showModelPopupWindow() {
		// Built lazily on first use and reused afterwards, so the listener is attached only once.
		if (mQuickPopup == null) {
			initModelPopupWindow();
		}
		mQuickPopup.show(mQuickBtn, 0, 2, "up");
	}

	/**
	 * 获取用逗号分隔的已选机型
	 * 
	 * @return
	 */
	private String getSelectedIds() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			TerminalMachineResult.MachineInfo item = mAdapter.getItem(i);
			if (mSelectedModelIds.indexOf(item.product_id) != -1) {
				if (sb.length() <= 0) {
					sb.append(item.product_id);
				} else {
					sb.append(",");
					sb.append(item.product_id);
				}
			}
		}
		return sb.toString();
	}

    private void requestData() {
        String loadUrl = NetUrl.GET_MACHINE_TYPE_INFO;
        showXProgressDialog(com.dortevio.cd.noahstat.client.R.string.tip_loading_data);

        requestString(loadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissXProgressDialog();
                try {
                    Gson gson = new Gson();
                    machineInfoRessult = gson.fromJson(response, TerminalMachineResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    machineInfoRessult = null;
                }
                if (machineInfoRessult == null) {
                    showToast(getString(R.string.server_data_error));
                } else if (machineInfoRessult.msgCode == 302) {
                    // Turns off per-call redraws so clear and addAll do not each refresh the list;
                    // the single notify at the end redraws once.
                    mAdapter.setNotifyOnChange(false);
                    mAdapter.clear();
                    if (machineInfoRessult.data.all != null && machineInfoRessult.data.all.size() > 0) {
                        mAdapter.addAll(machineInfoRessult.data.all);
                    }

                    // An empty selection at load time means no ids were passed in, so the list
                    // defaults to everything selected.
                    if (mSelectedModelIds.size() == 0) {
                        rightTextView.setSelected(true);
                        checkAllSelectedClick();
                    }

                    mAdapter.notifyDataSetChanged();
                } else {
                    showToast(machineInfoRessult.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissXProgressDialog();
                showToast(error.getMessage());
                // On a network error the list is emptied while any selection is kept.
                mAdapter.clear();
            }
        });
    }

	/**
	 * Rows take their tick state from mSelectedModelIds rather than storing it themselves.
	 */
	class BranchAdapter extends ArrayAdapter<TerminalMachineResult.MachineInfo> {

		public BranchAdapter(Context context, List<TerminalMachineResult.MachineInfo> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_model_noindex, null);
			}

			TerminalMachineResult.MachineInfo machine = getItem(position);

			TextView netNameTv = ViewHolder.get(convertView, R.id.ism_type_tv);
			netNameTv.setText(machine.product_name);

			LinearLayout selectIv = ViewHolder.get(convertView, R.id.ly_select_siv);

			// Set on every bind because recycled row views still carry the tick state of their
			// previous item.
			if (mSelectedModelIds.contains(machine.product_id)) {
				selectIv.setSelected(true);
			} else {
				selectIv.setSelected(false);
			}

			// The tag tells the one shared listener which product a clicked row belongs to.
			selectIv.setTag(machine);
			selectIv.setOnClickListener(mSelectIvClickListener);
			return convertView;
		}

		/**
		 * 选择机型单击事件
		 */
		private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                TerminalMachineResult.MachineInfo machine = (TerminalMachineResult.MachineInfo) v.getTag();
				// The view is toggled in place without a list refresh; the id list is updated to
				// match so later binds draw the same state. The contains check stops duplicate
				// ids, and the Integer cast makes remove work by value rather than by index.
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					if (!mSelectedModelIds.contains(machine.product_id)) {
						mSelectedModelIds.add(machine.product_id);
					}
                    mSelecteNames.add(machine.product_name);
                } else {
					if (mSelectedModelIds.contains(machine.product_id)) {
						mSelectedModelIds.remove((Integer) machine.product_id);
					}
                    mSelecteNames.remove(machine.product_name);
				}
			}
		};
	}

}
