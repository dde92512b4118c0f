/*
 * Shows a list of strings as a drop-down PopupWindow, with one tappable row per string inside a
 * vertically scrolling column. setTexts builds the rows and sets each row's view id to its index,
 * so getItemView, setSelection and the click listener all find a row by that index. Tapping a row
 * dismisses the popup, moves the selected mark through setSelection, and notifies the
 * OnItemClickListener only when the selection is accepted. The show overloads size and place the
 * window next to an anchor and mark the anchor selected, and dismissal clears that mark. Texts
 * must be set before any show call.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

public class TextPopupWindow {

	private PopupWindow mPopupWindow;
	private LinearLayout mRootLayout;
	private Context mContext;
	private ArrayList<String> mTexts;
	
	private OnItemClickListener mItemListener = null;
	/**
	 * Index of the row that is marked selected; -1 means none, and -1 is also View.NO_ID, so
	 * getItemView(-1) finds no row.
	 */
	private int mSelection = -1;
	private Object mTagObject;
	/**
	 * Anchor from the latest show call; its selected state follows the popup being open or closed.
	 */
	private View mAnchor;
	private int mItemHeight;			//下拉列表中每个TextView的高度
	private int mItemDpHeight = 45;		//下拉列表中每个TextView的高度，单位为dp

	public TextPopupWindow(Context context) {
		this(context, null);
	}
	
	public TextPopupWindow(Context context, ArrayList<String> texts) {
		mContext = context;
		// Pixel row height used by setTexts for row layout params and by show for the window
		// height.
		mItemHeight = (int) DisplayUtils.dip2px(context, mItemDpHeight);
		ScrollView hs = new ScrollView(context);
		hs.setVerticalScrollBarEnabled(false);
		hs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mRootLayout = new LinearLayout(context);
		mRootLayout.setOrientation(LinearLayout.VERTICAL);
		hs.addView(mRootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow = new PopupWindow(hs, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		// An empty background drawable together with outside-touchable lets a touch outside the
		// list dismiss the popup; older platform versions only do this when a background is set.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener () {

			@Override
			public void onDismiss() {
				// The anchor is unselected 100 ms after dismissal, posted to the main looper
				// whatever thread dismissed the popup.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						setAnchorSelected(false);
					}
				}, 100);
			}
			
		});
		
		// With a null or empty list no rows are built.
		if(texts != null && texts.size() > 0){
			setTexts(texts);
		}
	}
	
	public void setTexts(ArrayList<String> texts) {
		
		// The caller's list is kept as given, not copied, and getItem and the click callback read
		// from it later.
		mTexts = texts;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,  mItemHeight);
		// Old rows are handed to mViewFactory before removal so getView can reuse them instead of
		// inflating new ones.
		for(int i = 0; i < mRootLayout.getChildCount(); i++){
			mViewFactory.collectObject(mRootLayout.getChildAt(i));
		}
		mRootLayout.removeAllViews();
		createTextViews(mRootLayout, layoutParams);
	}

	private void createTextViews(ViewGroup parentView, LinearLayout.LayoutParams lp) {
		for(int i=0;i<mTexts.size();i++) {
			View view = getView(i);
			view.setOnClickListener(mItemClickListener);
			parentView.addView(view, lp);
		}
	}
	
	/**
	 * Reuses a pooled row when one exists, otherwise inflates pop_item_text; the selected and
	 * enabled states are reset because a reused row may still carry them from earlier use.
	 */
	private View getView(int position){
		View view = (View) mViewFactory.obtainObject();
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_text, null);
		}

		TextView textView = (TextView) view.findViewById(R.id.pit_text);
		textView.setText(mTexts.get(position));
		view.setId(position);
		view.setSelected(false);
		ViewUtils.setViewEnabled(view, true);
		return view;
	}
	
	public View getItemView(int position){
		return mRootLayout.findViewById(position);
	}
	
	public String getItem(int position){
		return mTexts.get(position);
	}
	

	/**
	 * Recovers the index from the row id and dismisses first; the listener is called only if
	 * setSelection returns true.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = v.getId();
			dismiss();
			if(setSelection(position) && mItemListener != null) {
				mItemListener.onItemClick(position, mTexts.get(position));
			}
		}
	};

	private Boolean mSameSelectionRefresh = false;//当点击items时，如果与当前选项相同时是否需要更新界面显示
	public void setSameSelectionRefresh(Boolean sameSelectionRefresh){
		mSameSelectionRefresh = sameSelectionRefresh;
	}
	/**
	 * Returns false when no row has that index. When the index matches the current selection it
	 * returns mSameSelectionRefresh; for example, with row 2 selected and the flag false, tapping
	 * row 2 returns false and no callback fires. Otherwise the old row is unselected (nothing when
	 * mSelection is -1) and the new index is stored.
	 */
	public boolean setSelection(int position){
		View view  = getItemView(position);
		if(view == null) return false;

		view.setSelected(true);
		if( position == mSelection ){
			if(!mSameSelectionRefresh){
				return false;
			}else{
				return true;
			}
		}else{
			view = getItemView(mSelection);
			if(view != null)view.setSelected(false);
			mSelection = position;
		}

		return true;
	}
	
	/**
	 * Does nothing for an index with no row.
	 */
	public void setItemEnable(int position, boolean enable) {
		View view = getItemView(position);
		if(view != null) {
			ViewUtils.setViewEnabled(view, enable);
		}
	}
	
	public int getSelection(){
		return mSelection;
	}

	/**
	 * Opens below the anchor at the anchor's width, with height = min(space from list top to
	 * screen bottom, rows × row height). Example: screen 1920 px, anchor bottom at 1500, yOff 2 →
	 * top 1502, space 418; 10 rows of 135 px = 1350 → 418, and the list scrolls. If the popup is
	 * already open, only the anchor and its selected state are updated.
	 */
	public synchronized void show(View anchor, int xOff, int yOff) {
		if (mTexts.size() <= 0)
			return;
		mAnchor = anchor;
		if (!mPopupWindow.isShowing()) {
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			int top = location[1] + anchor.getHeight() + yOff;
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int height = dm.heightPixels - top;
			int itemsHeight = mTexts.size() * mItemHeight;
			height = Math.min(height, itemsHeight);
			mPopupWindow.setHeight(height);
			mPopupWindow.setWidth(anchor.getWidth());
			mPopupWindow.showAsDropDown(anchor, xOff, yOff);
		}
		setAnchorSelected(true);
	}

	/**
	 * Places the list above the anchor at START|TOP gravity: y = anchor window top − rows × row
	 * height, for example 1000 − 4 × 135 = 460.
	 */
	public synchronized void show(View anchor, int xOff, int yOff, String swtichTest) {
		if (mTexts.size() <= 0)
			return;
		mAnchor = anchor;
		if (!mPopupWindow.isShowing()) {
			int[] anchorXY = new int[2];
			anchor.getLocationInWindow(anchorXY);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int top = anchorXY[1] + anchor.getHeight() + yOff;
			int height = dm.heightPixels - top;
			int itemsHeight = mTexts.size() * mItemHeight;
			height = Math.min(height, itemsHeight);
			mPopupWindow.setHeight(itemsHeight);
			mPopupWindow.setWidth(anchor.getWidth());
			// 显示在anchor上方
			mPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, xOff, anchorXY[1] - itemsHeight);
		}
		setAnchorSelected(true);
	}

	public synchronized void show(View anchor) {
		show(anchor, 0, 2);
	}
	
	/**
	 * Exceptions thrown while dismissing are printed and swallowed.
	 */
	public synchronized void dismiss(){
		try{
			if(mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setItemListener(OnItemClickListener itemListener) {
		this.mItemListener = itemListener;
	}
	
	public void setTag(Object object){
		mTagObject = object;
	}
	
	public Object getTag(){
		return mTagObject;
	}
	/**
	 * Rows built earlier keep their old height, so call this before setTexts.
	 */
	public void setItemDpHeight(int dpHeight) {
		mItemDpHeight = dpHeight;
		mItemHeight = (int) DisplayUtils.dip2px(mContext, mItemDpHeight);
	}
	public interface OnItemClickListener {
		public void onItemClick(int position, String data);
	}
	
	private ViewFactory mViewFactory = new ViewFactory();
	/**
	 * getView treats a null from obtainObject as nothing to reuse and inflates a fresh row.
	 */
	private class ViewFactory extends ObjectFactory{

		@Override
		public View obtainObject() {
			return (View) super.obtainObject();
		}

		@Override
		protected Object newObject() {
			return null;
		}
		
	}
	/**
	 * Does nothing before the first show, because mAnchor is still null.
	 */
	private void setAnchorSelected(boolean selected){
		if(mAnchor != null){
			mAnchor.setSelected(selected);
			
		}
	}

}
