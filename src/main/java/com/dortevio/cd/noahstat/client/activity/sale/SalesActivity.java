/*
 * Sales statistics screen that drills down through sales data either by area or by lower-level
 * account. Each mode keeps its own stack of fragments in one container: the top of the active
 * stack is shown, an item click pushes a new fragment and back pops it. Query settings (dates,
 * money or unit count, channel, product ids, filter name) live in static SalesParameter fields
 * that the fragments read on refresh. The stacks are built only after the model list request
 * succeeds. An arc menu picks the channel or sort order and slides out of view or back in with
 * vertical swipes.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelSelectTabActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.Config;
import com.dortevio.cd.noahstat.client.engine.NetUrl;
import com.dortevio.cd.noahstat.client.engine.SalesParameter;
import com.dortevio.cd.noahstat.client.engine.Statics;
import com.dortevio.cd.noahstat.client.entity.gson.GAreaSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GAreaSalesResponse.GAreaSales;
import com.dortevio.cd.noahstat.client.entity.gson.GLowerSalesResponse;
import com.dortevio.cd.noahstat.client.entity.gson.GLowerSalesResponse.GLowerSales;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.ArcMenu.ArcMenuListener;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Debug;
import com.dortevio.cd.noahstat.client.utils.DisplayUtils;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.util.Stack;

/**
 * 进销存
 * 
 */
public class SalesActivity extends BaseActivity implements OnClickListener {

	private static final String DATE_FORMAT = "%d-%02d-%02d";

	// 请求常量
	private static final int REQUEST_SELECT_DATE = 110;

	/**
	 * Channel index 0 to 5, used to index mChannelArray and the arc menu's children. It is static,
	 * so it is shared by every instance and is reloaded from Config on each initView.
	 */
	private static int channelFlag = 0;

	private LinearLayout dictionaryFilterLy;

	// 按区域/下级选择弹窗
	private PopupWindow mAccordingWindow;

	/**
	 * Browsing mode: 0 means lower-level accounts, 1 means areas; it decides which stack
	 * requestData, onBack and the popup act on.
	 */
	private int mSelectAcoording = 0;

	/**
	 * Area fragments in drill-down order; the top is the one shown in area mode and the bottom is
	 * the root created without arguments. It stays null until the model list has loaded.
	 */
	public Stack<AreaFragment> mAreaStack;

	/**
	 * Lower-level fragments in drill-down order, built like mAreaStack; it stays empty until lower
	 * mode is first chosen.
	 */
	public Stack<LowerFragment> mLowerStack;

	// 按区域/下级切换按钮
	private ImageView mAccordingV;

	private FragmentManager mFramgmentManager;

	private TextView mTitleTextView;

	private ImageView mMoneyOrCountBtn;

	private TextView mNameTV;

	private TextView mCountTV;

	private ArcMenu arcMenu;

