/*
 * Walks from the main menu into 产销存, picks one product in the single-choice picker, and checks the
 * monthly production, sales and stock rows and the material dialogs behind them. pickProduct hands
 * the picker's result back to the module by hand, then waits until the list has loaded, whether or
 * not it has rows.
 */
package com.dortevio.cd.noahstat.client.activity.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;
import com.dortevio.cd.noahstat.client.activity.ModelStockSingleSelectActivity;
import com.dortevio.cd.noahstat.client.entity.Model;
import com.dortevio.cd.noahstat.client.ui.PCBDialog;
import com.dortevio.cd.noahstat.client.ui.StockOutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoicingActivityTest {

    /** From the main menu to 产销存, then the product named picked in the product picker; returns the list. */
    static ListView pickProduct(String name) {
        Activity inv = AppDriver.openRow(AppDriver.login("admin", "123456"), "产销存");
        inv.findViewById(R.id.btb_top_right_btn).performClick();
        Activity picker = AppDriver.follow();
        assertTrue(picker instanceof ModelStockSingleSelectActivity);
        ListView models = picker.findViewById(R.id.amss_model_list);
        assertTrue(AppDriver.waitFor(() -> models.getAdapter().getCount() > 0));
        // Every model with the given name is clicked, since the loop does not stop at the first
        // match.
        for (int i = 0; i < models.getAdapter().getCount(); i++) {
            Object item = models.getAdapter().getItem(i);
            if (item instanceof Model && ((Model) item).name.equals(name)) {
                models.performItemClick(models.getAdapter().getView(i, null, models), i, i);
            }
        }
        picker.findViewById(R.id.btb_top_right_btn).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is passed back by hand, since Robolectric does not deliver it.
        shadowOf(inv).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ListView list = inv.findViewById(R.id.ai_list_lv);
        TextView empty = inv.findViewById(R.id.ai_empty_view);
        // The empty view shows the picking prompt until a product is chosen, so any other text
        // means the load has finished.
        assertTrue(AppDriver.waitFor(() -> empty.getText().length() > 0 && !"请选择产品".contentEquals(empty.getText())));
        return list;
    }

    static String row(ListView list, int i) {
        // Joins a row's text lines with spaces so the assertions read as one line.
        return AppDriver.screenText(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim();
    }

    @Test
    public void productFiguresAndTheirDetailDialogs() {
        ListView list = pickProduct("U36");
        assertEquals(2, list.getAdapter().getCount());
        // Rows run newest month first, and the stock carries on from the month before: 180 + 400 -
        // 450 = 130.
        assertEquals("2025-06-30 生产：400 销售：450 库存：130", row(list, 0));
        assertEquals("2025-05-31 生产：500 销售：320 库存：180", row(list, 1));

        // The stock figure opens the PCB preparation dialog, and its OK button closes it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.stock_tv).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PCBDialog));
        Dialog pcb = ShadowDialog.getLatestDialog();
        assertEquals("备料\nPCB：60\nPCBA：40\n确定\n", AppDriver.screenText(pcb.getWindow().getDecorView()));
        pcb.findViewById(R.id.ok_btn).performClick();
        assertFalse(pcb.isShowing());

        // The sales figure opens the outbound dialog, whose title image starts a help page for
        // this module.
        list.getAdapter().getView(1, null, list).findViewById(R.id.sale_tv).performClick();
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StockOutDialog));
        Dialog out = ShadowDialog.getLatestDialog();
        assertEquals("出库\nPCB：30\nPCBA：20\n整机：300\n确定\n", AppDriver.screenText(out.getWindow().getDecorView()));
        out.findViewById(R.id.title_img).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("product_sale_stock", help.getStringExtra("pageType"));
    }

    @Test
    public void productWithoutRecordsShowsNoData() {
        ListView list = pickProduct("U39");
        assertEquals(0, list.getAdapter().getCount());
        // A product with no records gets the no-data text in place of the picking prompt.
        assertEquals("无数据", ((TextView) list.getEmptyView()).getText().toString());
    }
}
