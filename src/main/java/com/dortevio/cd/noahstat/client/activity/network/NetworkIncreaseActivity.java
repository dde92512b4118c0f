/*
 * Presents network state data as a drill-down stack of NetworkStateFragment instances layered in
 * one FrameLayout. Each new level hides the top fragment, adds a new one over it and pushes it on
 * mStack; back removes the top and shows the one beneath, or finishes once only the root is left.
 * Current and compare date ranges live in fields, the current range is also copied into static
 * NetworkStateParameter fields, and changing either range refreshes the top fragment. Fragments
 * call back through mFragmentListener to push levels, open details, update the growth text and
 * title, and slide the arc menu.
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
import com.dortevio.cd.noahstat.client.ui.DialogAddDate;
import com.dortevio.cd.noahstat.client.ui.WatermarkView;
import com.dortevio.cd.noahstat.client.ui.calendar.CalendarActivity;
import com.dortevio.cd.noahstat.client.utils.Utils;

import java.util.Locale;
import java.util.Stack;

public class NetworkIncreaseActivity extends BaseActivity implements OnClickListener {

    /**
     * Sent as the "pageType" extra when the arc menu's second item opens HelpActivity.
     */
    public static final String NETWORK_STATE_HELP = "NetworkStateActivity_network_state";

    private static final String DATE_FORMAT = "%d-%02d-%02d";
    /**
     * The two request codes must differ, because onActivityResult tells the current-range result
     * from the compare-range result only by this code.
     */
    private static final int REQUEST_SELECT_DATE = 110;
    private static final int REQUEST_SELECT_COMPARE_DATE = 111;

    private TextView ansIncreaseTv;
    private FrameLayout ansContentLy;

    private ArcMenu arcMenu;

    /** 当前时间 */
    private String startDate;
    private String endDate;
    /** 比较时间 */
    private String comStartDate;
    private String comEndDate;

    /**
     * Passed as "minDate" to CalendarActivity for both the current and the compare range pickers.
     */
    private String minDate = "2013-12-31";

    /**
     * The top element is the visible fragment, and sort, refresh and back all act on peek(); after
     * initData the stack holds at least the root.
     */
    public Stack<Fragment> mStack = new Stack<Fragment>();
    /**
     * One listener instance is handed to every fragment that createFragment builds, so all levels
     * report to the same activity state.
     */
    private FragmentListener mFragmentListener = new FragmentListener() {

        @Override
        public void onItemClick(GNetworkStateResponse.GNetworkState state,int level) {
            // Levels below 5 open another fragment level of type 1 for the tapped area; level 5
            // and above leave the stack unchanged and open NetworkInfoActivity with the current
            // range and the area id and name.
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
            // Two decimals plus a percent sign in the default locale, so 3.5f shows "3.50%" (some
            // locales use a comma separator).
            ansIncreaseTv.setText(String.format(Locale.getDefault(), "%.2f%%", increase));
        }

        @Override
        public void onNameChange(String name) {
            // A null or empty name falls back to the same title the top bar gets in initViews.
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
            // A dead zone of ±50 avoids toggling on small drags: dy 60 shows the menu, dy -60
            // hides it, dy 30 changes nothing.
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
        // after recreation, so any restored fragments would not be tracked by it.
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
        }, "网点状态", R.drawable.ic_models_01, NetworkIncreaseActivity.this);

        initView();
    }

    private void initData() {
        setTopDateView(true, NetworkIncreaseActivity.this, NetworkIncreaseActivity.this);

        // Both ends start at today, so the first query covers a single day.
        startDate = Utils.getTodayDate();
        endDate = Utils.getTodayDate();
        addDateBtn.setOnClickListener(this);
        String sDate = startDate;
        // Written before the root fragment is created at the end of this method; the compare range
        // is kept only in this activity's fields.
        NetworkStateParameter.sStartDate = startDate;
        NetworkStateParameter.sEndDate = endDate;
        // Both compare ends default to the value Utils.getLastYearByDate derives from the start
        // date.
        comStartDate = comEndDate = Utils.getLastYearByDate(sDate);

        setCurrentDate(startDate, endDate);
        setCompareDate(comStartDate, comEndDate);
        comDateLayout.setSelected(true);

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
        // The watermark is set only when the user's phone is non-empty; otherwise the view keeps
        // its current text.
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
        Intent intent;
        switch (v.getId()) {
            case R.id.add_btn:
                showAddDateDialog();
                break;



            case R.id.current_date_layout:
                intent = new Intent(getBContext(), CalendarActivity.class);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                intent.putExtra("minDate", minDate);
                startActivityForResult(intent, REQUEST_SELECT_DATE);
                break;
            // The compare picker opens on the compare range and also gets the current range as
            // comStartDate/comEndDate extras.
            case R.id.compare_date_layout:
                intent = new Intent(getBContext(), CalendarActivity.class);
                intent.putExtra("startDate", comStartDate);
                intent.putExtra("endDate", comEndDate);
                intent.putExtra("comStartDate", startDate);
                intent.putExtra("comEndDate", endDate);
                intent.putExtra("minDate", minDate);
                startActivityForResult(intent, REQUEST_SELECT_COMPARE_DATE);
                break;
        }
    }

    private void showAddDateDialog(){
        final DialogAddDate dialog = new DialogAddDate(this);
        dialog.setOkBtn("确 定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both compare ends are moved by the same day count from the dialog, and only the
                // top fragment is refreshed.
                int count = dialog.getDayCount();
                comStartDate = Utils.getDateAdd(comStartDate,count);
                comEndDate = Utils.getDateAdd(comEndDate,count);
                setCompareDate(comStartDate, comEndDate);
                requestData();
            }
        });
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the range untouched; only the current-range
        // branch also updates NetworkStateParameter.
        if (requestCode == REQUEST_SELECT_DATE && resultCode == RESULT_OK && data != null) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");

            NetworkStateParameter.sStartDate = startDate;
            NetworkStateParameter.sEndDate = endDate;

            setCurrentDate(startDate, endDate);
            requestData();
        }
        if (requestCode == REQUEST_SELECT_COMPARE_DATE && resultCode == RESULT_OK && data != null) {
            comStartDate = data.getStringExtra("startDate");
            comEndDate = data.getStringExtra("endDate");

            setCompareDate(comStartDate,comEndDate);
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
        // With one fragment left, back finishes the activity instead of removing the root, so the
        // container is never emptied while shown.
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
        // Only the visible fragment reloads; hidden levels keep their old data until shown and
        // refreshed.
        if (mStack.size() > 0) {
            NetworkStateFragment fragment = (NetworkStateFragment) mStack.peek();
            fragment.refresh();
        }
    }

    // 动画标志位，值为true, 表示正在执行动画
    private boolean doingAnimation = false;

    /**
     * Returns early if the menu is already gone or any show/hide animation is running; GONE is set
     * only when the slide-out ends, so the menu stays visible while it animates.
     */
    private synchronized void hideArcMenu() {
        if (arcMenu.getVisibility() == View.GONE) {
            return;
        }
        if (doingAnimation) {
            return;
        }

        doingAnimation = true;
        Animation animation = AnimationUtils.loadAnimation(NetworkIncreaseActivity.this, R.anim.push_bottom_out);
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

        // Visibility is set before the slide-in starts so the animation is seen; doingAnimation is
        // cleared when it ends, blocking hide until then.
        doingAnimation = true;
        arcMenu.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(NetworkIncreaseActivity.this, R.anim.push_bottom_in);
        arcMenu.startAnimation(animation);
        animation.setAnimationListener(new BaseAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                doingAnimation = false;
            }
        });
    }

}
