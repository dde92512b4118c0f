/*
 * Robolectric tests for the 实销数据 sales screen: region totals, drilling down, sorting, channel and
 * model filters, and the subordinate hierarchy. openSales logs in, waits for the first list, picks
 * March 2024 and waits for its total. pick, expect and the row readers are shared static helpers.
 * list() finds the visible ListView through the activity's mAreaStack and mLowerStack fragment
 * stacks, so rows, tapRow and the tests all read whichever level is showing.
 */
package com.dortevio.cd.noahstat.client.activity.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest {

    /** Logs in as admin and opens 实销数据 for March 2024 (picked in the calendar, handed back as its result). */
    static SalesActivity openSales() {
        // The cast requires the 实销数据 row to open a SalesActivity.
        SalesActivity sales = (SalesActivity) AppDriver.openRow(AppDriver.login("admin", "123456"), "实销数据");
        // mAreaStack stays null until the first fragment is pushed; returning "" then lets expect
        // keep polling instead of failing with a NullPointerException.
        expect("全部地区 ¥0 ;广东省 ¥0 ;湖南省 ¥0 ;广西壮族自治区 ¥0 ;四川省 ¥0 ;", () -> sales.mAreaStack == null ? "" : rows(sales)); // today: no sales
        sales.findViewById(R.id.current_date_layout).performClick();
        pick(sales, new Intent().putExtra("startDate", "2024-03-01").putExtra("endDate", "2024-03-31"));
        // This waits for the March 2024 total; picking a range alone does not mean the data has
        // loaded.
        expect("¥12,500", () -> total(sales));
        return sales;
    }

    /** Hands a result back to the picker the screen started last, in the order Android does (restart, then result). */
    static void pick(Activity screen, Intent result) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The restart comes before the result, in the order a returning activity goes through.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(screen);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Waits until the screen shows what is expected (about ten seconds at most), then compares. */
    static void expect(String expected, java.util.function.Supplier<String> actual) {
        AppDriver.waitFor(() -> expected.equals(actual.get()));
        // Compares once more after waiting, so a timeout reports the expected and actual text.
        assertEquals(expected, actual.get());
    }

    static String total(Activity a) {
        return ((TextView) a.findViewById(R.id.lsd_count_tv)).getText().toString();
    }

    static ListView list(SalesActivity sales) {
        // The area list is read when no lower fragment exists or the top one is hidden; the
        // short-circuit keeps peek from running on an empty stack.
        boolean area = sales.mLowerStack.isEmpty() || sales.mLowerStack.peek().isHidden();
        return (area ? sales.mAreaStack.peek() : sales.mLowerStack.peek()).getView()
                .findViewById(area ? R.id.fa_area_data_lv : R.id.fl_lower_data_lv);
    }

    static String rows(SalesActivity sales) {
        return rows(list(sales));
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row's 详情 label is dropped and its lines are joined by spaces, with ';' after
            // every row, which gives the format of the expected strings.
            sb.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)).replace("详情\n", "").replace('\n', ' ')).append(';');
        }
        return sb.toString();
    }

    static void tapRow(SalesActivity sales, int i) {
        ListView list = list(sales);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // Waits until list() returns a different ListView, meaning a new level was pushed. A tap
        // that does not drill down only returns when waitFor gives up.
        AppDriver.waitFor(() -> list(sales) != list);
    }

    static void arcItem(Activity a, int i) {
        // Entries are picked by child index of at_menu, so the tests depend on its order.
        ViewGroup menu = a.findViewById(R.id.at_menu);
        menu.getChildAt(i).performClick();
    }

    @Test
    public void regionTotalsDrillDownFiltersAndSort() {
        SalesActivity sales = openSales();
        expect("全部地区 ¥12500 ;广东省 ¥9500 ;湖南省 ¥3000 ;广西壮族自治区 ¥0 ;四川省 ¥0 ;", () -> rows(sales));

        tapRow(sales, 1);
        assertEquals("广东省", ((TextView) sales.findViewById(R.id.lsd_name_tv)).getText().toString());
        expect("广州市 ¥9500 ;深圳市 ¥0 ;", () -> rows(sales));
        sales.onBackPressed();
        expect("全部地区 ¥12500 ;广东省 ¥9500 ;湖南省 ¥3000 ;广西壮族自治区 ¥0 ;四川省 ¥0 ;", () -> rows(sales));

        arcItem(sales, 6); // sort: ascending, the all-areas row stays on top
        // Ascending by amount, with the two ¥0 provinces first.
        expect("全部地区 ¥12500 ;广西壮族自治区 ¥0 ;四川省 ¥0 ;湖南省 ¥3000 ;广东省 ¥9500 ;", () -> rows(sales));

        arcItem(sales, 0); // 全部实销: every channel
        // All channels give ¥24,000, against ¥12,500 before.
        expect("¥24,000", () -> total(sales));
        // switch_count changes the total from an amount to units, 8 here.
        sales.findViewById(R.id.switch_count).performClick();
        expect("8", () -> total(sales));
        arcItem(sales, 4); // 门店零售 (channel 6)
        expect("1", () -> total(sales));

        arcItem(sales, 0);
        expect("8", () -> total(sales));
        sales.findViewById(R.id.asc_models_btn).performClick();
        // Choosing models 201 and 202 leaves 3 units, and all_tv stays selected.
        pick(sales, new Intent().putExtra("selectedModels", "201,202"));
        expect("3", () -> total(sales));
        assertTrue(sales.findViewById(R.id.all_tv).isSelected());
    }

    @Test
    public void subordinatesDrillDownToShopAssistantsAndOpenTheDetail() {
        SalesActivity sales = openSales();
        sales.findViewById(R.id.sa_according_btn).performClick();
        // The popup is taken from the application's latest popup window; psa_lower switches the
        // list to subordinates.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.psa_lower).performClick();
        expect("赵刚 ¥9500 ;钱伟 ¥3000 ;", () -> rows(sales));
        tapRow(sales, 0);
        // Each tap on row 0 goes down one level of subordinates, ending at the shop assistants.
        expect("李明 ¥9500 ;孙丽 ¥0 ;", () -> rows(sales));
        tapRow(sales, 0);
        expect("周洁 ¥6000 ;吴迪 ¥3500 ;", () -> rows(sales));

        ListView list = list(sales);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // A shop assistant has no subordinates, so the row tap shows this toast instead of
        // drilling down.
        assertEquals("导购员没有下级", AppDriver.lastToast());
        // Tapping the count area of row 1 opens the sales detail for user 3002 with role 4.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ils_sale_count_ly).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SalesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra("userId"));
        assertEquals(4, detail.getIntExtra("roleId", 0));
    }
}