	/**
	 * Current date range as "yyyy-MM-dd"-style strings, also written to SalesParameter so the
	 * fragments query the same range.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Earliest date offered by CalendarActivity.
	 */
	private String minDate = "2013-12-31";
	/**
	 * 0 or 1, set by arc menu item 6; it is applied to every existing fragment and to each new one
	 * when it is created.
	 */
	private int sortFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// After recreation the framework re-adds old fragments to the content container, but the
		// new stacks would not track them. They are removed before initData starts building fresh
		// ones.
		if (savedInstanceState != null) {
			removeRestoredFragments(R.id.asc_fragment_content_fl);
		}
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onActivityResult runs after onRestart: reload once a picked model list or date is applied
		post(new Runnable() {
			@Override
			public void run() {
				refreshSalesParameter();
				requestData();
			}
		});
	}

	/**
	 * Pulls the shared SalesParameter values back into this screen after another activity may have
	 * changed them. It copies the dates, shows the count button as selected for unit count
	 * (sCountType other than 1), and reselects the filter child whose trimmed text equals
	 * dictionaryFilterSelectedName. If no text matches, every child ends up unselected.
	 */
	private void refreshSalesParameter() {
		startDate = SalesParameter.sStartDate;
		endDate = SalesParameter.sEndDate;
		setCurrentDate(startDate, endDate);
		if (SalesParameter.sCountType == 1) {
			mMoneyOrCountBtn.setSelected(false);
		} else {
			mMoneyOrCountBtn.setSelected(true);
		}

		// Every child of dictionary_ly is cast to TextView, so the layout must hold only
		// TextViews.
		for (int i = 0; i < dictionaryFilterLy.getChildCount(); i++) {
			TextView c = (TextView) dictionaryFilterLy.getChildAt(i);
			c.setSelected(false);
			if (c.getText().toString().trim()
					.equals(SalesParameter.dictionaryFilterSelectedName)) {
				c.setSelected(true);
			}
		}

	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Both ends start at today; the assignments inside the call arguments store the same
		// values in SalesParameter.
		startDate = Utils.getTodayDate();
		endDate = Utils.getTodayDate();
		setCurrentDate(
				SalesParameter.sStartDate = startDate,
				SalesParameter.sEndDate = endDate);
		// No fragment exists until this request succeeds; the first one is created in its response
		// handler.
		requestModels();// 先获取所有产品型号
	}

	// 显示默认首先加载的子区域集合页面
	private void showDisfaultAreaFragemnt() {
		// Both stacks are created together, so a null check on either one tells whether the screen
		// is ready. Only the root area fragment is created here, matching the default area mode.
		mAreaStack = new Stack<AreaFragment>();
		mLowerStack = new Stack<LowerFragment>();
		mFramgmentManager = getFragmentManager();
		createAreaFragment(null);
	}

	/**
	 * Titles by channel index, used only at startup; arc menu clicks set the title from their own
	 * literals.
	 */
	private final String[] mChannelArray = { "全部实销", "渠道实销", "电商实销 ", "智慧教育",
			"门店零售", "服务零售", };

	private void initView() {
		setContentView(R.layout.act_sale_count);
		setTopDateView(false, this, this);
		initDictionaryPenView();

		mMoneyOrCountBtn = (ImageView) findViewById(R.id.switch_count);
		// Every creation resets the shared count type to money (1), so the button starts
		// unselected.
		SalesParameter.sCountType = 1;
		mMoneyOrCountBtn.setSelected(SalesParameter.sCountType != 1);
		mMoneyOrCountBtn.setOnClickListener(this);

		// The stored channel must lie in 0 to 5, because it indexes both mChannelArray and the arc
		// menu children.
		channelFlag = Config.getSalesChaneelFlag(getBContext());
		SalesParameter.sChannelFlag = channelFlag;
		mTitleTextView = (TextView) findViewById(R.id.asc_title_tv);
		mTitleTextView.setText(mChannelArray[channelFlag]);

		findViewById(R.id.asc_back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});
		mAccordingV = (ImageView) findViewById(R.id.sa_according_btn);
		mAccordingV.setSelected(false);
		mAccordingV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				arcMenu.close();
				// The button's selected state marks the popup as open, so a click opens it when
				// unselected and closes it when selected.
				showAccordingWindow(!v.isSelected());
			}
		});
		// 默认是区域
		mSelectAcoording = 1;

		findViewById(R.id.asc_models_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						arcMenu.close();
						Intent intent = new Intent(getBContext(),
								ModelSelectTabActivity.class);
						// The current product ids are passed in as "selectedModels", and request
						// code 0 brings the new choice back to onActivityResult.
						intent.putExtra("selectedModels",
								SalesParameter.sProductIds);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				});
		mNameTV = (TextView) findViewById(R.id.lsd_name_tv);
		mCountTV = (TextView) findViewById(R.id.lsd_count_tv);

		arcMenu = (ArcMenu) findViewById(R.id.at_menu);

		// Highlights the saved channel item. Child 6 is the sort item, and the selected state of
		// its second child decides sortFlag when it is clicked.
		arcMenu.getChildAt(channelFlag).setSelected(true);
		((ViewGroup) arcMenu.getChildAt(6)).getChildAt(1).setSelected(true);
		arcMenu.setMenuListener(mArcMenListener);

	}

	/**
	 * Sets up the filter row, with the third child selected by default. The literal "优学派" must
	 * equal that child's text so refreshSalesParameter can reselect it, and requestModels uses it
	 * as the same map key.
	 */
	private void initDictionaryPenView() {
		dictionaryFilterLy = (LinearLayout) findViewById(R.id.dictionary_ly);

		dictionaryFilterLy.getChildAt(2).setSelected(true);
		SalesParameter.dictionaryFilterSelectedName = "优学派";
		for (int i = 0; i < dictionaryFilterLy.getChildCount(); i++) {
			TextView c = (TextView) dictionaryFilterLy.getChildAt(i);
			c.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Makes the selection exclusive, then stores the tapped text as the filter
					// name and looks up that name's model ids as the new product filter.
					for (int j = 0; j < dictionaryFilterLy.getChildCount(); j++) {
						TextView c = (TextView) dictionaryFilterLy
								.getChildAt(j);
						c.setSelected(false);
					}
					v.setSelected(true);

					SalesParameter.dictionaryFilterSelectedName = ((TextView) v)
							.getText().toString().trim();

					SalesParameter.sProductIds = SalesParameter.sDictionaryPenFilterModelIdMap
							.get(SalesParameter.dictionaryFilterSelectedName);

					SalesParameter.setProductIds(SalesParameter.sProductIds);

					// Does nothing if tapped before the model list has loaded, because the stacks
					// are still null.
					requestData();
				}
			});

		}

	}

	/**
	 * Loads the model list behind a progress dialog. On success it parses the response,
	 * initialises the product ids, selects the "优学派" model group and builds the root area
	 * fragment. On failure it only shows a toast, so the stacks stay null and back simply finishes
	 * the activity.
	 */
	private void requestModels() {
		showXProgressDialog(R.string.tip_loading_data);
		requestString(NetUrl.GET_MODEL_LIST, new Listener<String>() {
			@Override
			public void onResponse(String json) {
				dismissXProgressDialog();

				Statics.parseModelsResponse(json);
				SalesParameter.initProductIds();
				SalesParameter.sProductIds = SalesParameter.sDictionaryPenFilterModelIdMap
						.get("优学派");
				SalesParameter.setProductIds(SalesParameter.sProductIds);
				showDisfaultAreaFragemnt();
			}

		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissXProgressDialog();
				showToast(error.getMessage());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is acted on only with RESULT_OK and data. A manual model choice replaces
		// the filter, so the filter name becomes "全部" and only all_tv stays selected. No reload
		// happens here; the runnable posted from onRestart does it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					String selectedModels = data.getStringExtra("selectedModels");
					Debug.log("selectedModels:" + selectedModels);
					SalesParameter.setProductIds(selectedModels);

					SalesParameter.dictionaryFilterSelectedName = "全部";
					for (int i = 0; i < dictionaryFilterLy.getChildCount(); i++) {
						TextView c = (TextView) dictionaryFilterLy
								.getChildAt(i);
						c.setSelected(false);
					}

					findViewById(R.id.all_tv).setSelected(true);

				}
				break;
			}

		}

		// The dates only update fields and the header here; the reload comes from onRestart's
		// posted runnable.
		switch (requestCode) {
		case REQUEST_SELECT_DATE:
			if (resultCode == RESULT_OK && data != null) {
				startDate = data.getStringExtra("startDate");
				endDate = data.getStringExtra("endDate");
				setCurrentDate(
						SalesParameter.sStartDate = startDate,
						SalesParameter.sEndDate = endDate);
			}
			break;
		}
	}

	// 显示合计数值
	private void setTotalTv(long size) {
		// sCountType 1 means money and gets a "¥" prefix; any other value shows a plain unit
		// count.
		if (SalesParameter.sCountType == 1) {// 金额形式
			mCountTV.setText("¥" + Utils.getGroupingDecimalString(size));
		} else {
			mCountTV.setText(Utils.getGroupingDecimalString(size));
		}
	}

	/**
	 * Refreshes the top fragment of the stack for the current mode (0 lower level, 1 area). The
	 * stacks exist only after the model list has loaded, so this does nothing before
	 * showDisfaultAreaFragemnt.
	 */
	private void requestData() {
		if (mAreaStack == null || mLowerStack == null) {
			return;
		}
		if (mSelectAcoording == 0) { // 按下级显示
			mLowerStack.peek().refreshData();
		} else {
			mAreaStack.peek().refreshData();
		}
	}

	private void sort(int sortFlag) {
		if (mAreaStack == null || mLowerStack == null) {
			return;
		}
		// Sorts every fragment in both stacks, not only the visible one, so fragments uncovered
		// later by back or a mode switch already use the new order.
		for (int i = 0; i < mLowerStack.size(); i++) {
			mLowerStack.get(i).sort(sortFlag);
		}
		for (int i = 0; i < mAreaStack.size(); i++) {
			mAreaStack.get(i).sort(sortFlag);
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Before the stacks exist it just finishes. Otherwise it acts only on the active mode's stack:
	 * with one fragment left it finishes, else it pops and removes the top and shows the new top.
	 * The other mode's stack is left as it is.
	 */
	private void onBack() {
		if (mAreaStack == null || mLowerStack == null) {
			this.finish();
			return;
		}
		if (mSelectAcoording == 1) { // 区域
			if (mAreaStack.size() == 1) {
				this.finish();
			} else { // 大于一
				FragmentTransaction trans = mFramgmentManager
						.beginTransaction();
				AreaFragment lastFragment = mAreaStack.pop();
				trans.remove(lastFragment).commit();
				showAreaFragment();
			}
		} else { // 下级
			if (mLowerStack.size() == 1) {
				this.finish();
			} else { // 大于一
				FragmentTransaction trans = mFramgmentManager
						.beginTransaction();
				LowerFragment lastFragment = mLowerStack.pop();
				trans.remove(lastFragment).commit();
				showLowerFragment();
			}
		}
	}

	/**
	 * 显示按区域 还是下级
	 * 
	 * @param show
	 */
	private void showAccordingWindow(final boolean show) {
		mAccordingV.setSelected(show);

		if (mAccordingWindow == null) {

			View v = LayoutInflater.from(getBContext()).inflate(
					R.layout.pop_sales_according, null);

			mAccordingWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A background drawable is needed for outside touches to dismiss a PopupWindow on
			// older Android versions.
			mAccordingWindow.setBackgroundDrawable(new BitmapDrawable());
			mAccordingWindow.setOutsideTouchable(true);
			mAccordingWindow.setFocusable(true);

			// 下级
			v.findViewById(R.id.psa_lower).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAccordingWindow.dismiss();
							mAccordingV.setSelected(false);
							mAccordingV.setImageResource(R.drawable.ic_white_sub);
							mSelectAcoording = 0; // 下级
							showLowerFragment();
						}
					});
			// 区域
			v.findViewById(R.id.psa_region).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAccordingWindow.dismiss();
							mAccordingV.setSelected(false);
							mAccordingV
									.setImageResource(R.drawable.ic_white_region);
							mSelectAcoording = 1; // 区域
							showAreaFragment();
						}
					});
			// Clears the button's selected state however the popup closes: by an item, an outside
			// tap or show(false).
			mAccordingWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mAccordingV.setSelected(false);
						}
					}, 100);
				}
			});
		}

		if (show) {
			View v = mAccordingWindow.getContentView();
			if (mSelectAcoording == 0) {
				v.findViewById(R.id.psa_lower).setSelected(true);
				v.findViewById(R.id.psa_region).setSelected(false);
			} else {
				v.findViewById(R.id.psa_lower).setSelected(false);
				v.findViewById(R.id.psa_region).setSelected(true);
			}

			// 弹出位置
			v.measure(0, 0);
			int measuredWidth = v.getMeasuredWidth();
			// Puts the point two-thirds across the popup under the button's centre. For example,
			// with a popup 300 px wide and a button 60 px wide, xOff = 200 - 30 = 170. The popup's
			// left edge lands 170 px left of the button, so 300 px × 2/3 = 200 px in lies at
			// button left + 30, the button's centre.
			int xOff = (int) (measuredWidth * (2.0f / 3.0f) - mAccordingV
					.getMeasuredWidth() / 2f);
			mAccordingWindow.showAsDropDown(mAccordingV, -xOff,
					(int) DisplayUtils.dip2px(getBContext(), 2f));
		} else {
			mAccordingWindow.dismiss();
		}
	}

	// 创建一个区域Fragment
	private void createAreaFragment(GAreaSalesResponse.GAreaSales areaSales) {
		hideCurFragment(); // 隐藏当前显示Fragment
		FragmentTransaction trans = mFramgmentManager.beginTransaction();
		// 创建一个区域Fragment
		AreaFragment areaFragment = new AreaFragment();
		areaFragment.sort(sortFlag);
		areaFragment.setListener(mAreaFragmentListener);
		trans.add(R.id.asc_fragment_content_fl, areaFragment);
		// 赋值额外参数
		if (areaSales != null) {
			Bundle args = new Bundle();
			args.putInt("level", areaSales.level);
			args.putString("areaId", areaSales.areaid);
			args.putString("areaName", areaSales.areaname);
			areaFragment.setArguments(args);
		}
		trans.commit();
		// 压栈
		mAreaStack.push(areaFragment);
	}

	/**
	 * Switches back to area mode. It creates the root on first use; otherwise it hides both tops,
	 * including this one, and shows it again in a later transaction.
	 */
	private void showAreaFragment() {
		if (mAreaStack == null || mLowerStack == null) {
			return;
		}

		if (mAreaStack.isEmpty()) { // 为空
			createAreaFragment(null);
		} else {
			hideCurFragment(); // 隐藏当前显示Fragment
			FragmentTransaction trans = mFramgmentManager.beginTransaction();
			AreaFragment fragment = mAreaStack.peek();
			trans.show(fragment);
			trans.commit();
		}

	}

	/**
	 * 隐藏
	 */
	private void hideCurFragment() {
		FragmentTransaction trans = mFramgmentManager.beginTransaction();
		// 隐藏下级fragment
		if (mLowerStack != null && mLowerStack.size() > 0) {
			trans.hide(mLowerStack.peek());
		}
		// 隐藏区域fragment
		if (mAreaStack != null && mAreaStack.size() > 0) {
			trans.hide(mAreaStack.peek());
		}
		trans.commit();
	}

	/**
	 * 创建一个下级Fragment
	 */
	public void createLowerFragment(GLowerSalesResponse.GLowerSales lowerSales) {
		hideCurFragment(); // 隐藏当前显示Fragment
		FragmentTransaction trans = mFramgmentManager.beginTransaction();
		LowerFragment lowerFragment = new LowerFragment();
		lowerFragment.sort(sortFlag);
		lowerFragment.setListener(mLowerFragmentListener);
		trans.add(R.id.asc_fragment_content_fl, lowerFragment);
		// 赋值额外参数
		if (lowerSales != null) {
			Bundle args = new Bundle();
			args.putString("accountId", lowerSales.userid);
			args.putString("accountName", lowerSales.username);
			lowerFragment.setArguments(args);
		}
		trans.commit();
		// 压栈
		mLowerStack.push(lowerFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Lower-level counterpart of showAreaFragment; the first switch into lower mode creates its
	 * root fragment.
	 */
	private void showLowerFragment() {
		if (mAreaStack == null || mLowerStack == null) {
			return;
		}
		if (mLowerStack.isEmpty()) { // 为空
			createLowerFragment(null);
		} else {
			hideCurFragment(); // 隐藏当前显示Fragment
			FragmentTransaction trans = mFramgmentManager.beginTransaction();
			LowerFragment fragment = mLowerStack.peek();
			trans.show(fragment);
			trans.commit();
		}
	}

	// 排序标记
	private int getSortFlag() {
		return mSortView.isSelected() ? 1 : 0;
	}

	private View mSortView;

	// 显示区域Fragment的接口
	AreaFragment.AreaFragmentListener mAreaFragmentListener = new AreaFragment.AreaFragmentListener() {
		// 按下
		@Override
		public void onItemClick(GAreaSales areaSales) {
			arcMenu.close();
			createAreaFragment(areaSales);
		}

		// 按详细信息
		@Override
		public void onItemDetailClick(GAreaSales areaSales) {
			arcMenu.close();
			Intent intent = new Intent(getBContext(),
					SalesDetailActivity.class);
			intent.putExtra("areaId", areaSales.areaid);
			intent.putExtra("level", areaSales.level);
			intent.putExtra("areaName", areaSales.areaname);
			startActivity(intent);
		}

		// 数据更新
		@Override
		public void onDataUpdated(String title, long count) {
			if (!TextUtils.isEmpty(title)) {
				mNameTV.setText(title);
			} else {
				mNameTV.setText("全部");
			}
			setTotalTv(count);
		}

		@Override
		public void onTouch() {
			arcMenu.close();
		}

		@Override
		public void onTouchMove(float moveY) {
			// A swipe of more than 50 px either way toggles the menu: down shows it and up hides
			// it. Smaller moves do nothing.
			if (moveY > 50) {// 向下移动
				showArcMenu();
			} else if (moveY < -50) {// 向上移动
				hideArcMenu();
			}
		}
	};

	// 显示下级Fragment的接口
	LowerFragment.LowerFragmentListener mLowerFragmentListener = new LowerFragment.LowerFragmentListener() {

		@Override
		public void onItemClick(GLowerSales lowerSales) {
			arcMenu.close();
			createLowerFragment(lowerSales);
		}

		@Override
		public void onItemDetailClick(GLowerSales lowerSales) {
			arcMenu.close();
			Intent intent = new Intent(getBContext(),
					SalesDetailActivity.class);
			intent.putExtra("userId", lowerSales.userid);
			intent.putExtra("roleId", lowerSales.roleid);
			intent.putExtra("username", lowerSales.username);
			startActivity(intent);
		}

		@Override
		public void onDataUpdated(String title, long count) {

			if (!TextUtils.isEmpty(title)) {
				mNameTV.setText(title);
			} else {
				mNameTV.setText("全部");
			}
			setTotalTv(count);
		}

		@Override
		public void onTouch() {
			arcMenu.close();
		}

		@Override
		public void onTouchMove(float moveY) {
			if (moveY > 50) {// 向下移动
				showArcMenu();
			} else if (moveY < -50) {// 向上移动
				hideArcMenu();
			}
		}
	};

	/**
	 * Items 0 to 5 choose the sales channel: they update the title and shared channel flag, then
	 * refresh the visible fragment. Item 6 changes the sort order.
	 */
	private ArcMenuListener mArcMenListener = new ArcMenuListener() {

		@Override
		public void onMenuOpen() {
		}

		@Override
		public void onMenuClose() {
		}

		@Override
		public void onItemClick(View menuView, int itemPosition) {
			// For channel items, every child except the last is compared by its first child view,
			// and only the tapped one stays selected.
			if (itemPosition <= 5) {
				int childCount = arcMenu.getChildCount();
				for (int i = 0; i < childCount - 1; i++) {
					View view = arcMenu.getChildAt(i);
					if (((ViewGroup) menuView).getChildAt(0) == ((ViewGroup) view)
							.getChildAt(0)) {
						((ViewGroup) view).getChildAt(0).setSelected(true);
					} else {
						((ViewGroup) view).getChildAt(0).setSelected(false);
					}

				}
			}

			switch (itemPosition) {
			case 0:
				mTitleTextView.setText("全部实销");

				channelFlag = 0;
				SalesParameter.sChannelFlag = channelFlag;

				requestData();
				break;
			case 1:

				mTitleTextView.setText("渠道实销");
				channelFlag = 1;
				SalesParameter.sChannelFlag = channelFlag;

				requestData();
				break;
			case 2:
				mTitleTextView.setText("电商实销");
				channelFlag = 2;
				SalesParameter.sChannelFlag = channelFlag;
				requestData();
				break;
			case 3:
				mTitleTextView.setText("智慧实销");
				channelFlag = 3;
				SalesParameter.sChannelFlag = channelFlag;
				requestData();
				break;
			case 4:
				mTitleTextView.setText("门店零售");
				channelFlag = 4;
				SalesParameter.sChannelFlag = channelFlag;
				requestData();
				break;
			case 5:
				mTitleTextView.setText("服务零售");
				channelFlag = 5;
				SalesParameter.sChannelFlag = channelFlag;
				requestData();
				break;
			case 6:
				int i = 1;

				// A selected second child gives sortFlag 0, otherwise 1.
				sortFlag = ((ViewGroup) menuView).getChildAt(1).isSelected() ? 0
						: i;
				sort(sortFlag);
				break;

			default:
				break;
			}
		}

	};

	private float downY;// 用来判断手指滑动更改菜单的显示与隐藏

	/**
	 * Records the raw Y on ACTION_DOWN and compares each move against it. For example, down at 400
	 * and a move to 460 gives 60, which is over 50, so the menu shows. It returns false so the
	 * touched view still handles the event.
	 */
	private OnTouchListener mListTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			arcMenu.close();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 按下
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getRawY() - downY;
				if (moveY > 50) {// 向下移动
					showArcMenu();
				} else if (moveY < -50) {// 向上移动
					hideArcMenu();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Blocks a new show or hide while one animation is running; each animation's end callback
	 * clears it.
	 */
	private boolean doingAnimation = false;// 正在执行动画

	/**
	 * The menu stays visible during the slide-out and becomes GONE only when the animation ends,
	 * so a later showArcMenu sees GONE only then.
	 */
	private synchronized void hideArcMenu() {
		if (arcMenu.getVisibility() == View.GONE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;
		Animation pushBottomOut = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);
		arcMenu.startAnimation(pushBottomOut);
		pushBottomOut.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				arcMenu.setVisibility(View.GONE);
				doingAnimation = false;
			}
		});

	}

	private synchronized void showArcMenu() {
		if (arcMenu.getVisibility() == View.VISIBLE) {
			return;
		}
		if (doingAnimation) {
			return;
		}
		doingAnimation = true;
		// The menu is made visible before animating so the slide-in can be seen.
		arcMenu.setVisibility(View.VISIBLE);
		Animation pushBottomIn = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		arcMenu.startAnimation(pushBottomIn);
		pushBottomIn.setAnimationListener(new BaseAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				doingAnimation = false;
			}
		});
	}

	/**
	 * Handles the date header and the money/count switch. The calendar gets the current range and
	 * minDate, and its result returns under REQUEST_SELECT_DATE. The switch flips between money
	 * (1, unselected) and unit count (0, selected) and reloads the visible fragment at once.
	 */
	@Override
	public void onClick(View v) {
		arcMenu.close();
		switch (v.getId()) {
		case R.id.current_date_layout:
			Intent dateIntent = new Intent(getBContext(), CalendarActivity.class);
			dateIntent.putExtra("startDate", startDate);
			dateIntent.putExtra("endDate", endDate);
			dateIntent.putExtra("minDate", minDate);
			startActivityForResult(dateIntent, REQUEST_SELECT_DATE);
			break;
		case R.id.switch_count:
			if (mMoneyOrCountBtn.isSelected()) {
				mMoneyOrCountBtn.setSelected(false);
				SalesParameter.sCountType = 1;// 钱数
			} else {
				mMoneyOrCountBtn.setSelected(true);
				SalesParameter.sCountType = 0;// 台数
			}

			requestData();

			break;
		}

	}

}
