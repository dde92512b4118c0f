/*
 * Lays out its last child as a toggle button in the bottom-right corner and hides the other
 * children behind it. When opened, the other children rise into a column; when closed, they drop
 * back. onLayout sets mRadius and calls layoutButton, which must run before any toggle because it
 * sets mCButton, tags each item with its index and attaches the click listeners. toggleMenu, an
 * item click, open and close all share mStatus: each starts its animations based on the current
 * status and only then flips it through changeStatus, which notifies the ArcMenuListener.
 */
package com.dortevio.cd.noahstat.client.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 扇形菜单效果
 */
public class ArcMenu extends ViewGroup implements View.OnClickListener{

	/** 半径 */
	private int mRadius = 0;
	/** 当前状态 */
	private  int mStatus = STATUS_CLOSE;
	/** 关闭状态*/
	private  static final int STATUS_CLOSE = 0;
	/** 打开状态*/
	private  static final int STATUS_OPEN = 1;
	/**
	 * Optional; every call through it is guarded by a null check.
	 */
	private ArcMenuListener mMenuListener;

	/**
	 * The last child, set by layoutButton; it is null until the first layout, so toggling, open
	 * and close all need a layout pass first.
	 */
	private View mCButton;

	public ArcMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMenuListener(ArcMenuListener menuListener) {
		mMenuListener = menuListener;
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ArcMenu(Context context) {
		this(context, null);
	}

	/**
	 * Each child is measured against the parent's own specs so layoutButton can read its size; the
	 * menu's own size comes from super.onMeasure, that is from the specs alone and not from the
	 * children.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is redone only when the size or position changes, so a plain relayout keeps the
		// current open or closed positions. mRadius is the full height, so the items spread over
		// the whole height of the view.
		if (changed) {
			mRadius = getMeasuredHeight();
			layoutButton();
		}
	}

	/**
	 * 布局按钮位置
	 */
	public void layoutButton() {
		int count = getChildCount();

		// Needs at least one child; the last child is always the button.
		mCButton  = getChildAt(count-1);
		int cw = mCButton.getMeasuredWidth();
		int ch = mCButton.getMeasuredHeight();
		int cl = getMeasuredWidth()-cw;
		int ct = getMeasuredHeight() - ch;
		int cr = cl + cw;
		int cb = ct + ch;
		mCButton.layout(cl, ct, cr, cb);
		mCButton.setOnClickListener(this);
		// 按钮默认和父布局右下角对齐

		for (int i = 0; i < count - 1; i++) {
			View childView = getChildAt(i);
			int cwidth = childView.getMeasuredWidth();
			int cheight = childView.getMeasuredHeight();
			// Uses half the size difference to inset each item: with a 100x100 button and a
			// 60-high item, dwidth = dheight = 50 - 30 = 20, so the item's right and bottom edges
			// sit 20 px inside the button's.
			int dwidth = cw/2 - cheight/2;
			int dheight = ch/2 - cheight/2;
			childView.layout(cr - dwidth - cwidth, cb - dheight- cheight, cr - dwidth, cb - dheight);
			childView.setVisibility(GONE);
			// The index tag becomes pos in the item click listener and in clickItemAnim.
			childView.setTag(i);
			childView.setOnClickListener(mChildClickListener);
			// The first child of a ViewGroup item is squeezed to zero width and pushed right by
			// its own width; the open animation starts from this pose.
			if (childView instanceof  ViewGroup){
				View cc = ((ViewGroup)childView).getChildAt(0);
				cc.setScaleX(0);
				cc.setTranslationX(cc.getMeasuredWidth());
			}
		}
	}

	@Override
	public void onClick(View v) {
		toggleMenu();
	}

	/**
	 * 切换菜单
	 */
	private void toggleMenu() {
		// Must come before changeStatus because rotateCButton picks its direction from the current
		// mStatus.
		rotateCButton();
		// The button is excluded; with no items the loop body never runs, so the division below is
		// never by zero.
		int count = getChildCount()-1;
		for (int i = 0; i < count ; i++) {
			final View childView = getChildAt(i);
			childView.setVisibility(VISIBLE);
			childView.setClickable(true);
			childView.setFocusable(true);
			// The lowest index goes highest: with mRadius 500, a 100-high button and 4 items, the
			// step is 400 / 4 = 100, so item 0 rises 400 px and item 3 rises 100 px (integer
			// division).
			int y = (mRadius - mCButton.getMeasuredHeight())/count * (count-i);

			int yflag = -1;
			// On opening, each item first moves up, then its label grows back; start delays of 0,
			// 50, 100 ms and so on fan the items out one after another.
			if (mStatus == STATUS_CLOSE) { // 从关闭到打开
				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator scaleXAnimator =null, transXAnimator=null;
				if (childView instanceof  ViewGroup){
					View cc = ((ViewGroup)childView).getChildAt(0);
					scaleXAnimator = ObjectAnimator.ofFloat(cc, "scaleX", 0, 1);
					transXAnimator = ObjectAnimator.ofFloat(cc, "translationX", cc.getMeasuredWidth(), 0);
				}
				ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(childView, "translationY", 0, yflag * y) ;
				if (scaleXAnimator!=null) {
					animatorSet.play(scaleXAnimator).with(transXAnimator).after(transYAnimator);
				}else{
					animatorSet.play(transYAnimator);
				}
				animatorSet.setDuration(300);
				animatorSet.setStartDelay(i*50);
				animatorSet.start();
			}else{ // 从打开到关闭
				AnimatorSet animatorSet = new AnimatorSet();
				ObjectAnimator scaleXAnimator =null, transXAnimator=null;
				if (childView instanceof  ViewGroup){
					View cc = ((ViewGroup)childView).getChildAt(0);
					scaleXAnimator = ObjectAnimator.ofFloat(cc, "scaleX", 1, 0);
					transXAnimator = ObjectAnimator.ofFloat(cc, "translationX", 0, cc.getMeasuredWidth());
				}
				// Starts from the current translationY, so closing while the menu is still opening
				// reverses from wherever the item has reached.
				ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(childView, "translationY", childView.getTranslationY(), 0) ;

				if (scaleXAnimator!=null) {
					// This is the reverse order of opening: the label collapses first, then the
					// item drops back.
					animatorSet.play(scaleXAnimator).with(transXAnimator).before(transYAnimator);
				}else{
					animatorSet.play(transYAnimator);
				}
				animatorSet.setDuration(300);
				animatorSet.setStartDelay(i*50);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// By the time this runs, changeStatus has already flipped mStatus; if the
						// menu was reopened meanwhile, the status is OPEN and the item stays
						// visible.
						if (mStatus == STATUS_CLOSE) { // 菜单仍处于关闭状态时隐藏子项
							childView.setVisibility(GONE);
							childView.setClickable(false);
							childView.setFocusable(false);
						}
					}
				});
				animatorSet.start();
			}
		}
		changeStatus();
	}

	/**
	 * Each item must be a ViewGroup with a second child, whose selected state flips on every
	 * click. The menu then closes through clickItemAnim rather than through toggleMenu's close
	 * animation, and the listener is told the item's index.
	 */
	private OnClickListener mChildClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			View view = ((ViewGroup)v).getChildAt(1);
			if (view.isSelected()) {
				view.setSelected(false);
			}else{
				view.setSelected(true);
			}
			int pos  = (int) v.getTag();
			// The menu is still OPEN here, so the button turns back to 0°.
			rotateCButton();
			clickItemAnim(pos);
			changeStatus();
			if (mMenuListener!=null) {
				mMenuListener.onItemClick(v,pos);
			}
		}
	};

	/**
	 * 选中播放动画
	 * @param pos
	 */
	private void clickItemAnim(int pos) {
		// The chosen item pops from 1.2 scale and fades out while the other items shrink to
		// nothing. When each animation ends, the view's scale, alpha and translation are reset,
		// the view is hidden and its label is collapsed again, so the next open starts from the
		// same pose layoutButton set up.
		int count = getChildCount()-1;
		for (int i = 0; i < count ; i++) {
			final View childView = getChildAt(i);
			AnimatorSet animatorSet;
			if (i == pos) {
				animatorSet = scaleBigAnim(childView);
			}else{
				animatorSet = scaleSmallAnim(childView);
			}
			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					childView.setScaleX(1);
					childView.setScaleY(1);
					childView.setAlpha(1);
					childView.setX(0);
					childView.setTranslationX(0);
					childView.setTranslationY(0);
					childView.setVisibility(GONE);
					if (childView instanceof  ViewGroup){
						View cc = ((ViewGroup)childView).getChildAt(0);
						cc.setScaleX(0);
						cc.setTranslationX(cc.getMeasuredWidth());
					}
				}
			});
			animatorSet.start();
			// Clicks are turned off immediately, so the items can't be tapped again while they
			// fade out.
			childView.setClickable(false);
			childView.setFocusable(false);
		}
	}

	/**
	 * 放大
	 * @param v
	 */
	private AnimatorSet scaleBigAnim(View v){
		ObjectAnimator scaleXAnimator = null;
		ObjectAnimator scaleYAnimator = null;
		ObjectAnimator alphaAnimator = null;
		scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX",1.2f, 1 );
		scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY",1.2f, 1 );
		alphaAnimator =  ObjectAnimator.ofFloat(v, "alpha", 1, 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		animatorSet.setDuration(300);
		return animatorSet;
	}
	/**
	 * 缩小
	 * @param v
	 */
	private AnimatorSet scaleSmallAnim(View v){
		ObjectAnimator scaleXAnimator = null;
		ObjectAnimator scaleYAnimator = null;
		ObjectAnimator alphaAnimator = null;
		scaleXAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1, 0);
		scaleYAnimator = ObjectAnimator.ofFloat(v, "scaleY", 1, 0);
		alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 1, 0);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
		animatorSet.setDuration(300);
		return animatorSet;
	}

	/**
	 * 改变当前状态
	 */
	private void changeStatus() {
		// The status flips first, so the listener is told the new state.
		mStatus = (mStatus == STATUS_CLOSE ? STATUS_OPEN: STATUS_CLOSE);
		if (mMenuListener!=null) {
			if (mStatus == STATUS_CLOSE) {
				mMenuListener.onMenuClose();
			}else{
				mMenuListener.onMenuOpen();
			}
		}
	}

	/**
	 * c按钮旋转动画,从0°-->-135°
	 */
	private void rotateCButton() {
		// Opening always turns the button from 0° to -135°; closing starts from the current angle
		// so an interrupted turn goes back smoothly.
		ObjectAnimator animator = null;
		if (mStatus == STATUS_CLOSE) {
			animator =ObjectAnimator.ofFloat(mCButton, "rotation", 0, -135);
		}else {
			animator =ObjectAnimator.ofFloat(mCButton, "rotation", mCButton.getRotation(), 0);
		}
		animator.setDuration(300);
		animator.start();
	}

	public interface ArcMenuListener{
		public void onMenuOpen();
		public void onMenuClose();
		public void onItemClick(View v, int pos);
	}

	/**
	 * 打开
	 */
	public void open(){
		// Does nothing if the menu is already open; close works the same way for a closed menu.
		if (mStatus == STATUS_CLOSE) {
			toggleMenu();
		}
	}
	/**
	 * 关闭
	 */
	public void close(){
		if (mStatus == STATUS_OPEN) {
			toggleMenu();
		}
	}
}
