/*
 * Drives the model-picker screens under Robolectric as their callers would, then reads the result
 * each picker hands back. A test logs in as admin and opens a picker with the extras its caller
 * sends. It taps rows by their text, presses the picker's confirm button and reads the result
 * intent. The helpers chain together: open builds the intent and waits for the list to fill, tap
 * and listText read rows through the adapter, and confirm clicks and then calls result. result
 * asserts that the picker finished with RESULT_OK before any extra is read.
 */
package com.dortevio.cd.noahstat.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModelPickersTest {

    /**
     * The activity returned by the login in logIn; open uses it as the Intent's context, so each
     * test needs logIn to have run first.
     */
    private Activity main;

    @Before
    public void logIn() {
        // JUnit runs this before each test, so every test starts from a new login.
        main = AppDriver.login("admin", "123456");
    }

    /** Opens a picker as its callers do and waits until its list is loaded. */
    private Activity open(Class<?> picker, int listId, String... extras) {
        Intent intent = new Intent(main, picker);
        // The extras come as key/value pairs, read two at a time, so an odd count would index past
        // the end and throw.
        for (int i = 0; i < extras.length; i += 2) {
            // pagaType is put as an int, parsed from its string, while every other extra stays a
            // String; for example "pagaType", "2" puts the int 2.
            if (extras[i].equals("pagaType")) intent.putExtra("pagaType", Integer.parseInt(extras[i + 1]));
            else intent.putExtra(extras[i], extras[i + 1]);
        }
        Activity a = AppDriver.open(intent);
        ListView list = a.findViewById(listId);
        // The assertion fails the test if the adapter never gets a row, so later taps and text
        // checks never run against an empty list.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() > 0));
        return a;
    }

    /** Taps the row of the list whose text has the line given. */
    private static void tap(Activity a, int listId, String text) {
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Putting a newline before the row's text and around the target makes this a
            // whole-line match, so "U3" would not match a row whose line is "U36".
            if (("\n" + AppDriver.screenText(row)).contains("\n" + text + "\n")) {
                // The row's index serves as both its position and its id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reached only when no row has the text, so a wrong label fails loudly rather than tapping
        // nothing.
        throw new AssertionError("no row " + text);
    }

    private static String listText(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        // Row texts are joined with their newlines kept, which is why the expected strings read
        // "header\nletter\nmodel\n…".
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(AppDriver.screenText(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }

    /** Taps the picker's confirm button and returns the extra its caller reads. */
    private static String confirm(Activity a, int okId, String key) {
        a.findViewById(okId).performClick();
        // result asserts the activity is finishing first, so a picker that refuses to close fails
        // the test instead of yielding a null extra.
        return result(a).getStringExtra(key);
    }

    private static Intent result(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void tabPickerReturnsTappedModelsAndCategoriesWithNames() {
        Activity a = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "101");
        tap(a, R.id.ams_model_list, "U39");
        tap(a, R.id.ams_model_list, "X10");
        tap(a, R.id.ams_model_list, "词典笔");
        a.findViewById(R.id.ok_btn).performClick();
        Intent r = result(a);
        // The ids and names line up by position: the kept 101 (U36) comes first, then U39 and X10,
        // then the three models of 词典笔 (201–203 as P3, P5, P7).
        assertEquals("101,102,111,201,202,203", r.getStringExtra("selectedModels"));
        assertEquals("U36,U39,X10,P3,P5,P7", r.getStringExtra("selectedModelNames"));
        // The default of true means this passes only if the picker actually wrote isAll as false.
        assertFalse(r.getBooleanExtra("isAll", true));

        a = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "101");
        // The expected 111,112 holds no 101, so after this button only the tapped category's
        // models come back.
        a.findViewById(R.id.title_right_btn).performClick();
        tap(a, R.id.ams_model_list, "学生平板");
        assertEquals("111,112", confirm(a, R.id.ok_btn, "selectedModels"));
    }

    @Test
    public void tabPickerQuickPicksAGroupAndRefusesAnEmptySelection() {
        Activity a = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "");
        // With an empty selectedModels extra, this top-right text button starts out selected.
        assertTrue(a.findViewById(R.id.btb_top_right_text_btn).isSelected());
        a.findViewById(R.id.quick_select_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first child holds one view per quick-pick row, in the order of the text
        // checked below.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("主推机型\n新品机型\n全部\n", AppDriver.screenText(rows));
        // Index 1 is 新品机型, the second of the three rows.
        rows.getChildAt(1).performClick();
        assertEquals("103,104,112,202,203", confirm(a, R.id.ok_btn, "selectedModels"));

        Activity b = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "101");
        // U36 is the only kept choice, so tapping it clears the selection, and OK is refused with
        // a toast.
        tap(b, R.id.ams_model_list, "U36");
        b.findViewById(R.id.ok_btn).performClick();
        assertEquals("请选择机型或品类", AppDriver.lastToast());
        assertFalse(b.isFinishing());
    }

    @Test
    public void pagaTypeLimitsTheListToItsFlag() {
        Activity a = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "301", "pagaType", "2");
        // With pagaType 2, only the 智慧教育 header and its two models are listed.
        assertEquals("智慧教育\nZ\n电子书包E1\nZ\n电子书包E3\n", listText(a, R.id.ams_model_list));
        // a kept choice that this list lacks goes back with an empty name
        a = open(ModelSelectTabActivity.class, R.id.ams_model_list, "selectedModels", "301", "pagaType", "1");
        tap(a, R.id.ams_model_list, "U36");
        a.findViewById(R.id.ok_btn).performClick();
        // The kept id comes first, then the tapped one.
        assertEquals("301,101", result(a).getStringExtra("selectedModels"));
        assertEquals(",U36", result(a).getStringExtra("selectedModelNames"));
        a = open(ModelSelectOldTabActivity.class, R.id.ams_model_list, "selectedModels", "101", "pagaType", "1");
        // The older tab picker with pagaType 1 leaves out S1.
        assertFalse(listText(a, R.id.ams_model_list).contains("S1"));
        tap(a, R.id.ams_model_list, "X20");
        assertEquals("U36,X20", confirm(a, R.id.ok_btn, "selectedModelNames"));
    }

    @Test
    public void singlePickersReturnTheTappedModel() {
        Activity a = open(ModelSingleSelectActivity.class, R.id.amss_model_list, "selectedModel", "101");
        tap(a, R.id.amss_model_list, "P5");
        // The single picker confirms with the top-right button and returns one id; P5 gives 202.
        assertEquals("202", confirm(a, R.id.btb_top_right_btn, "selectedModel"));

        a = open(ModelStockSingleSelectActivity.class, R.id.amss_model_list);
        // Opened with no extras, the stock picker still lists the 优学派 group first.
        assertTrue(listText(a, R.id.amss_model_list).startsWith("优学派\nY\nU36\n"));
        tap(a, R.id.amss_model_list, "X10");
        a.findViewById(R.id.btb_top_right_btn).performClick();
        String id = result(a).getStringExtra("selectedModel");
        // The id itself is not pinned down; it must map to X10 in the id map, and X10 must map
        // back to it in the name map.
        assertEquals("X10", com.dortevio.cd.noahstat.client.engine.Statics.sModelIdMap.get(id).name);
        assertEquals(id, com.dortevio.cd.noahstat.client.engine.Statics.sModelNameMap.get("X10").id);

        a = open(ModelSingleSelectActivity.class, R.id.amss_model_list);
        // With no preselection and no tap, confirming closes the picker without setting a result
        // intent.
        a.findViewById(R.id.btb_top_right_btn).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void youXuePickerListsOnlyItsCategory() {
        Activity a = open(ModelYouXueSelectActivity.class, R.id.ams_model_list, "selectedModels", "102");
        // Only 优学派 models appear, each shown under the letter Y.
        assertEquals("优学派\nY\nU36\nY\nU39\nY\nU50\nY\nS1\n", listText(a, R.id.ams_model_list));
        tap(a, R.id.ams_model_list, "U50");
        assertEquals("102,103", confirm(a, R.id.btb_top_right_btn, "selectedModels"));
    }
}
