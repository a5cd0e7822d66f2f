package com.lorritix.happylife.happymall;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lorritix.happylife.AppTestBase;
import com.lorritix.happylife.MainTabActivity;
import com.lorritix.happylife.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;

/** Helpers of the mall and favourites tests: the app's ways into the mall, toasts, dialogs and list rows. */
public abstract class MallTestBase extends AppTestBase {

    /** The launcher, then the service home's mall tile, as a user would; waits for the mall home. */
    protected static HappyMall openMall() {
        MainTabActivity main = launch();
        main.findViewById(R.id.rl_makeup).performClick();
        final HappyMall mall = next(main);
        waitFor(() -> texts(mall).contains("本地超市"));
        return mall;
    }

    /** The launcher, the personal tab, then one of its entries (which need a logged-in user). */
    protected static <T extends Activity> T openPersonal(int entry) {
        MainTabActivity main = launch();
        main.findViewById(R.id.tab_personal).performClick();
        waitFor(() -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        main.findViewById(entry).performClick();
        return next(main);
    }

    /** Taps the "是"/positive button of the dialog shown last. */
    protected static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_bt_sure).performClick();
    }

    /** Every text under a view, shown or not. */
    protected static List<String> allTexts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The rows of a list or grid as its adapter makes them (headers and footers left out). */
    protected static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<View>();
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The row of a list or grid whose texts hold the text. */
    protected static View row(AdapterView<?> list, String text) {
        for (View v : rows(list)) {
            if (allTexts(v).contains(text)) return v;
        }
        fail("no row showing " + text);
        return null;
    }

    /** The text of one view (by id) of each row, in order. */
    protected static List<String> column(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<String>();
        for (View v : rows(list)) out.add(((TextView) v.findViewById(id)).getText().toString());
        return out;
    }
}
