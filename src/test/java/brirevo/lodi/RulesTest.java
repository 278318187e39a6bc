/*
 * Checks the rules beneath the jobs. It covers the numeric ranges enforced by the add and edit
 * dialogs, when DB creates or leaves the places file, how the shared state copies fixes and takes
 * the start point, and what the app shows without a fix, without sensors, near a target or without
 * one. It reuses Phone and the static helpers of JobsTest, and reads saved places back through DB
 * after each step.
 */
package brirevo.lodi;

import static brirevo.lodi.JobsTest.place;
import static brirevo.lodi.JobsTest.reach;
import static brirevo.lodi.JobsTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Environment;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brirevo.lodi.ui.list.LocationStorage;
import brirevo.lodi.ui.list.PlaceModel;

import java.io.File;
import java.nio.file.Files;

/** The rules and branches that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    Phone phone;
    final Intersinglet shared = Intersinglet.getInstance();

    @After
    public void close() {
        if (phone != null) phone.close();
    }

    /**
     * DB.readFile gives null when no file exists, which counts as zero places.
     */
    int saved() throws Exception {
        LocationStorage storage = DB.readFile(phone.activity);
        return storage == null ? 0 : storage.size();
    }

    void enter(int[] fields, String[] values) {
        // Only the first three fields and values are used, in order: altitude, latitude,
        // longitude.
        for (int i = 0; i < 3; i++) phone.type(fields[i], values[i]);
    }

    /** Bad fields turn red, the others white, and nothing is saved; both bounds are inside. */
    void checkRanges(Runnable open, int submit, int... fields) throws Exception {
        // Bad inputs: an empty altitude is accepted, so it stays white, while "north" is not a
        // number. Each value just outside a bound fails: altitude -500.1 and 8850.1, latitude
        // ±90.1, longitude ±180.1. Each bound itself is then saved, and a blank altitude is
        // finally stored as 0. The open step must put the changed place at index 0: a new place
        // for add, row 0 for edit.
        int red = Color.argb(100, 255, 0, 0), before = saved();
        String[][] bad = {{"", "north", "180.1"}, {"-500.1", "-90.1", "-180.1"}, {"8850.1", "90.1", "180.1"}};
        int[][] colours = {{Color.WHITE, red, red}, {red, red, red}, {red, red, red}};
        open.run();
        for (int i = 0; i < bad.length; i++) {
            enter(fields, bad[i]);
            phone.tap(submit);
            // Every failed submit shows the incorrect-data toast, and the dialog stays open for
            // the next try.
            assertEquals(phone.activity.getString(R.string.incorrect_data), ShadowToast.getTextOfLatestToast());
            for (int f = 0; f < 3; f++) {
                assertEquals(colours[i][f], ((ColorDrawable) phone.view(fields[f]).getBackground()).getColor());
            }
        }
        // Nothing reached the file while any field was bad.
        assertEquals(before, saved());
        for (String[] good : new String[][]{{"-500", "-90", "-180"}, {"8850", "90", "180"}}) {
            // A valid save closes the dialog, so it is reopened for the second bound.
            if (!ShadowDialog.getLatestDialog().isShowing()) open.run();
            enter(fields, good);
            phone.tap(submit);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            PlaceModel place = DB.readFile(phone.activity).getPlaces().get(0);
            assertEquals(Double.parseDouble(good[0]), place.getAltitude(), 0);
            assertEquals(Double.parseDouble(good[1]), place.getLatitude(), 0);
            assertEquals(Double.parseDouble(good[2]), place.getLongitude(), 0);
        }
        open.run();
        phone.type(fields[0], "");
        phone.tap(submit);
        assertEquals(0, DB.readFile(phone.activity).getPlaces().get(0).getAltitude(), 0);
    }

    @Test
    public void addAndEditCheckTheRanges() throws Exception {
        phone = new Phone().start();
        phone.drawer(R.id.nav_list);
        checkRanges(() -> phone.tap(R.id.fab), R.id.add_dialog_add_button,
                R.id.add_dialog_altitude, R.id.add_dialog_latitude, R.id.add_dialog_longitude);
        int places = saved();
        checkRanges(() -> tapRow(phone, 0), R.id.dialog_edit_place_button,
                R.id.dialog_altitude, R.id.dialog_latitude, R.id.dialog_longitude);
        assertEquals(places, saved());
    }

    @Test
    public void dbCreatesAMissingFileOnAddOnlyAndKeepsOneItCannotRead() throws Exception {
        // Uses only the application context, with no activity, since DB takes a plain Context.
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "places.db");
        // Deleting or replacing with no file present must not create one.
        DB.deleteItem(context, 0);
        DB.replaceItem(context, 0, place("Home", 1, 2));
        assertFalse(file.exists());
        DB.addItem(context, place("Home", 1, 2));
        assertEquals("Home", DB.readFile(context).getPlaces().get(0).getTitle());
        // Three bytes that are not a readable store; adding then leaves the file exactly as it
        // was.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DB.addItem(context, place("Lost", 1, 2));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sharedStateCopiesTheFixAndTakesTheStartOnlyFromAFix() throws Exception {
        Phone.reset();
        Location target = new Location("user choice");
        shared.setWantedLocation(target);
        assertNull(shared.getInitialLocation());
        Location fix = new Location("gps");
        fix.setLatitude(50);
        fix.setAccuracy(4);
        shared.setLocation(fix);
        fix.setLatitude(10);
        assertEquals(50, shared.getLocation().getLatitude(), 0);
        assertEquals(4, shared.getLocation().getAccuracy(), 0);
        shared.setWantedLocation(target);
        assertEquals(50, shared.getInitialLocation().getLatitude(), 0);
        assertNotSame(shared.getLocation(), shared.getInitialLocation());
    }

    @Test
    public void withoutAFixAddAndReachOnlySayTheLocationIsNotReady() throws Exception {
        phone = new Phone().allow().start();
        String notReady = phone.activity.getString(R.string.geo_not_ready);
        phone.drawer(R.id.nav_list);
        phone.tap(R.id.fab);
        assertEquals(notReady, ShadowToast.getTextOfLatestToast());
        phone.tap(R.id.add_dialog_cancel_button);
        // Clears the first toast so the check after reach cannot pass on it.
        ShadowToast.reset();
        reach(phone, 50, 30);
        assertEquals(notReady, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shared.getWantedLocation());
    }

    @Test
    public void withoutSensorsTheCompassIsOffAndCannotBeTurnedOn() throws Exception {
        phone = new Phone().start();
        MenuItem compass = phone.item(R.id.action_compass);
        assertFalse(compass.isEnabled() || compass.isChecked() || shared.sensorExists || shared.magnetSensor);
        phone.drawer(R.id.nav_info);
        phone.until(4000, () -> !phone.text(R.id.textInfo).isEmpty());
        assertTrue(phone.text(R.id.textHelp).startsWith(phone.activity.getString(R.string.no_compass)
                + String.join("", phone.activity.getResources().getStringArray(R.array.compass_off_array))));
        assertEquals(phone.activity.getString(R.string.no_magnetsensor), phone.text(R.id.textInfo));
    }

    @Test
    public void mapZoomsInOnThePhoneCloseToTheTarget() throws Exception {
        phone = new Phone().allow();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        reach(phone, 50.0002, 30);
        GoogleMap map = phone.map();
        phone.until(4000, () -> map.getCameraPosition().zoom == 18);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(50, camera.target.latitude, 0);
        assertEquals(18, camera.zoom, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void locatorWithoutTargetSaysSoOnThePlot() throws Exception {
        phone = new Phone().allow();
        phone.fix(50, 30, 100, 5);
        phone.start().located();
        phone.drawer(R.id.nav_locator);
        phone.until(4000, () -> !phone.text(R.id.textLatitude).isEmpty());
        int magenta = 0;
        // Counts over the whole bitmap, so the check does not depend on where the message is
        // drawn.
        for (int x = 0; x < phone.surface.getWidth(); x++) {
            for (int y = 0; y < phone.surface.getHeight(); y++) {
                if (phone.surface.getPixel(x, y) == Color.MAGENTA) magenta++;
            }
        }
        assertTrue(magenta > 50);
        // turned: the new screen fills in before it has a surface
        phone.recreate();
        phone.until(4000, () -> !phone.text(R.id.textLatitude).isEmpty());
        assertEquals("", phone.text(R.id.textDistance));
        assertEquals("Latitude: 50.0", phone.text(R.id.textLatitude));
    }
}
