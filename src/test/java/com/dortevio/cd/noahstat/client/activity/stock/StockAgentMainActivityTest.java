/*
 * Tests the agent theoretical stock module. The first test covers the agent list with its summary
 * row, sorting, searching and model filtering. The second covers one agent's detail, with its
 * stock figures, model distribution and year-on-year view. Movement records added to the stub
 * backend feed the detail test.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StockAgentMainActivityTest {

    /** The first line (name) of each row of a list, joined by commas. */
    static String names(ListView list) {
        // Each name ends with a comma, so an empty list yields "" and the checks compare whole
        // sequences.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)).split("\n")[0]).append(',');
        }
        return sb.toString();
    }

    /** Taps the item of the popup window shown last whose text is given. */
    static void pick(String text) {
        // The items are the children of the first child of the last popup's content view.
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Matches the whole trimmed text, so an item is found only by its exact label. A
            // missing label fails the test.
            if (AppDriver.screenText(items.getChildAt(i)).trim().equals(text)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    static Activity openStock() {
        Activity stock = AppDriver.openRow(AppDriver.login("admin", "123456"), "代理商理论库存");
        ListView list = stock.findViewById(R.id.am_main_lv);
        // Waits until the list has rows, since it loads asynchronously.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0));
        return stock;
    }

    @Test
    public void agentsWithTheirStockSortedAndSearched() {
        Activity stock = openStock();
        ListView list = stock.findViewById(R.id.am_main_lv);
        // 代理商 (type 1): the summary row pinned first, then the agents by sale days, most first
        assertEquals("全部,华东代理,华南代理,", names(list));
        String sum = AppDriver.screenText(list.getAdapter().getView(0, null, list));
        // The summary's deviation is activated stock less sales stock: 90 - 125 = -35.
        assertTrue(sum, sum.contains("库存(激活)：90") && sum.contains("库存(实销)：125") && sum.contains("偏差：-35"));

        stock.findViewById(R.id.adc_select_sort_type_layout).performClick();
        pick("偏差");
        // Sorting by deviation swaps the two agents while the summary row stays first.
        assertEquals("全部,华南代理,华东代理,", names(list));
        ViewGroup arc = stock.findViewById(R.id.at_menu);
        arc.getChildAt(0).performClick(); // reverses the order
        assertEquals("全部,华东代理,华南代理,", names(list));

        arc.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, stock.findViewById(R.id.search_layout).getVisibility());
        ((EditText) stock.findViewById(R.id.fc_search_et)).setText("华南");
        assertEquals("华南代理,", names(list));
        ((EditText) stock.findViewById(R.id.fc_search_et)).setText("西北");
        // With no match the list empties and a toast says nothing was found.
        assertEquals("没有找到", AppDriver.lastToast());
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) stock.findViewById(R.id.fc_search_et)).setText("代理");
        arc.getChildAt(0).performClick(); // found rows without the summary row sort too
        assertEquals("华南代理,华东代理,", names(list));

        // model pick: without U36 (101) the agents keep only their other products
        stock.findViewById(R.id.btb_top_right_btn).performClick();
        Activity picker = AppDriver.follow();
        ListView models = picker.findViewById(R.id.ams_model_list);
        assertTrue(AppDriver.waitFor(() -> models.getAdapter().getCount() > 0));
        for (int i = 0; i < models.getAdapter().getCount(); i++) {
            if (models.getAdapter().getItem(i) instanceof Model && ((Model) models.getAdapter().getItem(i)).name.equals("U36")) {
                // Clicking toggles U36, leaving it out of the confirmed choice.
                models.performItemClick(models.getAdapter().getView(i, null, models), i, i);
            }
        }
        picker.findViewById(R.id.ok_btn).performClick();
        // The picker's result is fed back by hand, since Robolectric does not deliver it.
        shadowOf(stock).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Three rows remain, and the summary's activated stock falls to 50 once U36 is left out.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 3));
        assertTrue(AppDriver.screenText(list.getAdapter().getView(0, null, list)).contains("库存(激活)：50"));
    }

    /**
     * Builds one stock movement for agent c9, whose type_id is 3. kind names the quantity field,
     * such as ship, act or sale.
     */
    static JsonObject move(LocalDate date, String product, String kind, int n) {
        JsonObject m = new JsonObject();
        m.addProperty("date", date.toString());
        m.addProperty("company_id", "c9");
        m.addProperty("company_name", "客服一站");
        m.addProperty("type_id", "3");
        m.addProperty("product_id", product);
        m.addProperty(kind, n);
        return m;
    }

    @Test
    public void agentDetailTrendDistributionAndYoy() {
        // movements in the detail's window (the last 31 days up to yesterday) of a 客服站 agent
        LocalDate y = LocalDate.now().minusDays(1);
        JsonArray moves = AppDriver.backend().records("stock_moves");
        // The records are added only when c9 is absent from the serialized array, so running again
        // against the same backend does not count them twice.
        if (moves.toString().indexOf("c9") < 0) {
            moves.add(move(y.minusDays(10), "101", "ship", 40));
            moves.add(move(y.minusDays(2), "101", "act", 15));
            moves.add(move(y.minusDays(2), "102", "ship", 20));
            moves.add(move(y.minusDays(2), "101", "sale", 10));
        }
        Activity stock = openStock();
        stock.findViewById(R.id.adc_select_mode_layout).performClick();
        // The 客服站 mode lists only the summary row and the c9 agent.
        pick("客服站");
        ListView list = stock.findViewById(R.id.am_main_lv);
        assertTrue(AppDriver.waitFor(() -> names(list).equals("全部,客服一站,")));
        View row = list.getAdapter().getView(1, null, list);
        // Tapping the agent's name opens its detail screen.
        row.findViewById(R.id.name_layout).performClick();
        Activity detail = AppDriver.follow();
        assertTrue(detail instanceof StockAgentDetailActivity);

        TextView prompt1 = detail.findViewById(R.id.prompt1), prompt2 = detail.findViewById(R.id.prompt2);
        assertTrue(AppDriver.waitFor(() -> prompt2.getText().length() > 0));
        // The four movements match both figures: 40 + 20 shipped less 15 activated gives 45, and
        // 60 shipped less 10 sold gives 50.
        assertEquals("库存(激活):45", prompt1.getText().toString());
        assertEquals("库存(实销):50", prompt2.getText().toString());

        detail.findViewById(R.id.adc_select_display_layout).performClick();
        pick("机型分布");
        ListView products = detail.findViewById(R.id.product_list);
        // The two products moved give two rows.
        assertTrue(AppDriver.waitFor(() -> products.getAdapter().getCount() == 2));
        assertEquals("U36,U39,", names(products));
        // The U36 row holds 40 shipped less 15 activated, which is 25.
        assertTrue(AppDriver.screenText(products.getAdapter().getView(0, null, products)).contains("25"));

        detail.findViewById(R.id.adc_select_display_layout).performClick();
        pick("同比增长");
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(detail.getWindow().getDecorView()).contains("对比值")));
        // Switching to year-on-year leaves the activated stock figure as it was.
        assertEquals("库存(激活):45", prompt1.getText().toString());
    }
}
