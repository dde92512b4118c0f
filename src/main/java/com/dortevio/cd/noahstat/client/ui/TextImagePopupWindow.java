/*
 * Shows a vertical drop-down list of text rows in a PopupWindow under an anchor view, as wide as
 * the anchor. setTexts rebuilds the rows and hands the old ones to a view pool so that getView can
 * reuse them. Each row's id is its index, and clicks, selection and enabling all find rows by that
 * id. A click selects the row, notifies the item listener and closes the popup. The anchor is
 * marked selected while the popup shows and unmarked shortly after it closes.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.engine.ObjectFactory;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.ViewUtils;

import java.util.ArrayList;

public class TextImagePopupWindow {
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ArrayList<String> mTexts;
    private LinearLayout mRootLayout;
    private OnItemClickListener mItemListener = null;
    private View mAnchor;
    /**
     * Index of the selected row, or -1 before any row has been selected.
     */
    private int mSelection = -1;
    private int mItemDpHeight = 50;
    /**
     * Row height in pixels, converted from mItemDpHeight. It is used both for each row's layout
     * params and for the popup height in show.
     */
    private int mItemHeight;
    private Object mTagObject;
    private ViewFactory mViewFactory = new ViewFactory();

    /**
     * Pool of row views. getView inflates a new row whenever obtainObject yields null.
     */
    private class ViewFactory extends ObjectFactory{
        @Override
        protected Object newObject() {
            return null;
        }

        @Override
        public View obtainObject() {
            return (View)super.obtainObject();
        }
    }

    public TextImagePopupWindow(Context context) {
        this(context, null);
    }

    public TextImagePopupWindow(Context context, ArrayList<String> texts) {
        mContext = context;
        mItemHeight = (int) DisplayUtils.dip2px(mContext, mItemDpHeight);

        ScrollView hs = new ScrollView(context);
        hs.setVerticalScrollBarEnabled(false);
        hs.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mRootLayout = new LinearLayout(context);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        hs.addView(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The popup is created as wide as its content. show later resets its width to the anchor's
        // width and its height to fit the rows.
        mPopupWindow = new PopupWindow(hs, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Deselection waits 100 ms on the main looper, so the anchor keeps its selected
                // look briefly after the popup closes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAnchorSelected(false);
                    }
                }, 100);
            }
        });

        // A null or empty list leaves the popup with no rows, and show does nothing until setTexts
        // is called.
        if (texts != null && texts.size() > 0) {
            setTexts(texts);
        }
    }

    public void setTexts(ArrayList<String> texts) {
        mTexts = texts;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight);
        // Old rows go to the pool before removeAllViews so that getView can reuse them for the new
        // list.
        for(int i =0; i < mRootLayout.getChildCount(); ++i){
            mViewFactory.collectObject(mRootLayout.getChildAt(i));
        }
        mRootLayout.removeAllViews();
        createTextViews(mRootLayout, layoutParams);
    }

    private void createTextViews(ViewGroup parentView, LinearLayout.LayoutParams lp) {
        for (int i = 0; i < mTexts.size(); i++) {
            View view = getView(i);
            view.setOnClickListener(mItemClickListener);
            parentView.addView(view, lp);
        }
    }

    private View getView(int position) {
        View view = mViewFactory.obtainObject();
        if(view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_image_text, null);
        }

        TextView textView = (TextView) view.findViewById(R.id.pit_text);
        textView.setText(mTexts.get(position));

        // The row's id is its index, which getItemView, setSelection and the click listener rely
        // on. Reused rows are reset to unselected and enabled.
        view.setId(position);
        view.setSelected(false);
        ViewUtils.setViewEnabled(view, true);
        return view;
    }


    public View getItemView(int position){
        return mRootLayout.findViewById(position);
    }

    public String getItem(int position) {
        return mTexts.get(position);
    }

    /**
     * Returns false when no row has that index. Otherwise it selects the row and, if the row
     * differs from the previous selection, deselects the old one. For example, selecting 2 after 0
     * unselects row 0 and sets mSelection to 2.
     */
    public boolean setSelection(int position) {
        View view = getItemView(position);
        if(view == null){
            return false;
        }
        view.setSelected(true);
        if (position == mSelection) {
            return true;
        }

        view = getItemView(mSelection);
        if(view != null){
            view.setSelected(false);
        }
        mSelection = position;
        return true;
    }

    public void setItemEnable(int position, boolean enable){
        View view = getItemView(position);
        if(view != null) {
            ViewUtils.setViewEnabled(view, enable);
        }
    }

    public int getSelection() {
        return mSelection;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position, String item);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls setTexts.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = v.getId();
            if (setSelection(position)) {
                if (mItemListener != null) {
                    mItemListener.onItemClick(position, mTexts.get(position));
                }
                dismiss();
            }
        }
    };

    public synchronized void show(View anchor, int xoff, int yoff) {//anchor为锚
        if(mTexts == null || mTexts.size() <= 0) {
            return;
        }

        mAnchor = anchor;

        // Size and position are set only when the popup is not already showing.
        if (!mPopupWindow.isShowing()) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int top = location[1] + anchor.getHeight() + yoff;
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int height = dm.heightPixels - top;
            int expectedHeight = mTexts.size() * mItemHeight;
            // Caps the height at the space below the anchor. For example, 3 rows of 100 px want
            // 300 px, but with a 1920 px screen and the anchor's bottom plus yoff at 1702, only
            // 218 px fit and the ScrollView scrolls the rest.
            height =  Math.min(height, expectedHeight);
            mPopupWindow.setHeight(height);
            mPopupWindow.setWidth(anchor.getWidth());
            mPopupWindow.showAsDropDown(anchor, xoff, yoff);
        }//判断是否有显示
        // Runs even when the popup was already showing, marking the anchor selected again.
        setAnchorSelected(true);
    }

    public synchronized void show(View anchor) {
        show(anchor, 0, 2);
    }

    public synchronized void dismiss() {
        try{
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setItemListener(OnItemClickListener itemListener) {
        mItemListener = itemListener;
    }

    public void setTag(Object tag){
        mTagObject = tag;
    }

    public Object getTag(){
        return mTagObject;
    }

    public void setItemDpHeight(int dpHeight){
        mItemDpHeight = dpHeight;
        // Rows already built keep their old height until the next setTexts, while show uses the
        // new height at once.
        mItemHeight = (int) DisplayUtils.dip2px(mContext, dpHeight);
    }

    private void setAnchorSelected(boolean select){
        if(mAnchor != null){
            mAnchor.setSelected(select);
        }
    }
}
