/*
 * Presents network state data as a drill-down stack of NetworkStateFragment instances layered in
 * one FrameLayout. Each new level hides the top fragment, adds a new one over it and pushes it on
 * mStack; back removes the top and shows the one beneath, or finishes once only the root is left.
 * A single date range, defaulting to yesterday, is kept in fields and copied into static
 * NetworkStateParameter fields; picking a new range refreshes the top fragment. Fragments call
 * back through mFragmentListener to push levels, open details, update the growth text and title,
 * and slide the arc menu.
 */
package com.dortevio.cd.noahstat.client.activity.network;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.network.NetworkStateFragment.FragmentListener;
import com.dortevio.cd.noahstat.client.activity.settings.HelpActivity;
import com.dortevio.cd.noahstat.client.base.BaseActivity;
import com.dortevio.cd.noahstat.client.base.BaseAnimationListener;
import com.dortevio.cd.noahstat.client.engine.NetworkStateParameter;
import com.dortevio.cd.noahstat.client.entity.gson.GNetworkStateResponse;
import com.dortevio.cd.noahstat.client.ui.ArcMenu;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;

public class NetworkIncreaseActivityOld extends BaseActivity implements OnClickListener {

    /**
     * Sent as the "pageType" extra when the arc menu's second item opens HelpActivity.
     */
    public static final String NETWORK_STATE_HELP = "NetworkStateActivity_network_state";

    private static final String DATE_FORMAT = "%d-%02d-%02d";
    private static final int REQUEST_SELECT_DATE = 110;

    private TextView ansIncreaseTv;
    private FrameLayout ansContentLy;

    private ArcMenu arcMenu;

    private String startDate;
    private String endDate;

    /**
     * Passed as "minDate" to CalendarActivity when the date range is picked.
     */
    private String minDate = "2013-12-31";

    /**
     * The top element is the visible fragment, and sort, refresh and back all act on peek(); after
     * initData the stack holds at least the root.
     */
    public Stack<Fragment> mStack = new Stack<Fragment>();
    private FragmentListener mFragmentListener = new FragmentListener() {

        @Override
        public void onItemClick(GNetworkStateResponse.GNetworkState state,int level) {
            // Levels below 5 open another fragment level of type 1; level 5 and above open
            // NetworkInfoActivity with the date range and the area id and name.
            if (level < 5) {
                createFragment(level, state.area_id, state.area_name, 1);
            } else {
                Intent intent = new Intent(getBContext(), NetworkInfoActivity.class);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("networkId", state.area_id);
                intent.putExtra("networkName", state.area_name);
                startActivity(intent);
            }
        }

        @Override
        public void onItemNextClick(GNetworkStateResponse.GNetworkState state,int level) {
            // Always pushes a new level, whatever the level value, but with type 2 instead of 1.
            createFragment(level, state.area_id, state.area_name, 2);
        }

        @Override
        public void onGlobalDataChange(float increase) {
            // Two decimals plus a percent sign in the default locale, so 3.5f shows "3.50%".
            ansIncreaseTv.setText(String.format(Locale.getDefault(), "%.2f%%", increase));
        }

        @Override
        public void onNameChange(String name) {
            // A null or empty name falls back to the same title set in initViews.
            if (!TextUtils.isEmpty(name)) {
                setTopTitle(name);
            }else{
                setTopTitle("网点状态");
            }
        }

        @Override
        public void onTouch() {
            arcMenu.close();
        }

        @Override
        public void onTouchMove(float dy) {
            // A dead zone of ±50: dy 60 shows the menu, dy -60 hides it, dy 30 changes nothing.
            if (dy > 50) {
                showArcMenu();
            } else if (dy < -50) {
                hideArcMenu();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        // Only on recreation, and before initData builds the new root; mStack is a new empty field
        // after recreation, so restored fragments would not be tracked by it.
        if (savedInstanceState != null) {
            removeRestoredFragments(R.id.ans_content_ly);
        }
        initData();
    }

    private void initViews() {
        setContentView(R.layout.act_network_state);
        setTopBarView(true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back control runs the same stack-pop logic as the system back key.
                onBack();
            }
        }, "网点状态", R.drawable.ic_models_01, NetworkIncreaseActivityOld.this);

        initView();
    }

