/*
 * Holds state shared across the app in one instance: the latest device location, a wanted target
 * location, and the device location at the moment the target was set. It also keeps a permission
 * flag, four public feature flags that start true, and the listener AddDialog notifies after
 * saving. Device locations are stored as copies, so later changes to the caller's object do not
 * affect them.
 */
package brirevo.lodi;

import android.location.Location;

public class Intersinglet {

    private final String TAG = "brirevo";
    private static final Intersinglet instance = new Intersinglet();
    private Location location = null;
    private Location wantedLocation;
    private Location initialLocation;
    private boolean permitted = false;
    public boolean locateDevice, locateTarget, sensorExists, magnetSensor;
    private AddDialog.AddListener addListener;

    private Intersinglet(){
        locateDevice = true;
        locateTarget = true;
        sensorExists = true;
        magnetSensor = true;
    }

    public static Intersinglet getInstance(){
        return instance;
    }

    public void setLocation(Location loc){
        // loc must not be null, because cloneLocation reads from it directly.
        location = cloneLocation(loc);
    }

    private Location cloneLocation(Location loc){
        // The copy keeps only altitude, latitude, longitude and accuracy; no other field of loc is
        // carried over.
        Location temp = new Location("test");
        temp.setAltitude(loc.getAltitude());
        temp.setLatitude(loc.getLatitude());
        temp.setLongitude(loc.getLongitude());
        temp.setAccuracy(loc.getAccuracy());
        return temp;
    }

    public Location getLocation(){
        return location;
    }

    public void setAddListener(AddDialog.AddListener addListener){
        this.addListener = addListener;
    }

    public AddDialog.AddListener getAddListener(){
        return addListener;
    }

    public void setPermitted(boolean b){
        permitted = b;
    }

    public boolean isPermitted(){
        return permitted;
    }

    public Location getWantedLocation(){
        return wantedLocation;
    }

    public Location getInitialLocation(){
        return initialLocation;
    }

    public void setWantedLocation(Location location) {
        this.wantedLocation = location;
        // initialLocation snapshots the device location when the target is set. With no fix yet,
        // it keeps its earlier value. The wanted location itself is stored without copying.
        if (this.location != null){
            initialLocation = cloneLocation(this.location);
        }
    }
}
