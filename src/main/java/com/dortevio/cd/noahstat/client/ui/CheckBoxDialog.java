/*
 * Shows a list of KeyValue rows, each with a toggle image, and collects the ids of the checked
 * rows in mSelectedIds. The constructor seeds that list from each row's tag, the adapter keeps
 * each row image in step with it and adds tag-2 ids, and the OK button hands the list to the
 * registered OnClickedListener.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.KeyValue;
import com.dortevio.cd.noahstat.client.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选列表对话框
 */
public class CheckBoxDialog extends Dialog {
    /**
     * This is the caller's list, passed on to the adapter as its backing data.
     */
    private List<KeyValue> Data = new ArrayList<KeyValue>();
    private OnClickedListener mListener;
    private Button mOkButton;
    /**
     * Duplicates are avoided because every add is preceded by a contains check.
     */
    private List<String> mSelectedIds = new ArrayList<>();

    public CheckBoxDialog(Context context, List<KeyValue> mKeyValueList) {
        super(context, R.style.XDialog);
        this.Data = mKeyValueList;
        // Rows with tag 1 or 2 start checked, whether or not they are ever shown.
        for (KeyValue keyValue : mKeyValueList) {
            if ((keyValue.tag == 2 || keyValue.tag == 1) && !mSelectedIds.contains(keyValue.id)) {
                mSelectedIds.add(keyValue.id);
            }
        }
        // Views are built in the constructor, so they exist before show() and before onCreate.
        initView(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window shrinks to the size of its content instead of the dialog theme's default
        // size.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView(Context context) {
        setContentView(R.layout.dia_checkbox_list);
        mOkButton = (Button) findViewById(R.id.ok_btn);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over the live selection list rather than a copy; mListener must be set
                // before the button is pressed.
                mListener.onClicked(CheckBoxDialog.this, mSelectedIds);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list);
        BranchAdapter mAdapter = new BranchAdapter(getContext(), Data);
        listView.setAdapter(mAdapter);
    }

    class BranchAdapter extends ArrayAdapter<KeyValue> {
        public BranchAdapter(Context context, List<KeyValue> mKeyValues) {
            // The resource id is unused because getView inflates its own row layout.
            super(context, -1, mKeyValues);
        }

        private View.OnClickListener mSelectIvClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyValue maKeyValue = (KeyValue) v.getTag();
                // Tag-2 rows can't be unchecked; a click only shows a toast and leaves both the
                // image and the list unchanged.
                if (maKeyValue.tag == 2) {
                    Toast.makeText(getContext(), maKeyValue.name + "不可取消", 1000).show();
                    return;
                }
                // The image state flips first and the list is then brought in line with it:
                // checking adds the id once, unchecking removes it.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    if (mSelectedIds.contains(maKeyValue.id)) {
                        return;
                    }
                    mSelectedIds.add(maKeyValue.id);
                } else {
                    if (mSelectedIds.contains(maKeyValue.id)) {
                        mSelectedIds.remove(maKeyValue.id);
                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so every state below must be set explicitly for the
                // current row.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_checkbox, null);
            }
            KeyValue mKeyValue = getItem(position);
            TextView netNameTv = ViewHolder.get(convertView, R.id.name_tv);
            netNameTv.setText(mKeyValue.name);

            ImageView selectIv = ViewHolder.get(convertView, R.id.ism_select_siv);
            // tag 为 2 的项始终选中
            if (mKeyValue.tag == 2) {
                selectIv.setSelected(true);
                if (!mSelectedIds.contains(mKeyValue.id)) {
                    mSelectedIds.add(mKeyValue.id);
                }
            } else {
                // The row's check state is read from mSelectedIds, so a recycled view never keeps
                // the previous row's state.
                if (mSelectedIds.contains(mKeyValue.id)) {
                    selectIv.setSelected(true);
                } else {
                    selectIv.setSelected(false);
                }
            }
            // The row object rides on the image so the shared click listener knows which row it
            // belongs to.
            selectIv.setTag(mKeyValue);
            selectIv.setOnClickListener(mSelectIvClickListener);
            return convertView;
        }
    }

    public void setOnClickedListener(OnClickedListener listener) {
        this.mListener = listener;
    }

    public interface OnClickedListener {
        void onClicked(Dialog dialog, List<String> selectId);
    }
}
