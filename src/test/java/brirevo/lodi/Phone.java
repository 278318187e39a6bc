/*
 * Plays the device's side in the tests. It builds MainActivity through a Robolectric controller,
 * grants or denies permissions, adds sensors, sets GPS fixes, answers permission requests and
 * hands a bitmap-backed surface to any screen with a SurfaceView. It also advances the main looper
 * alongside real time, so the app's timers fire and their UI work runs. Views are looked up in the
 * showing dialog first and then in the activity, which every tap, type and text helper relies on.
 * The constructor resets the app's process-wide state, so each phone starts as if the app were
 * freshly launched.
 */
package brirevo.lodi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The phone's part in a test: the user's taps and answers, the GPS, the sensors, the window's
 * surface and the time that the app's timers wait for. The app itself runs as MainActivity joins it.
 */
public class Phone {

    /**
     * Built per phone; the activity passes through no lifecycle step until start calls setup.
     */
    public final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    /**
     * Replaced on recreate, so later view lookups reach the new activity.
     */
    public MainActivity activity = controller.get();
    /**
     * Stays null until a screen with a SurfaceView has its view created after start.
     */
    public Bitmap surface;

    public Phone() throws Exception {
        reset();
    }

    /** The shared state of the app lives as long as its process: each phone starts afresh. */
    public static void reset() throws Exception {
        Constructor<Intersinglet> fresh = Intersinglet.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Intersinglet clean = fresh.newInstance();
        for (Field field : Intersinglet.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            field.set(Intersinglet.getInstance(), field.get(clean));
        }
        Field location = Locationsinglet.class.getDeclaredField("location");
        location.setAccessible(true);
        // The target is null because the field is static.
        location.set(null, null);
        PlaceDialog.pm = null;
        PlaceDialog.index = -1;
    }

    public Phone allow() {
        // Grants both fine and coarse location, so any permission check the app makes passes.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return this;
    }

    /**
     * The tests call this before start, so the app finds both sensors when it starts; without them
     * the compass menu item stays disabled.
     */
    public Phone sensors() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return this;
    }

    public LocationManager gps() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location fix(double latitude, double longitude, double altitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(accuracy);
        // Stamped with the current time. Robolectric records this as the provider's last known
        // location and passes it to listeners that are already registered.
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        return fix;
    }

    /** Starts the app; a screen with a SurfaceView gets its surface as soon as its view exists. */
    public Phone start() {
        // Runs create, start and resume.
        controller.setup();
        FragmentManager screens = activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        screens.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                              @NonNull View v, Bundle savedInstanceState) {
                SurfaceView view = v.findViewById(R.id.surfaceView);
                if (view == null) return;
                // The layout must give the SurfaceView a fixed pixel width and height; a match- or
                // wrap-style size is negative, and createBitmap rejects it.
                surface = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
                SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                    // One canvas per screen view; every lockCanvas returns it, so all drawing
                    // accumulates in surface.
                    final Canvas canvas = new Canvas(surface);

                    @Override
                    public Canvas lockCanvas() {
                        return canvas;
                    }
                };
                // Tells each callback the app registered that its surface now exists, passing the
                // holder that draws into the bitmap.
                for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        }, false);
        // Lets the app's first timer ticks and posted work run before the test continues.
        run(100);
        return this;
    }

    /** The system makes the activity anew with its saved state, as when the phone is turned. */
    public void recreate() {
        activity = controller.recreate().get();
        run(100);
    }

    /** Waits for the app's first fix. */
    public Phone located() {
        until(4000, () -> Intersinglet.getInstance().getLocation() != null);
        return this;
    }

    /** The user's answer in the system's permission dialog, handed back as the system does. */
    public ShadowActivity.PermissionsRequest answer(boolean allow) {
        // The grant comes before the result is delivered, so the app sees the permission when it
        // handles the answer.
        if (allow) allow();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Robolectric delivers a permission request's result against the activity it started,
        // which is why the next started activity is used here.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        return request;
    }

    /** Lets real time pass, so that the app's timers tick, and runs what they hand to the UI thread. */
    public void run(long millis) {
        // A condition that is never met turns until into a plain wait for the whole time.
        until(millis, () -> false);
    }

    /** Like run, but only until the screen shows what the test waits for. */
    public void until(long millis, BooleanSupplier shown) {
        // Each round advances the looper clock by 10 ms and sleeps 10 ms of real time, so both
        // posted work and timers on real threads progress. A 4000 ms limit therefore allows at
        // most about 400 rounds. Running out of time does not fail here; the caller's own
        // assertion reports it.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        } while (!shown.getAsBoolean() && System.currentTimeMillis() < end);
        // Runs whatever became due in the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the dialog in front, or else of the activity. */
    public <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is dismissed is skipped, and an id missing from the dialog falls back to
        // the activity. An id present in both resolves to the dialog.
        T view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    public void tap(int id) {
        view(id).performClick();
        // Gives the click's posted work, such as a dialog opening or closing, time to run.
        run(50);
    }

    public void type(int id, String text) {
        // Does not wait; the text takes effect when a later tap submits it.
        this.<EditText>view(id).setText(text);
    }

    public String text(int id) {
        return this.<android.widget.TextView>view(id).getText().toString();
    }

    public MenuItem item(int id) {
        return this.<Toolbar>view(R.id.toolbar).getMenu().findItem(id);
    }

    public void menu(int id) {
        // Performs the item's action as a selection would, then lets the app react.
        this.<Toolbar>view(R.id.toolbar).getMenu().performIdentifierAction(id, 0);
        run(50);
    }

    public void drawer(int id) {
        this.<NavigationView>view(R.id.nav_view).getMenu().performIdentifierAction(id, 0);
        // Navigates as a drawer selection would, and waits a little longer for the new screen to
        // build.
        run(100);
    }

    public Fragment screen() {
        // The primary navigation fragment is the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public GoogleMap map() {
        // A one-element array lets the lambda store the map. If the callback has not run within
        // the short wait, the result is null.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map[0] = googleMap);
        run(10);
        return map[0];
    }

    public void close() {
        // Takes the activity to destroyed, so no later test shares its lifecycle.
        controller.pause().stop().destroy();
    }
}
