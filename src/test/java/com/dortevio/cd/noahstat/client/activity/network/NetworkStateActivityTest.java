/*
 * Robolectric tests that log in as admin and drive the network-state menu and its four screens,
 * checking what their lists show. Before each test the menu is opened into menu. Each test then
 * stores the screen it opens in screen, and every helper reads its views from that field. Helpers
 * wait for the wanted rows through AppDriver.waitFor before asserting, because the data loads
 * asynchronously. Dialogs and popups are reached through ShadowDialog, or through private fields
 * read by reflection.
 */
package com.dortevio.cd.noahstat.client.activity.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.sale.SalesDetailActivity;
import com.dortevio.cd.noahstat.client.ui.TextPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateActivityTest {

    /**
     * The network-state menu, opened anew before every test.
     */
    private Activity menu;
    /**
     * The activity under test; the helpers read fc_list and the menus from it, so a test must
     * assign it before calling them.
     */
    private Activity screen;

    @Before
    public void openMenu() {
        // Runs before every test, so each test starts from a fresh logged-in menu.
        menu = AppDriver.openRow(AppDriver.login("admin", "123456"), "网点状态");
    }

    /** Each row of the screen's list on one line, its texts joined by spaces. */
    private String rows() {
        ListView lv = screen.findViewById(R.id.fc_list);
        StringBuilder sb = new StringBuilder();
        // getView with a null convertView builds a fresh row view each time, so the text follows
        // the adapter's current data; an empty list gives "".
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            sb.append(AppDriver.screenText(lv.getAdapter().getView(i, null, lv)).trim().replace('\n', ' ')).append('\n');
        }
        return sb.toString();
    }

    private void waitRows(String part) {
        AppDriver.waitFor(() -> rows().contains(part));
        // The check is repeated after waiting so that a timeout fails with the shown rows as the
        // message.
        assertTrue(rows(), rows().contains(part));
    }

    private void click(int row) {
        ListView lv = screen.findViewById(R.id.fc_list);
        // Only the position matters to the item listener here; the view is null and the id 0.
        lv.performItemClick(null, row, 0);
    }

    private void arrow(int row) {
        ListView lv = screen.findViewById(R.id.fc_list);
        // Clicks the ins_next_iv arrow inside a freshly built row view, which goes through a
        // different handler than the row click.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.ins_next_iv).performClick();
    }

    /**
     * Picks a menu entry by its child index, so this depends on the order of the children in that
     * container.
     */
    private void menu(int id, int item) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(item).performClick();
    }

    /**
     * dates[0] and dates[1] are the current range; if more than two are given, dates[2] and
     * dates[3] are the comparison range, so three dates would throw. The click must start the
     * picker for result, because the result is delivered against that intent.
     */
    private void pickDates(int layout, String... dates) {
        screen.findViewById(layout).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("startDate", dates[0]).putExtra("endDate", dates[1]);
        if (dates.length > 2) {
            result.putExtra("comStartDate", dates[2]).putExtra("comEndDate", dates[3]);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
    }

    private void search(String keyword) {
        // The search field is used only after the second ac_menu entry is pressed;
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would.
        menu(R.id.ac_menu, 1);
        EditText et = screen.findViewById(R.id.fc_search_et);
        et.setText(keyword);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void menuListsItsFourScreens() {
        ListView lv = menu.findViewById(R.id.am_main_lv);
        // The menu lists exactly four rows, and each one opens its own activity class.
        assertEquals(4, lv.getAdapter().getCount());
        assertTrue(AppDriver.openRow(menu, "增长比较") instanceof NetworkIncreaseNewActivity);
        assertTrue(AppDriver.openRow(menu, "长期无销量网点提醒") instanceof NetworkNosaleActivity);
        assertTrue(AppDriver.openRow(menu, "新建网点销量趋势") instanceof NetworkCreateActivity);
        assertTrue(AppDriver.openRow(menu, "注销网点提醒") instanceof NetworkLogoutActivity);
    }

    @Test
    public void increaseAppliesTheSavedFilterDrillsToOutletsAndSorts() {
        screen = AppDriver.openRow(menu, "增长比较");
        // the filter dialog, not the loading one shown before it
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.third_sales_btn) != null);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Before anything is changed, the saved filter has the third sales button selected.
        assertTrue(filter.findViewById(R.id.third_sales_btn).isSelected());
        // Four dates: June 2025 as the current range and June 2024 as the comparison range.
        pickDates(R.id.current_date_layout, "2025-06-01", "2025-06-30", "2024-06-01", "2024-06-30");
        waitRows("西南大区");
        assertTrue(rows(), rows().contains("网点总数:3"));

        filter.findViewById(R.id.third_sales_btn).performClick(); // 30-50 off
        // Applying the filter reloads the list, so the test waits for the new outlet count before
        // comparing.
        filter.findViewById(R.id.ok_btn).performClick();
        waitRows("网点总数:2");
        // The growth figures follow from the counts: (27 - 29) / 29 = -6.90%. The region with 0
        // units the year before is shown as 100.00%.
        assertEquals("华南大区 正常网点:4 网点总数:5 台数同比： -6.90% 27台 29台 销售额同比： -6.90% ¥53973 ¥57971\n"
                + "西南大区 正常网点:2 网点总数:2 台数同比： 100.00% 3台 0台 销售额同比： 100.00% ¥5997 ¥0\n", rows());
        // The first ans_menu entry puts 西南大区 on top; pressing the second entry twice puts 华南大区
        // back on top.
        menu(R.id.ans_menu, 0);
        assertTrue(rows().startsWith("西南大区"));
        menu(R.id.ans_menu, 1);
        menu(R.id.ans_menu, 1);
        assertTrue(rows().startsWith("华南大区"));

        // the filter is kept: opened again it shows 30-50 off
        screen.findViewById(R.id.btb_top_right_btn).performClick();
        // Waits for a dialog other than the first, because the top-right button builds a new one.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != filter);
        assertEquals(false, ShadowDialog.getLatestDialog().findViewById(R.id.third_sales_btn).isSelected());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fourth_sales_btn).isSelected());
        // Dismissed before the list is used again.
        ShadowDialog.getLatestDialog().dismiss();

        // Row 0 is 华南大区 after the sort; clicking it drills down to its provinces.
        click(0);
        waitRows("广东省");
        assertTrue(rows(), rows().startsWith("广西壮族自治区 正常网点:1 网点总数:1 台数同比： -100.00%"));
        // Row 1 is 广东省; its arrow drills down to the outlets.
        arrow(1);
        waitRows("南山旗舰店");
        // -75.00% is (2 - 8) / 8.
        assertTrue(rows(), rows().contains("天河专柜 郭明 广东省广州市天河区 台数同比： -75.00% 2台 8台"));
        click(0);
        // At outlet level a row click opens the outlet's info screen instead of drilling.
        Activity info = AppDriver.follow();
        assertTrue(info instanceof NetworkInfoActivity);
    }

    @Test
    public void outletInfoOpensItsSalesOnlyWhenAllowed() {
        // The info screen is opened directly for outlet 5003, with a date range that is handed on
        // to the sales detail.
        Activity info = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NetworkInfoActivity.class)
                .putExtra("networkId", 5003).putExtra("networkName", "天河专柜")
                .putExtra("startDate", "2025-06-01").putExtra("endDate", "2025-06-30"));
        // A filled-in company name shows that the details have loaded.
        AppDriver.waitFor(() -> ((TextView) info.findViewById(R.id.ani2_company_name_tv)).length() > 0);
        String text = AppDriver.screenText(info.getWindow().getDecorView());
        for (String value : new String[]{"华南分公司", "广东省-广州市-天河区", "天河路200号三楼", "13900000211", "商场改造撤柜", "2025-06-20"}) {
            // Wrapping each value in newlines makes it match a whole text line, not part of
            // another one.
            assertTrue(text, text.contains("\n" + value + "\n"));
        }
        info.findViewById(R.id.sales_detail).performClick();
        Intent sales = shadowOf(info).getNextStartedActivity();
        assertEquals(SalesDetailActivity.class.getName(), sales.getComponent().getClassName());
        // The outlet id is passed as the string areaId with level 4, together with the info
        // screen's start date.
        assertEquals("5003", sales.getStringExtra("areaId"));
        assertEquals(4, sales.getIntExtra("level", 0));
        assertEquals("2025-06-01", sales.getStringExtra("startDate"));
        Activity detail = AppDriver.open(sales); // the outlet's own sales: 2 units, ¥3998 in June
        TextView total = detail.findViewById(R.id.lsd_count_tv);
        // The total is shown with a thousands separator.
        AppDriver.waitFor(() -> total.getText().toString().equals("¥3,998"));
        assertEquals("¥3,998", total.getText().toString());

        // Outlet 5007 is opened without dates; for it the sales button only shows a toast.
        Activity other = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NetworkInfoActivity.class)
                .putExtra("networkId", 5007).putExtra("networkName", "天河经销门店"));
        AppDriver.waitFor(() -> ((TextView) other.findViewById(R.id.ani2_company_name_tv)).length() > 0);
        other.findViewById(R.id.sales_detail).performClick();
        assertEquals("没有权限查看该网点销量详情", AppDriver.lastToast());
        // No started activity means the sales detail was not opened.
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void noSalesByPeriodDrillAndSearch() throws Exception {
        screen = AppDriver.openRow(menu, "长期无销量网点提醒");
        waitRows("西南大区");
        assertEquals("华南大区 无销量网点:1\n西南大区 无销量网点:1\n", rows());
        screen.findViewById(R.id.times_slot_layout).performClick();
        // Reads the private popup by its field name, so renaming mTimePopupWindow breaks this test
        // with NoSuchFieldException.
        Field f = NetworkNosaleActivity.class.getDeclaredField("mTimePopupWindow");
        f.setAccessible(true);
        ((TextPopupWindow) f.get(screen)).getItemView(2).performClick(); // three months
        // With the three-month period, 西南大区 drops out of the list.
        AppDriver.waitFor(() -> rows().equals("华南大区 无销量网点:1\n"));
        assertEquals("华南大区 无销量网点:1\n", rows());
        // Four clicks on row 0 drill down from region to province, city and district, then to the
        // outlets.
        click(0);
        waitRows("广西壮族自治区");
        click(0);
        waitRows("南宁市");
        click(0);
        waitRows("青秀区");
        click(0);
        waitRows("青秀书城店");
        assertEquals("青秀书城店 陈华 广西壮族自治区南宁市青秀区 211天\n", rows());

        // Back goes up one level, to the district list.
        screen.onBackPressed();
        waitRows("青秀区");
        search("书城");
        waitRows("青秀书城店");
        click(0); // a found outlet opens, it is not drilled into as a region
        assertTrue(AppDriver.follow() instanceof NetworkInfoActivity);
        search("旗舰");
        // 旗舰 matches no outlet here, so the list empties.
        AppDriver.waitFor(() -> rows().isEmpty());
        assertEquals("", rows());

        // another page type after a search starts at its top, where Back leaves
        screen.findViewById(R.id.page_type_layout).performClick();
        // Same reflective access for the page-type popup; it depends on the field name
        // mPagePopupWindow.
        Field pages = NetworkNosaleActivity.class.getDeclaredField("mPagePopupWindow");
        pages.setAccessible(true);
        ((TextPopupWindow) pages.get(screen)).getItemView(1).performClick();
        AppDriver.waitFor(() -> !rows().isEmpty());
        // After switching page type there is no level to go back to, so a single Back finishes the
        // screen.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openedAndClosedOutletsInTheRangeWithTotals() {
        screen = AppDriver.openRow(menu, "新建网点销量趋势");
        // Only two dates are given, so no comparison extras are sent.
        pickDates(R.id.current_date_layout, "2025-06-01", "2025-06-30");
        waitRows("西南大区");
        assertEquals("华南大区 新建网点:1 至今销量:4\n西南大区 新建网点:1 至今销量:3\n", rows());
        // count_all_tv shows 2, one new outlet in each region.
        assertEquals("2", ((TextView) screen.findViewById(R.id.count_all_tv)).getText().toString());
        search("直播");
        waitRows("成都直播间");
        assertEquals("成都直播间 周洁 四川省成都市武侯区 2025-06-02 至今销量:3\n", rows());
        click(0);
        assertTrue(AppDriver.follow() instanceof NetworkInfoActivity);

        // screen is reassigned; the earlier screen is left open.
        screen = AppDriver.openRow(menu, "注销网点提醒");
        pickDates(R.id.current_date_layout, "2025-06-01", "2025-06-30");
        waitRows("华南大区");
        assertEquals("1", ((TextView) screen.findViewById(R.id.count_all_tv)).getText().toString());
        ((ListView) screen.findViewById(R.id.fc_list)).getAdapter().getView(0, null, screen.findViewById(R.id.fc_list))
                .findViewById(R.id.right_layout).performClick();
        // On this screen the right_layout inside row 0 is what drills down to the closed outlets.
        waitRows("天河专柜");
        assertTrue(rows(), rows().startsWith("天河专柜 华南分公司 广东省广州市天河区"));
    }

    @Test
    public void olderIncreaseScreensStartedDirectlyListTheRanking() {
        // Both older screens are started directly by intent, not through the menu.
        for (Class<?> cls : new Class<?>[]{NetworkIncreaseActivity.class, NetworkIncreaseActivityOld.class}) {
            Activity old = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), cls));
            // Reads the whole window's text, since these screens are not read through fc_list.
            AppDriver.waitFor(() -> AppDriver.screenText(old.getWindow().getDecorView()).contains("西南大区"));
            String text = AppDriver.screenText(old.getWindow().getDecorView());
            assertTrue(text, text.contains("华南大区") && text.contains("正常网点:4"));
        }
    }
}
