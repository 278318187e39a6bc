/*
 * Drives the locator's speed report through the shared Intersinglet: the wanted place is set
 * before the locator screen opens from the drawer. Each report() places the phone at two distances
 * north of that place, takes speedReport(false) as the baseline and speedReport(true) as the
 * report, and reads the text shown.
 */
package brirevo.lodi.ui.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brirevo.lodi.Intersinglet;
import brirevo.lodi.Phone;
import brirevo.lodi.R;

/** The locator's 30-second speed report, from its baseline to its report. */
@RunWith(RobolectricTestRunner.class)
public class SpeedReportTest {

    Phone phone;
    LocatorFragment locator;
    final Intersinglet shared = Intersinglet.getInstance();

    @After
    public void close() {
        phone.close();
    }

    /**
     * One degree of latitude is about 111195 m, so adding metres / 111195 degrees puts the fix
     * that many metres due north of 50, 30.
     */
    Location north(double metres, float accuracy) {
        Location location = new Location("gps");
        location.setLatitude(50 + metres / 111195);
        location.setLongitude(30);
        location.setAccuracy(accuracy);
        return location;
    }

    String report(double before, double after, float accuracy) throws InterruptedException {
        shared.setLocation(north(before, accuracy));
        locator.speedReport(false);
        // Lets some time pass between the baseline fix and the reported one.
        Thread.sleep(20);
        shared.setLocation(north(after, accuracy));
        locator.speedReport(true);
        return phone.text(R.id.textReport);
    }

    @Test
    public void reportsClosenessNoiseApproachAndMovingOff() throws Exception {
        phone = new Phone().allow().start();
        shared.setWantedLocation(north(0, 0));
        phone.drawer(R.id.nav_locator);
        locator = (LocatorFragment) phone.screen();
        String close = phone.activity.getString(R.string.you_are_close);
        assertEquals(close, report(100, 20, 5));
        assertEquals(close, report(1000, 500, 450));
        // A 30 m move with 50 m accuracy gives empty text, the noise case.
        assertEquals("", report(1000, 1030, 50));
        String approach = report(1000, 900, 5), off = report(1000, 1100, 5);
        // Moving 100 m closer gives a positive speed with one decimal; moving 100 m away gives a
        // negative one.
        assertTrue(approach, approach.matches(phone.activity.getString(R.string.approach_speed) + "\n\\d+\\.\\d km/h"));
        assertTrue(off, off.matches(phone.activity.getString(R.string.moving_off_speed) + "\n-\\d+\\.\\d km/h"));
    }
}
