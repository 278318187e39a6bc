/*
 * Drives each user-facing job of the app end to end under Robolectric. Every test builds a fresh
 * Phone, which resets the app's shared state, and may grant location permission, add sensors or
 * set a GPS fix before starting MainActivity. It then acts through taps, menus, drawer items and
 * dialogs. Results are read back from the screen, from the saved places file through DB and from
 * the process-wide Intersinglet. The static helpers place, tapRow and reach are also used by
 * RulesTest, and each test leaves its last phone in the field so the @After method can take it
 * down.
 */
package brirevo.lodi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import brirevo.lodi.ui.list.PlaceModel;
import brirevo.lodi.ui.map.MapFragment;

import java.util.List;
import java.util.concurrent.Executor;

/** One test for each job of the app, from its own start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * The phone of the running test; a test that builds a second phone closes the first itself
     * before overwriting this field.
     */
    Phone phone;
    /**
     * Phone.reset copies fresh values into this same singleton instead of replacing it, so this
     * reference stays valid across tests.
     */
    final Intersinglet shared = Intersinglet.getInstance();

    @After
    public void close() {
        if (phone != null) phone.close();
    }

    /**
     * Builds a place without touching the file; the seconds digit of its date is the title's
     * length, so "Old" ends in 03 and "Newer" in 05, which makes rows with different titles
     * distinguishable in the list text.
     */
    static PlaceModel place(String title, double latitude, double longitude) {
        PlaceModel place = new PlaceModel();
        place.setTitle(title);
        place.setDate("2026.12.17 10:00:0" + title.length());
        // A fixed altitude of 100, which the edit dialog shows as "100.0".
        place.setAltitude(100);
        place.setLatitude(latitude);
        place.setLongitude(longitude);
        return place;
    }

    /**
     * Reads the places file through DB; the tests expect index 0 to hold the newest place, the
     * same order the list shows.
     */
    static List<PlaceModel> saved(Phone phone) throws Exception {
        return DB.readFile(phone.activity).getPlaces();
    }

    /**
     * Joins each row as "title date|", for example "Old …:03|"; it covers only rows the
     * RecyclerView has attached as children, which is every row for the short lists used here.
     */
    static String rows(Phone phone) {
        RecyclerView list = phone.view(R.id.recycler);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.date)).getText()).append('|');
        }
        return rows.toString();
    }

    /**
     * The row index is the child position on screen, so 0 is the newest place; the short run lets
     * the place dialog open.
     */
    static void tapRow(Phone phone, int row) {
        phone.<RecyclerView>view(R.id.recycler).getChildAt(row).performClick();
        phone.run(50);
    }

    /** Saves a place, opens it from the list and taps its reach button. */
    static void reach(Phone phone, double latitude, double longitude) {
        // The new "Goal" place becomes the newest entry and therefore row 0, which is the row
        // tapped next. The target is only set if the app already has a fix.
        DB.addItem(phone.activity, place("Goal", latitude, longitude));
        phone.drawer(R.id.nav_list);
        tapRow(phone, 0);
        phone.tap(R.id.dialog_reach_place_button);
    }

    @Test
    public void startShowsTheScreenAsksForLocationAndPromptsForGps() throws Exception {
        phone = new Phone();
        // Set before start because the provider check happens while the activity starts.
        shadowOf(phone.gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        phone.start();
        assertTrue(phone.view(R.id.toolbar).isShown());
        assertTrue(phone.view(R.id.fab).isShown());
        assertTrue(phone.screen() instanceof MapFragment);
        Menu drawer = phone.<NavigationView>view(R.id.nav_view).getMenu();
        String titles = "";
        for (int i = 0; i < drawer.size(); i++) titles += drawer.getItem(i).getTitle() + " ";
        // Each title is followed by a space, so the four drawer entries end with a trailing one.
        assertEquals("Map List Locator Info ", titles);
        assertTrue(phone.item(R.id.action_locate_device).isVisible());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.activity.getString(R.string.turn_on_gps), shadowOf(prompt).getMessage());
        // Drops activities started so far, such as the permission request, so the next started
        // activity read below is the one the prompt's button launched.
        shadowOf(phone.activity).clearNextStartedActivities();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.run(10);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(phone.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void tracksThePhoneOnceAllowedAndAsksAgainWhenRefused() throws Exception {
        phone = new Phone();
        phone.fix(50, 30, 100, 5);
        phone.start();
        // Set after start but before answering, so the app's result handling sees that the system
        // would show a rationale.
        shadowOf(phone.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ShadowActivity.PermissionsRequest refused = phone.answer(false);
        // A different request object proves that the app asked a second time.
        assertNotSame(refused, shadowOf(phone.activity).getLastRequestedPermission());
        // More than two seconds of timers pass, and still no location, because permission is not
        // yet granted.
        phone.run(2100);
        assertNull(shared.getLocation());
        phone.answer(true);
        phone.until(4000, () -> shared.getLocation() != null);
        assertEquals(50, shared.getLocation().getLatitude(), 1e-9);
        phone.fix(51, 31, 100, 5);
        // The second fix only counts as tracking once the shared location has moved to it.
        phone.until(4000, () -> shared.getLocation().getLatitude() == 51);
        assertEquals(51, shared.getLocation().getLatitude(), 1e-9);
        assertEquals(31, shared.getLocation().getLongitude(), 1e-9);
        phone.close();

        // refused for good: not asked again
        phone = new Phone();
        // The permission is denied outright, and with no rationale the refusal below must leave
        // the last request unchanged.
        shadowOf(phone.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.start();
        shadowOf(phone.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        refused = phone.answer(false);
        assertSame(refused, shadowOf(phone.activity).getLastRequestedPermission());
    }

    @Test
    public void addSavesThePlaceFromTheFixAndRefreshesTheList() throws Exception {
        phone = new Phone().allow();
        phone.fix(50.5, 30.25, 120, 5);
        phone.start().located();
        phone.drawer(R.id.nav_list);
        phone.tap(R.id.fab);
        assertEquals("120.0", phone.text(R.id.add_dialog_altitude));
        assertEquals("50.5", phone.text(R.id.add_dialog_latitude));
        assertEquals("30.25", phone.text(R.id.add_dialog_longitude));
        String date = phone.text(R.id.add_dialog_date);
        assertTrue(date, date.matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        phone.type(R.id.add_dialog_title, "Home");
        phone.tap(R.id.add_dialog_add_button);
        // The dialog must close after a valid save.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PlaceModel home = saved(phone).get(0);
        assertEquals("Home", home.getTitle());
        assertEquals(date, home.getDate());
        assertEquals(120, home.getAltitude(), 0);
        assertEquals(50.5, home.getLatitude(), 0);
        assertEquals(30.25, home.getLongitude(), 0);
        assertEquals("Home " + date + "|", rows(phone));

        phone.tap(R.id.fab);
        // A turned phone must bring the add dialog back with its prefilled fields; cancel then
        // closes it without saving, so the count stays at one.
        phone.recreate();
        assertEquals("50.5", phone.text(R.id.add_dialog_latitude));
        phone.tap(R.id.add_dialog_cancel_button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, saved(phone).size());
    }

    /** Two saved places, "Old" then "Newer", on the List screen. */
    void listOfTwo() throws Exception {
        phone = new Phone().start();
        DB.addItem(phone.activity, place("Old", 1, 2));
        DB.addItem(phone.activity, place("Newer", 3, 4));
        phone.drawer(R.id.nav_list);
    }

    @Test
    public void listShowsTheNewestPlaceFirst() throws Exception {
        listOfTwo();
        // The newest place is listed first, so the seconds digits read 05 before 03.
        assertEquals("Newer 2026.12.17 10:00:05|Old 2026.12.17 10:00:03|", rows(phone));
    }

    @Test
    public void editReplacesTheTappedPlace() throws Exception {
        listOfTwo();
        // Row 1 is "Old". The activity is recreated while its dialog is open, to check that the
        // dialog keeps the place's values.
        tapRow(phone, 1);
        phone.recreate();
        assertEquals("Old", phone.text(R.id.dialog_title));
        assertEquals("100.0", phone.text(R.id.dialog_altitude));
        assertEquals("1.0", phone.text(R.id.dialog_latitude));
        assertEquals("2.0", phone.text(R.id.dialog_longitude));
        phone.type(R.id.dialog_title, "Moved");
        // Latitude is changed and longitude left alone, so the save must keep the untouched
        // longitude of 2.
        phone.type(R.id.dialog_latitude, "-45.5");
        phone.tap(R.id.dialog_edit_place_button);
        // The edited place keeps its index and date, so the list order is unchanged.
        PlaceModel moved = saved(phone).get(1);
        assertEquals("Moved", moved.getTitle());
        assertEquals(-45.5, moved.getLatitude(), 0);
        assertEquals(2, moved.getLongitude(), 0);
        assertEquals("Newer 2026.12.17 10:00:05|Moved 2026.12.17 10:00:03|", rows(phone));
    }

    @Test
    public void deleteRemovesThePlaceAndRefreshesTheList() throws Exception {
        listOfTwo();
        // Row 0 is "Newer", so only "Old" should remain in both the file and the list.
        tapRow(phone, 0);
        phone.tap(R.id.dialog_delete_place_button);
        assertEquals(1, saved(phone).size());
        assertEquals("Old 2026.12.17 10:00:03|", rows(phone));
    }

    @Test
    public void reachMakesThePlaceTheTargetAndShowsTheMap() throws Exception {
        phone = new Phone().allow();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        reach(phone, 50.1, 30.2);
        assertEquals(50.1, shared.getWantedLocation().getLatitude(), 0);
        assertEquals(30.2, shared.getWantedLocation().getLongitude(), 0);
        assertEquals(50, shared.getInitialLocation().getLatitude(), 0);
        assertTrue(phone.screen() instanceof MapFragment);
    }

    @Test
    public void mapFollowsThePhoneAndSwitchesMapType() throws Exception {
        phone = new Phone().allow();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        phone.drawer(R.id.nav_list);
        phone.drawer(R.id.nav_map);
        GoogleMap map = phone.map();
        // Waits up to six seconds, because the camera moves on the app's timers rather than at
        // once.
        phone.until(6000, () -> map.getCameraPosition().zoom == 15);
        assertTrue(map.isMyLocationEnabled());
        CameraPosition camera = map.getCameraPosition();
        assertEquals(50, camera.target.latitude, 0);
        assertEquals(15, camera.zoom, 0);
        phone.fix(50.001, 30.002, 100, 5);
        // The second fix is 0.002° further east, and the test waits until the camera target
        // matches its longitude exactly.
        phone.until(10000, () -> map.getCameraPosition().target.longitude == 30.002);
        camera = map.getCameraPosition();
        assertEquals(30.002, camera.target.longitude, 0);
        assertEquals(15, camera.zoom, 0);

        phone.tap(R.id.map_type_fab);
        assertEquals(View.VISIBLE, phone.view(R.id.map_type_set).getVisibility());
        phone.tap(R.id.imageButton_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.VISIBLE, phone.view(R.id.map_type_satellite_background).getVisibility());
        assertEquals(View.INVISIBLE, phone.view(R.id.map_type_default_background).getVisibility());
        assertEquals(View.INVISIBLE, phone.view(R.id.map_type_set).getVisibility());
        phone.tap(R.id.imageButton_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        phone.tap(R.id.imageButton_default);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // After going back to normal, the terrain highlight from the previous choice is hidden
        // again.
        assertEquals(View.INVISIBLE, phone.view(R.id.map_type_terrain_background).getVisibility());
    }

    @Test
    public void mapShowsTheTargetWithBothLinesAndFitsThemInView() throws Exception {
        phone = new Phone().allow();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        reach(phone, 50.1, 30.2);
        // the start point stays where the target was chosen while the phone moves on
        phone.fix(50.02, 30.04, 100, 5);
        GoogleMap map = phone.map();
        // Waits until the red line starts at the new fix, which shows the map has redrawn after
        // the move.
        phone.until(10000, () -> !map.getPolylines().isEmpty() && map.getPolylines().get(0).getPoints().get(0).latitude == 50.02);
        assertEquals(1, map.getMarkers().size());
        assertEquals(50.1, map.getMarkers().get(0).getPosition().latitude, 0);
        PolylineOptions toTarget = map.getPolylines().get(0), fromStart = map.getPolylines().get(1);
        assertEquals(Color.RED, toTarget.getColor());
        assertEquals(50.1, toTarget.getPoints().get(1).latitude, 0);
        assertEquals(Color.BLUE, fromStart.getColor());
        assertEquals(50, fromStart.getPoints().get(0).latitude, 0);
        assertEquals(50.02, fromStart.getPoints().get(1).latitude, 0);
        LatLng middle = map.getCameraPosition().target;
        assertEquals(50.06, middle.latitude, 1e-9);
        assertEquals(30.12, middle.longitude, 1e-9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locatorTurnsTheCompassAndPlotsTheTarget() throws Exception {
        phone = new Phone().allow().sensors();
        phone.fix(50, 30, 150, 5);
        phone.start().located();
        reach(phone, 50.01, 30);
        phone.drawer(R.id.nav_locator);
        SensorManager sensors = (SensorManager) phone.activity.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{-22, 0, -42}).build());
        phone.until(6000, () -> phone.text(R.id.textAngle).equals("90"));
        assertEquals("90", phone.text(R.id.textAngle));
        assertEquals("Altitude: 150.0m", phone.text(R.id.textAltitude));
        assertEquals("Latitude: 50.0", phone.text(R.id.textLatitude));
        assertEquals("Longitude: 30.0", phone.text(R.id.textLongitude));
        assertTrue(phone.text(R.id.textDistance), phone.text(R.id.textDistance).matches("Distance to target: 111\\d\\.\\dm"));
        assertEquals("Passed distance: 0.0m", phone.text(R.id.textPassedDistance));
        assertEquals("Bearing: 0°", phone.text(R.id.textBearing));
        // The surface is the bitmap Phone created, and its centre pixel holds the phone's blue
        // mark.
        int radius = phone.surface.getWidth() / 2;
        assertEquals(Color.BLUE, phone.surface.getPixel(radius, radius));
        // heading east, the target straight north is drawn to the left
        assertEquals(Color.RED, phone.surface.getPixel(12, radius));
        // turned: the new screen fills in before it has a surface
        phone.recreate();
        // Without the surface, the text fields must still fill in, and the passed distance must
        // stay 0.
        phone.until(4000, () -> !phone.text(R.id.textDistance).isEmpty());
        assertEquals("Passed distance: 0.0m", phone.text(R.id.textPassedDistance));
    }

    @Test
    public void infoShowsHelpAccuracyAndCompassOff() throws Exception {
        phone = new Phone().allow().sensors();
        phone.fix(50, 30, 100, 7.5f);
        phone.start().located();
        phone.drawer(R.id.nav_info);
        phone.until(4000, () -> !phone.text(R.id.textInfo).isEmpty());
        String help = String.join("", phone.activity.getResources().getStringArray(R.array.compass_text_array))
                + String.join("", phone.activity.getResources().getStringArray(R.array.compass_off_array));
        assertEquals(help, phone.text(R.id.textHelp));
        assertEquals("Location accuracy: 7.5 m\n", phone.text(R.id.textInfo));
        phone.menu(R.id.action_compass);
        phone.until(6000, () -> phone.text(R.id.textInfo).endsWith("off"));
        assertEquals("Location accuracy: 7.5 m\nThe compass is off", phone.text(R.id.textInfo));
        // a tick handed to the UI thread just as the phone is turned
        Thread.sleep(3500);
        phone.recreate();
    }

    @Test
    public void menuTogglesCompassFollowingAndTarget() throws Exception {
        phone = new Phone().allow().sensors();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        MenuItem compass = phone.item(R.id.action_compass), target = phone.item(R.id.action_locate_target);
        assertTrue(compass.isEnabled() && compass.isChecked());
        phone.menu(R.id.action_compass);
        assertFalse(compass.isChecked() || shared.magnetSensor);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.compass_off, shadowOf(compass.getIcon()).getCreatedFromResId());
        phone.menu(R.id.action_compass);
        assertTrue(compass.isChecked() && shared.magnetSensor);
        phone.menu(R.id.action_locate_target);
        assertFalse(target.isChecked() || shared.locateTarget);
        assertEquals(R.drawable.navigate_gray, shadowOf(target.getIcon()).getCreatedFromResId());
        phone.menu(R.id.action_locate_target);
        assertTrue(target.isChecked() && shared.locateTarget);
        phone.menu(R.id.action_locate_device);
        assertFalse(phone.item(R.id.action_locate_device).isChecked() || shared.locateDevice);
        assertFalse(target.isChecked() || target.isEnabled() || shared.locateTarget);
        phone.menu(R.id.action_locate_device);
        assertTrue(shared.locateDevice && shared.locateTarget && target.isChecked() && target.isEnabled());
        reach(phone, 50.1, 30.2);
        phone.menu(R.id.action_dismiss_target);
        assertNull(shared.getWantedLocation());
    }

    /**
     * Records the location handed back and runs any command given to it at once on the calling
     * thread.
     */
    static class Caller implements Locationsinglet.OnGotLocation, Executor {
        Location got;

        @Override
        public void onGotLocation(Location loc) {
            got = loc;
        }

        @Override
        public void execute(Runnable command) {
            command.run();
        }
    }

    @Test
    public void findLocationHandsTheFixToTheCallerOnlyWithPermission() throws Exception {
        phone = new Phone().allow();
        phone.fix(48.5, 2.25, 35, 5);
        phone.start();
        Caller caller = new Caller();
        Locationsinglet.getInstance(phone.activity).findLocation(caller);
        assertEquals(48.5, caller.got.getLatitude(), 0);
        assertEquals(2.25, caller.got.getLongitude(), 0);
        phone.close();

        phone = new Phone();
        shadowOf(phone.activity.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        phone.fix(48.5, 2.25, 35, 5);
        phone.start();
        caller = new Caller();
        Locationsinglet.getInstance(phone.activity).findLocation(caller);
        assertNull(caller.got);
    }
}