    private void initData() {
        setTopDateView(false, NetworkIncreaseActivityOld.this, NetworkIncreaseActivityOld.this);

        Calendar calendar = Calendar.getInstance();
        // Steps the calendar back one day, so the default range is yesterday to yesterday in
        // "yyyy-MM-dd" form.
        calendar.add(Calendar.DATE,-1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        startDate = format.format(calendar.getTime());
        endDate = startDate;

        // Written before the root fragment is created at the end of this method.
        NetworkStateParameter.sStartDate = startDate;
        NetworkStateParameter.sEndDate = endDate;

        setCurrentDate(startDate,endDate);

        // Root level: level 0, area id 0, no name, type 1; as the only stack entry it makes back
        // finish the activity.
        createFragment(0, 0, null, 1);
    }

    private void initView() {
        ansIncreaseTv = (TextView) findViewById(R.id.ans_increase_tv);
        ansContentLy = (FrameLayout) findViewById(R.id.ans_content_ly);
        arcMenu = (ArcMenu) findViewById(R.id.ans_menu);
        arcMenu.setMenuListener(new ArcMenu.ArcMenuListener() {

            @Override
            public void onMenuOpen() {

            }

            @Override
            public void onMenuClose() {

            }

            @Override
            public void onItemClick(View v, int index) {
                // Item 0 flips the shared sort flag (0 becomes 1, any other value becomes 0) and
                // re-sorts only the top fragment; item 1 opens help; other indexes do nothing.
                switch (index) {
                    case 0:
                        NetworkStateParameter.sSortFlag = NetworkStateParameter.sSortFlag==0?1:0;
                        sort();
                        break;
                    case 1:
                        Intent intent = new Intent(getBContext(), HelpActivity.class);
                        intent.putExtra("pageType", NETWORK_STATE_HELP);
                        startActivity(intent);
                        break;
                }
            }
        });

        WatermarkView watermarkView = (WatermarkView) findViewById(R.id.ans_watermark_v);
        // The watermark is set only when the user's phone is non-empty.
        if (!TextUtils.isEmpty(getGUser().cellPhone)) {
            watermarkView.setText(getGUser().cellPhone);
        }
    }

    private void sort() {
        if (mStack.size() > 0) {
            NetworkStateFragment fragment = (NetworkStateFragment) mStack.peek();
            fragment.sort();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes the arc menu first, before the id is checked.
        arcMenu.close();
        switch (v.getId()) {
            case R.id.btb_top_right_btn:

                break;

            case R.id.current_date_layout:
                Intent intent = new Intent(getBContext(), CalendarActivity.class);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("minDate", minDate);
                startActivityForResult(intent, REQUEST_SELECT_DATE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the range untouched; on success the static
        // parameters, the header and the top fragment are all updated.
        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");

            NetworkStateParameter.sStartDate = startDate;
            NetworkStateParameter.sEndDate = endDate;

            setCurrentDate(startDate,endDate);
            requestData();
        }
    }

    /**
     * Hides the present top first and then adds the new fragment over it in a second transaction,
     * so only the newest level is visible; the bundle carries level, areaId, areaName and type.
     */
    private void createFragment(int level, int id, String name, int type) {
        hideCurFragment();
        NetworkStateFragment fragment = new NetworkStateFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("areaId", id);
        bundle.putString("areaName", name);
        bundle.putInt("type", type);//1 维度展开，2 维度列表展开
        fragment.setArguments(bundle);
        fragment.setListener(mFragmentListener);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.ans_content_ly, fragment);
        transaction.commit();
        mStack.push(fragment);
    }

    private void hideCurFragment() {
        // Nothing is hidden on the first call, when the stack is still empty.
        if (mStack != null && mStack.size() > 0) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(mStack.peek());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void onBack() {
        // With one fragment left, back finishes the activity instead of removing the root.
        if (mStack.size() == 1) {
            finish();
        } else {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // Popping before showTopFragment makes peek return the level beneath, which is then
            // shown again.
            Fragment fragment = mStack.pop();
            transaction.remove(fragment).commit();
            showTopFragment();
        }
    }

    private void showTopFragment() {
        if (!mStack.isEmpty()) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.show(mStack.peek());
            transaction.commit();
        }
    }

    private void requestData() {
        // Only the visible fragment reloads; hidden levels keep their old data.
        if (mStack.size() > 0) {
            NetworkStateFragment fragment = (NetworkStateFragment) mStack.peek();
            fragment.refresh();
        }
    }

    // 动画标志位，值为true, 表示正在执行动画
    private boolean doingAnimation = false;

    /**
     * Returns early if the menu is already gone or an animation is running; GONE is set only when
     * the slide-out ends.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }

        doingAnimation = true;
        Animation animation = AnimationUtils.loadAnimation(NetworkIncreaseActivityOld.this, R.anim.push_bottom_out);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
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

        // Visibility is set before the slide-in starts so it is seen; doingAnimation is cleared
        // when the animation ends.
        doingAnimation = true;
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(NetworkIncreaseActivityOld.this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }

}
