/*
 * Shows a Google map that follows the device position and target held by the object from
 * Intersinglet.getInstance(), and lets the user pick the map type. onCreateView inflates the
 * layout, restores saved state, requests the map asynchronously and finds the map-type buttons.
 * onResume wires the buttons and starts a timer whose ticks run on the UI thread: they call
 * updateLocationUI until it sets locationPermitted, then call getDeviceLocation while
 * interdata.locateDevice is set. onPause cancels that timer. Neither step acts before onMapReady
 * has set mMap, because updateLocationUI returns and the tick skips tracking while mMap is null.
 */
package brirevo.lodi.ui.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import brirevo.lodi.Intersinglet;
import brirevo.lodi.R;

import java.util.Timer;
import java.util.TimerTask;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    private MapViewModel mapViewModel;

    final String TAG = "lodi_app";
    /**
     * Timer period in milliseconds, so a tick runs every 5 seconds.
     */
    final int UPDATE_LOCATION_PERIOD = 5000;
    /**
     * Compared with Location.distanceTo, which returns metres: at 30 m or less the camera zooms to
     * CLOSE_ZOOM on the device instead of fitting both points.
     */
    final float CLOSE_TO_TARGET = 30F; // metres
    /**
     * Zoom level for the first camera move after each resume when no target is shown.
     */
    final int DEFAULT_ZOOM = 15;
    final int CLOSE_ZOOM = 18;

    private SupportMapFragment mapFragment;

    private GoogleMap mMap;
    private CameraPosition cameraPosition;
    /**
     * Set to true in each onResume and cleared after the first zoomed move without a target. Later
     * moves only pan, so a zoom the user picked is kept.
     */
    private boolean firstTime;

    // The entry point to the Fused Location Provider.
    private FusedLocationProviderClient flClient;

    // A default location (Sydney, Australia).
    private final LatLng defaultLocation = new LatLng(-33.8523341, 151.2106085);

    // Keys for storing instance state.
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    /**
     * Both locations are read from interdata on every tracking tick. currentLocation is also saved
     * in the instance state and set to null when permission is not reported.
     */
    private Location wantedLocation;
    private Location currentLocation;

    private Intersinglet interdata;

    /**
     * A cancelled Timer cannot be scheduled again, so onResume builds a new one each time and
     * onPause cancels it.
     */
    Timer timer;

    /**
     * Only updateLocationUI sets this, and only to true, once the location layer is on. Once it
     * is set, the timer stops polling permission and starts tracking.
     */
    private boolean locationPermitted = false;

    private CancellationTokenSource cts = new CancellationTokenSource();

    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    // FAB
    private FloatingActionButton fab;
    private ConstraintLayout buttonsContainer;
    private View normalBack;
    private View satelliteBack;
    private View terrainBack;

    private ImageButton ibNormal;
    private ImageButton ibSatellite;
    private ImageButton ibTerrain;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        interdata = Intersinglet.getInstance();
        View root = inflater.inflate(R.layout.fragment_map, container, false);

        // Reads back the values that onSaveInstanceState stores under the same keys.
        if (savedInstanceState != null) {
            currentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            cameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        // The map is a child fragment declared in the layout. getMapAsync later calls onMapReady
        // on this fragment with the GoogleMap.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        flClient = LocationServices.getFusedLocationProviderClient(getActivity());

        buttonsContainer = (ConstraintLayout) root.findViewById(R.id.map_type_set);
        ibNormal = (ImageButton)root.findViewById(R.id.imageButton_default);
        ibSatellite = (ImageButton)root.findViewById(R.id.imageButton_satellite);
        ibTerrain = (ImageButton)root.findViewById(R.id.imageButton_terrain);
        fab = root.findViewById(R.id.map_type_fab);

        normalBack = root.findViewById(R.id.map_type_default_background);
        satelliteBack = root.findViewById(R.id.map_type_satellite_background);
        terrainBack  = root.findViewById(R.id.map_type_terrain_background);


       return root;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written only once the map exists, because the camera position is read from
        // mMap.
        if (null != mMap) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, currentLocation);
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first fix after every resume gets a zoomed camera move.
        firstTime = true;
        // FAB
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.hide();
                buttonsContainer.setVisibility(View.VISIBLE);
            }
        });


        // Each type button highlights its own background, hides the other two and the container,
        // then sets the map type if the map is ready.
        ibNormal.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                fab.show();
                normalBack.setVisibility(View.VISIBLE);
                satelliteBack.setVisibility(View.INVISIBLE);
                terrainBack.setVisibility(View.INVISIBLE);
                buttonsContainer.setVisibility(View.INVISIBLE);
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        ibSatellite.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                fab.show();
                normalBack.setVisibility(View.INVISIBLE);
                satelliteBack.setVisibility(View.VISIBLE);
                terrainBack.setVisibility(View.INVISIBLE);
                buttonsContainer.setVisibility(View.INVISIBLE);
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        ibTerrain.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                fab.show();
                normalBack.setVisibility(View.INVISIBLE);
                satelliteBack.setVisibility(View.INVISIBLE);
                terrainBack.setVisibility(View.VISIBLE);
                buttonsContainer.setVisibility(View.INVISIBLE);
                if (mMap != null)
                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        });



        // The TimerTask runs on the timer's own thread, but GoogleMap calls must run on the main
        // thread, so each tick is posted through runOnUiThread on the activity captured here.
        final Activity activity = getActivity();
        timer = new Timer();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A tick already under way when the user leaves may run after the
                        // fragment has left its activity.
                        if (!isAdded()) return;
                        if (!locationPermitted)
                            updateLocationUI();
                        if (mMap != null && locationPermitted)
                            if (interdata.locateDevice)
                                getDeviceLocation();
                    }
                });
            }
        };
        // The first tick runs at once, with delay 0, and then every UPDATE_LOCATION_PERIOD ms.
        timer.schedule(doAsyncTask, 0, UPDATE_LOCATION_PERIOD);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops future ticks. A tick already posted to the UI thread can still run, which the
        // isAdded check handles.
        timer.cancel();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Removes any markers and lines before the first draw.
        mMap.clear();
        updateLocationUI();
    }

    /**
     * Clears the map and redraws everything on each call from the latest interdata values. It does
     * nothing more if there is no current location. For example, a target 120 m away gives bounds
     * around both points, while one 20 m away gives zoom 18 on the device.
     */
    private void getDeviceLocation() {
        mMap.clear();
        currentLocation = interdata.getLocation();
        wantedLocation = interdata.getWantedLocation();
        Location initialLocation = interdata.getInitialLocation();

        // The target branch and the plain branch both assign update, so animateCamera below always
        // has a value.
        if (currentLocation != null) {
        CameraUpdate update;

        // Target mode needs both a wanted location and interdata.locateTarget. Otherwise the
        // camera just follows the device.
        if (wantedLocation != null && interdata.locateTarget) {
            // Pixel inset from a dimension resource that keeps both points away from the map edges
            // when fitting the bounds.
            int padding = getResources().getDimensionPixelSize(R.dimen.map_inset_margin);
            LatLng current = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            LatLng wanted = new LatLng(wantedLocation.getLatitude(), wantedLocation.getLongitude());
            LatLng initial = null;
            if (initialLocation != null)
                initial = new LatLng(initialLocation.getLatitude(), initialLocation.getLongitude());

            // Far from the target: fit both points; close to it: zoom in on the device.
            if (currentLocation.distanceTo(wantedLocation) > CLOSE_TO_TARGET) {
                // A builder with two included points gives the smallest box containing them.
                // newLatLngBounds then picks the zoom that fits it.
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(wanted)
                        .include(current)
                        .build();
                update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            } else {
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude()), CLOSE_ZOOM);
            }
            // Draws a target marker, a red line from the device to the target and, when an initial
            // location exists, a blue line from it to the device. Colours are opaque ARGB and
            // widths are in pixels.
            MarkerOptions targetMarker = new MarkerOptions().position(wanted);
            mMap.addMarker(targetMarker);

            PolylineOptions targetLine = new PolylineOptions().
                    add(current, wanted).
                    color(0xFFFF0000).
                    width(10);
            mMap.addPolyline(targetLine);

            if (initial != null){
                PolylineOptions startLine = new PolylineOptions().
                        add(initial, current).
                        color(0xFF0000FF).
                        width(10);
                mMap.addPolyline(startLine);
            }

        }
        else {
            // Without a target, only the first move after a resume sets zoom 15. newLatLng
            // afterwards changes only the centre.
            if (firstTime) {
                update = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude()), DEFAULT_ZOOM);
                firstTime = false;
            } else {
                update = CameraUpdateFactory.newLatLng(new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude()));
            }
        }

        // Set the map's camera position to the current location of the device.
        mMap.animateCamera(update);

        }
    }

    /**
     * Updates the map's UI settings based on whether the user has granted location permission.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }
        // setMyLocationEnabled throws SecurityException if the system permission is missing, even
        // when isPermitted reports true. The error is logged, the settings stay as they were and
        // the next tick tries again.
        try {
            // The permission answer comes from interdata, not from the system. The layer and its
            // button are switched on or off together.
            if (interdata.isPermitted()) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
                locationPermitted = true;
            } else {
                // With currentLocation set to null, a later onSaveInstanceState stores no
                // location.
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                currentLocation = null;
            }
        } catch (SecurityException e)  {
            Log.e(TAG,"updateLocationUI security error " + e.getMessage());
        }
    }
}
