/*
 * Shows task completion rates as a stack of TaskFragment pages: the root page is created in
 * initData, and each drill-down into a company pushes a new page while hiding the previous one.
 * The back button and the top-bar back action pop pages until only the root remains. The arc menu
 * switches the shared TaskParameter show type and sort flag and then asks the top page to refresh
 * or re-sort. A date range chosen in CalendarActivity is written to TaskParameter before the top
 * page refreshes. initView must run before initData, because the fragment listener and the menu
 * handlers use arcMenu.
 */
package com.dortevio.cd.noahstat.client.activity.task;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.TaskParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GTaskResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.util.Stack;

public class TaskActivity extends BaseActivity implements OnClickListener{

	/**
	 * Request code that onActivityResult matches to recognise the date picker's reply.
	 */
	private static final int REQUEST_SELECT_DATE = 110;
	private static final String DATE_FORMAT = "%d-%02d-%02d";
	private String startDate;
	private String endDate;
	/**
	 * Earliest date that the calendar may offer, passed to it as minDate.
	 */
	private String minDate = "2013-12-31";
	private ArcMenu arcMenu;
	public Stack<Fragment> mTaskStack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		if (savedInstanceState != null) {
			// Runs only when the activity is recreated, before initData builds a fresh stack and
			// root page.
			removeRestoredFragments(R.id.at_fragment_content_fl);
		}
		initData();
	}
	
	private void initView() {
		setContentView(R.layout.act_task);
		setTopBarView(true, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		}, "任务完成率", null, null);
		setTopDateView(false, this, this);
		String tName = getGUser().true_name;
		if (!TextUtils.isEmpty(tName)) {
			setTopTitle(tName);
		}
		 
		arcMenu = (ArcMenu) findViewById(R.id.at_menu);
		//点击任务（默认）
		View tgroup = ((ViewGroup) arcMenu.getChildAt(1)).getChildAt(0);
		tgroup.setSelected(true);
		arcMenu.setMenuListener(new ArcMenu.ArcMenuListener() {

			@Override
			public void onMenuOpen() {
			}

			@Override
			public void onMenuClose() {
			}

			@Override
			public void onItemClick(View view, int position) {
				
				// Position 0 is the sort toggle, so it leaves the current highlight alone.
				if(position != 0){
					final int childCount = arcMenu.getChildCount();
					// The loop stops before the last child, so that child's selection is never
					// changed here.
					for (int i = 0; i < (childCount - 1); i++) {
						final View child = arcMenu.getChildAt(i);
						ViewGroup cVG = (ViewGroup) child;
						ViewGroup vg = (ViewGroup) view;
						if (vg.getChildAt(0) == cVG.getChildAt(0)) {
							cVG.getChildAt(0).setSelected(true);
						}else{
							cVG.getChildAt(0).setSelected(false);
						}
					}
				}
				switch (position) {
				case 1:
					TaskParameter.sShowType = 0;	//0任务，1家校联系
					requestData();
					break;

				case 2:
					TaskParameter.sShowType = 1;	//0任务，1家校联系
					requestData();
					break;
				case 0:
					// Toggles between 0 and 1, and any nonzero value becomes 0.
					TaskParameter.sSortFlag = TaskParameter.sSortFlag != 0 ? 0 : 1;
					sort();
					break;

				default:
					break;
				}
			}
		});
		WatermarkView wView = (WatermarkView) findViewById(R.id.at_watermark_v);
		if (!TextUtils.isEmpty(getGUser().userName)) {
			wView.setText(getGUser().userName);
		}
		
	}

	private void initData() {
		startDate = Utils.getTodayDate();
		endDate = Utils.getTodayDate();
		setCurrentDate(startDate, endDate);
		TaskParameter.sShowType = 0;	//0任务，1家校联系
		TaskParameter.sSortFlag = 0;
		TaskParameter.sStartDate = startDate;
		TaskParameter.sEndDate = endDate;
		
		mTaskStack = new Stack<Fragment>();
		
		String tName = getGUser().true_name;
		if (!TextUtils.isEmpty(tName)) {
			createTaskFragment(0, tName, 0);
		}else {
			createTaskFragment(0, "任务完成率", 0);
		}
	}
	
	/** 隐藏top栈顶fragment */
	private void hideCurFragment() {
		if (mTaskStack != null && mTaskStack.size() > 0) {
			FragmentTransaction to = getFragmentManager().beginTransaction();
	        to.hide(mTaskStack.peek());
	        to.commit();
		}
	}

	private TaskFragment.TaskFragmentListener mTaskFragmentListener = new TaskFragment.TaskFragmentListener() {
		@Override
		public void onItemClick(GTaskResponse.GCompanyTask ct) {
			// Opens a child page with flag 0, while onItemNextClick passes flag 1 and also closes
			// the menu first.
			createTaskFragment(ct.company_id, ct.company_name,ct.channelFlag);
		}

		@Override
		public void onItemNextClick(GTaskResponse.GCompanyTask ct) {
			arcMenu.close();
			createTaskFragment(ct.company_id, ct.company_name,1, ct.channelFlag);
		}
		@Override
		public void onParentCompanyChange(String companyName) {
			setTopTitle(companyName);
		}

		@Override
		public void onTouchMove(float dy) {
			// Only large drags act: dy 60 shows the menu, dy -60 hides it, and anything from -50
			// to 50 does nothing.
			if(dy > 50){
				showArcMenu();
			}else if(dy < -50){
				hideArcMenu();
			}
		}

		@Override
		public void onTouch() {
			arcMenu.close();
		}
	};

	//拼接到子Fragment
	private void createTaskFragment(int companyId, String companyName, int channelFlag) {
		createTaskFragment(companyId, companyName,0,channelFlag);
	}
	//拼接到子Fragment
	private void createTaskFragment(int companyId, String companyName, int flag,int channelFlag) {
		// Hides the current top page first, so only the new page is visible once it is added.
		hideCurFragment();
		TaskFragment mFragment = new TaskFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("userid", getGUser().userid);
		bundle.putLong("roleid", getGUser().roleid);
		bundle.putInt("company_id", companyId);
		bundle.putInt("channelFlag", channelFlag);
		bundle.putString("company_name", companyName);
		bundle.putInt("flag", flag);
		mFragment.setArguments(bundle);
		mFragment.setListener(mTaskFragmentListener);
        FragmentTransaction to = getFragmentManager().beginTransaction();
        to.add(R.id.at_fragment_content_fl, mFragment);
        to.commit();
        // The page is pushed right after commit, so later calls to peek already see it even though
        // the transaction runs asynchronously.
        mTaskStack.push(mFragment);
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	private void onBack() {
		// The root page is never popped, so going back from it closes the activity and the stack
		// is never emptied here.
		if (mTaskStack.size() == 1) {
			finish();
		} else {
        	FragmentTransaction to = getFragmentManager().beginTransaction();
			Fragment f = (Fragment) mTaskStack.pop();
	        to.remove(f).commit();
	        // After the pop, peek returns the previous page, which was hidden when the child was
	        // added.
	        showTopFragment();
		}
	}
	
	/** 显示top栈顶fragment */
	private void showTopFragment() {
		if (!mTaskStack.isEmpty()) {
        	FragmentTransaction to = getFragmentManager().beginTransaction();
        	to.show(mTaskStack.peek());
        	to.commit();
		}
	}
	
	private void sort() {
		if (mTaskStack.size() > 0) {
			// The cast holds because this class pushes only TaskFragment instances in
			// createTaskFragment.
			TaskFragment mFragment = (TaskFragment) mTaskStack.peek();
			mFragment.sort();
		}
	}
	
	private void requestData() {
		if (mTaskStack.size() > 0) {
			TaskFragment mFragment = (TaskFragment) mTaskStack.peek();
			mFragment.refresh();
		}
	}
	/**
	 * Set while a show or hide animation runs, so a second drag cannot start an overlapping
	 * animation.
	 */
	private boolean doingAnimation = false;
	private synchronized void hideArcMenu(){
		if(arcMenu.getVisibility() == View.GONE){
			return;
		}
		if(doingAnimation){
			return;
		}
		doingAnimation = true;
		Animation bottomOut = AnimationUtils.loadAnimation(this,R.anim.push_bottom_out);
		arcMenu.startAnimation(bottomOut);
		bottomOut.setAnimationListener(new BaseAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The menu is set to GONE only when the animation ends, so the slide-out stays
				// visible while it plays.
				arcMenu.setVisibility(View.GONE);
				doingAnimation  = false;
			}
		});
	}
	private synchronized void showArcMenu(){
		if(arcMenu.getVisibility() == View.VISIBLE){
			return;
		}
		if(doingAnimation){
			return;
		}
		doingAnimation = true;
		// The menu must be visible before the slide-in starts, or the animation would not be seen.
		arcMenu.setVisibility(View.VISIBLE);
		Animation bottomOut = AnimationUtils.loadAnimation(this,R.anim.push_bottom_in);
		arcMenu.startAnimation(bottomOut);
		bottomOut.setAnimationListener(new BaseAnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				doingAnimation  = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		arcMenu.close();
		switch (v.getId()) {
		case R.id.current_date_layout:
			Intent intent = new Intent(getBContext(), CalendarActivity.class);
			intent.putExtra("startDate", startDate);
			intent.putExtra("endDate", endDate);
			intent.putExtra("minDate", minDate);
			intent.putExtra("maxDate", Utils.getYearLastDay());
			startActivityForResult(intent, REQUEST_SELECT_DATE);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or a reply without data leaves the current dates and page unchanged.
		if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && null != data) {
			startDate = data.getStringExtra("startDate");
			endDate = data.getStringExtra("endDate");
			TaskParameter.sStartDate = startDate;
			TaskParameter.sEndDate = endDate;
			setCurrentDate(TaskParameter.sStartDate, TaskParameter.sEndDate);
			requestData();
			return;
		}
	}
}
