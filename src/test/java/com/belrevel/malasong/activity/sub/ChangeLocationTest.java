/*
 * Exercises the change-location screen against the stub server, with a Geocoder shadow that places
 * every fix in one city. A keyword search fills the autocomplete with "city  name" rows. Picking
 * one and pressing change finishes with RESULT_OK, returns a HistoryLocationModel under "HLM" and
 * stores it in the local history table, which later opens list. `open()` and `returned()` share
 * the `activity` field. `open(true)` seeds a last known GPS fix and waits until the
 * current-location row holds a tag, so searches start from a located city.
 */
package com.belrevel.malasong.activity.sub;

import static com.belrevel.malasong.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.widget.*;

import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.model.HistoryLocationModel;
import com.belrevel.malasong.utils.NetUtil;
import com.amap.api.services.core.PoiItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChangeLocationTest.ChengduGeocoder.class)
public class ChangeLocationTest {

    /** Every fix lies in 成都市. */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        /**
         * Ignores the coordinates and `max` and always answers one address. Geocoding results are
         * therefore fixed whatever fix a test feeds in.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.SIMPLIFIED_CHINESE);
            a.setAdminArea("四川省");
            a.setLocality("成都市");
            a.setAddressLine(0, "四川省成都市锦江区人民南路一段");
            return Collections.singletonList(a);
        }
    }

    private ChangeLocationActivity activity;

    @Before
    public void setUp() {
        // Each test starts the stub server, which answers the place searches these tests wait on.
        AppTestSupport.startServer();
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private void open(boolean located) throws Exception {
        if (located) {
            // Seeds only the last known GPS fix; a fix that arrives later is simulated separately
            // in the last test.
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, ShopListTest.fix(30.6578, 104.0658));
        }
        activity = Robolectric.buildActivity(ChangeLocationActivity.class).setup().get();
        if (located) {
            // The current-location row gets its tag once the fix has been geocoded. Waiting for it
            // keeps searches from running before the city is known.
            assertTrue(waitUntil(() -> activity.findViewById(R.id.rl_current_location).getTag() != null));
        }
    }

    /**
     * Checks the screen finished with RESULT_OK and answers the model it put in its result intent
     * under "HLM".
     */
    private HistoryLocationModel returned() {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (HistoryLocationModel) shadowOf(activity).getResultIntent().getSerializableExtra("HLM");
    }

    @Test
    public void keywordListsPlacesOfTheLocatedCity_pickedOneIsStoredAndReturned() throws Exception {
        open(true);
        final AutoCompleteTextView where = (AutoCompleteTextView) activity.findViewById(R.id.actv_location);
        where.setText("广场");
        // The adapter stays null until the first search answer arrives, so the count can only be
        // read after this wait.
        assertTrue(waitUntil(() -> where.getAdapter() != null));
        assertEquals(1, where.getAdapter().getCount());
        assertEquals("成都市  天府广场", where.getAdapter().getItem(0));
        ShopListTest.pick(where, 0);
        // the picked row's "city  name" text, edited, still finds the place
        assertEquals("成都市  天府广场", where.getText().toString());
        where.setText("成都市  天府广");
        ShopListTest.pick(where, 0);
        activity.findViewById(R.id.btn_change).performClick();

        HistoryLocationModel hlm = returned();
        assertEquals("天府广场", hlm.getAddress1());
        // The returned coordinates are the place's own (30.65741, 104.06597), not the seeded
        // device fix (30.6578, 104.0658), so they come from the picked place.
        assertEquals("30.65741", hlm.getLat());
        assertEquals("104.06597", hlm.getLng());
        List<HistoryLocationModel> kept = NetUtil.getHelper(activity).getDao(HistoryLocationModel.class).queryForAll();
        assertEquals(1, kept.size());
        // The stored history address joins the province from the geocoder and the place name with
        // a newline.
        assertEquals("四川省\n天府广场", kept.get(0).getAddress());
    }

    @Test
    public void aTappedRowIsItsOwnPlaceInADropdownFilteredByTheTextOrLeftByASearchThatFoundNone() throws Exception {
        open(true);
        final AutoCompleteTextView where = (AutoCompleteTextView) activity.findViewById(R.id.actv_location);
        where.setText("锦江区");
        // The district name gives four places; the filter below narrows the same adapter without a
        // new server search.
        assertTrue(waitUntil(() -> where.getAdapter() != null && where.getAdapter().getCount() == 4));
        ((ArrayAdapter<?>) where.getAdapter()).getFilter().filter("九眼");
        assertTrue(waitUntil(() -> where.getAdapter().getCount() == 1));
        ShopListTest.pick(where, 0);
        // The picked row's PoiItem is kept in the field's tag, and its title names the chosen
        // place.
        assertEquals("九眼桥", ((PoiItem) where.getTag()).getTitle());

        where.setText("锦江区");
        assertTrue(waitUntil(() -> where.getAdapter().getCount() == 4));
        where.setText("成都市");
        // Per the test name, a search for the city name finds nothing, so the dropdown keeps the
        // four district rows and row 1 of them is picked.
        ShopListTest.pick(where, 1);
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals("春熙路", returned().getAddress1());
    }

    @Test
    public void historyShowsEarlierPicksOnOneLineAndTappingOneReturnsIt() throws Exception {
        HistoryLocationModel earlier = new HistoryLocationModel();
        earlier.setAddress("四川省\n春熙路");
        earlier.setAddress1("春熙路");
        // Seeds one history row before the screen opens, so the history list is filled from the
        // table on start.
        NetUtil.getHelper(RuntimeEnvironment.getApplication()).getDao(HistoryLocationModel.class).create(earlier);
        open(false);

        ListView history = (ListView) activity.findViewById(R.id.lv_history_address);
        assertEquals(1, history.getAdapter().getCount());
        TextView row = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_history_location);
        // The row shows the stored address with its newline turned into a space.
        assertEquals("四川省 春熙路", row.getText().toString());
        // A null view is enough, since only the position selects the history entry.
        history.performItemClick(null, 0, 0);
        assertEquals("春熙路", returned().getAddress1());
    }

    @Test
    public void currentPlaceNeedsAFix_changeNeedsAPick() throws Exception {
        open(false);
        activity.findViewById(R.id.rl_current_location).performClick();
        assertEquals("未获取位置信息", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals("请设定地址", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Delivers a fix to the running screen's listener, unlike the last known fix `open(true)`
        // seeds before start.
        shadowOf(locationManager()).simulateLocation(ShopListTest.fix(30.6578, 104.0658));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.rl_current_location).getTag() != null));
        activity.findViewById(R.id.rl_current_location).performClick();
        HistoryLocationModel here = returned();
        // A current-location pick returns the geocoder's address line and the fix's own latitude
        // as a string.
        assertEquals("四川省成都市锦江区人民南路一段", here.getAddress());
        assertEquals("30.6578", here.getLat());
    }
}
