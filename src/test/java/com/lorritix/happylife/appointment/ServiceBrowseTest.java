/*
 * Checks the service home's category screens. Each must list only its own items on sale, and its
 * providers tab must follow the four sort headers, open a shop and filter by district. The last
 * test keeps two category screens alive at once to see that each provider list still shows its own
 * shops after scrolling.
 */
package com.lorritix.happylife.appointment;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorritix.happylife.R;
import com.lorritix.happylife.happymall.ShopDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookable items and the providers of a service category. */
public class ServiceBrowseTest extends ServiceTestBase {

    @Test
    public void itemsOfTheCategoryTappedOnTheServiceHome() {
        final AppointmentMain main = openCategory(0);
        // The item list refreshes after a delay, so the looper clock is moved on before polling.
        later(1600);
        waitFor(() -> texts(main).contains("日常保洁2小时"));
        List<String> shown = texts(main);
        assertTrue(shown.contains("深度保洁4小时"));
        assertTrue(shown.contains("油烟机清洗"));
        assertTrue(shown.contains("￥80.00"));
        assertFalse(shown.contains("擦玻璃"));   // taken off sale
        assertFalse(shown.contains("空调清洗")); // another category

        // 健康护理 gives that category's items
        final AppointmentMain care = openCategory(3);
        later(1600);
        waitFor(() -> texts(care).contains("上门推拿"));
        assertFalse(texts(care).contains("日常保洁2小时"));
    }

    @Test
    public void providersFollowTheSortHeadersAndOpenTheirShop() {
        final AppointmentMain main = openCategory(0);
        // button_server_man switches to the providers list; each sort header click reorders it,
        // and before() checks the order in the flattened texts.
        main.findViewById(R.id.button_server_man).performClick();
        later(1600);
        // 距离▽: the farther shop first
        waitFor(() -> before(main, "快修家电", "洁家保洁"));
        assertTrue(texts(main).stream().anyMatch(t -> t.matches("\\d+\\.\\dkm")));

        // Tapping the distance header again reverses the order, and the arrow turns to △.
        main.findViewById(R.id.select_default).performClick();
        waitFor(() -> before(main, "洁家保洁", "快修家电"));
        assertTrue(texts(main).contains("距离△"));

        // 销量: 50 against 47 sold
        main.findViewById(R.id.select_xiaoliang).performClick();
        waitFor(() -> before(main, "快修家电", "洁家保洁"));
        // A second tap on the same header turns the sales order around.
        main.findViewById(R.id.select_xiaoliang).performClick();
        waitFor(() -> before(main, "洁家保洁", "快修家电"));
        assertTrue(texts(main).contains("销量：47"));

        // 评分: the mean of the comments, one star a point
        main.findViewById(R.id.select_comment).performClick();
        waitFor(() -> before(main, "快修家电", "洁家保洁"));
        assertTrue(texts(main).contains("★★★★★"));
        assertTrue(texts(main).contains("★★★"));

        row((ViewGroup) main.findViewById(R.id.server_list), "洁家保洁").performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
        // The shop row passes its id as an int extra; the default -1 makes a missing extra fail
        // the check.
        assertEquals(3, shop.getIntExtra("id", -1));

        // 地区: 金湾区 keeps its one provider
        district(main.findViewById(R.id.select_sele), 3);
        waitFor(() -> !texts(main).contains("洁家保洁"));
        assertTrue(texts(main).contains("快修家电"));
    }

    @Test
    @Config(qualifiers = "h400dp") // a row or so shows; the rest is scrolled to
    public void twoProviderListsEachKeepTheirOwnShops() {
        // This class's h400dp overrides the h2000dp of ServiceTestBase, so rows past the first are
        // only built while scrolling.
        final AppointmentMain cleaning = openCategory(0);
        cleaning.findViewById(R.id.button_server_man).performClick();
        later(1600);
        final ListView list = (ListView) cleaning.findViewById(R.id.server_list);
        waitFor(() -> list.getAdapter() != null);
        final AppointmentMain care = openCategory(3);
        care.findViewById(R.id.button_server_man).performClick();
        later(1600);
        waitFor(() -> texts(care).contains("安康护理"));

        // The rows built by this scroll come after the care screen has loaded, and they must still
        // show cleaning providers.
        list.scrollListBy(1000); // back on the first list
        later(100);
        assertTrue(texts(cleaning).contains("洁家保洁"));
    }

    private static boolean before(AppointmentMain main, String first, String second) {
        List<String> shown = texts(main);
        // Both texts must be shown and the first occurrence of `first` must come before that of
        // `second`; a missing text makes it false, so waitFor keeps polling.
        return shown.contains(first) && shown.contains(second) && shown.indexOf(first) < shown.indexOf(second);
    }
}
