/*
 * Shows the navigation-drawer screens, tracks the device position and keeps the shared
 * Intersinglet flags in step with the action-bar toggles. onCreate warns when GPS is off, opens
 * AddDialog from the floating button, sets up navigation with four top-level destinations and
 * checks the location permission. While the activity is resumed, a Timer asks the fused location
 * provider every 2000 ms for a high-accuracy fix, and each non-null fix is stored in Intersinglet.
 * onPause cancels the timer. Menu toggles change checkmarks, icons and the matching flags, and
 * onReach lets PlaceDialog switch from the list screen to the map.
 */
package brirevo.lodi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements PlaceDialog.Reach {
    
    final String TAG = "brirevo";
    private AppBarConfiguration mAppBarConfiguration;
    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    private FusedLocationProviderClient flClient;
    private Intersinglet interdata;
    private Timer timer;
    /**
     * Period in milliseconds between location requests while the activity is resumed.
     */
    final int UPDATE_LOCATION_PERIOD = 2000;
    /**
     * Set to true only once ACCESS_FINE_LOCATION is granted. The timer task and getDeviceLocation
     * both check it, so no fix is requested before the grant.
     */
    private boolean locationPermissionGranted;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private Location location;
    /**
     * Held so that onOptionsItemSelected can change one item from another's handler and onResume
     * can read checkmarks. It stays null until onCreateOptionsMenu runs.
     */
    private Menu actionBarMenu;
    private Locationsinglet locationsinglet;
    /**
     * One token source is shared by every getCurrentLocation request made by this activity.
     */
    private CancellationTokenSource cts = new CancellationTokenSource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked. If it is off, OK opens the system location settings,
        // and the dialog can be cancelled without opening them.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.turn_on_gps);
            builder.setTitle(R.string.attention);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            builder.setCancelable(true);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from show is logged instead of thrown, so a tap on the button
                // cannot crash the activity.
                AddDialog addDialog = AddDialog.getInstance();
                try {
                    addDialog.show(getSupportFragmentManager(), "R.string.add_location");
                } catch (Exception e) {
                    Log.e(TAG, "Dialog show error " + e.toString());
                }
            }
        });
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_map, R.id.nav_list, R.id.nav_locator, R.id.nav_info)
                .setDrawerLayout(drawer)
                .build();
        // The toolbar and drawer both follow this NavController. onSupportNavigateUp looks it up
        // again and reuses the same AppBarConfiguration.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // interdata must be assigned before getLocationPermission, because that method calls
        // interdata.setPermitted when the permission is already held.
        interdata = Intersinglet.getInstance();
        flClient = LocationServices.getFusedLocationProviderClient(this);
        getLocationPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        actionBarMenu = menu;
        // Both tracking items start checked, which matches the default of true that onResume uses
        // while actionBarMenu is still null.
        actionBarMenu.findItem(R.id.action_locate_device).setCheckable(true).setChecked(true);
        actionBarMenu.findItem(R.id.action_locate_target).setCheckable(true).setChecked(true);
        actionBarMenu.findItem(R.id.action_compass).setCheckable(true);
        // The compass toggle is usable only when both sensors exist. Otherwise it is unchecked,
        // greyed out and disabled. magnetSensor changes with the toggle later, while sensorExists
        // is set only here.
        if(checkSensors()) {
            actionBarMenu.findItem(R.id.action_compass).setChecked(true);
            interdata.magnetSensor = true;
            interdata.sensorExists = true;
        }
        else {
            actionBarMenu.findItem(R.id.action_compass).setChecked(false).setIcon(R.drawable.compass_off).setEnabled(false);
            interdata.magnetSensor = false;
            interdata.sensorExists = false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Each toggle case reads the current checkmark into b, sets the icon and flag for the
        // opposite state, then stores !b. For example, a checked compass (b true) gets
        // compass_off, sets magnetSensor to false and ends up unchecked.
        boolean b = false;
        actionBarMenu.findItem(R.id.action_locate_device);
        // Fetched before the switch because the device-tracking case also changes the target item.
        MenuItem mit = actionBarMenu.findItem(R.id.action_locate_target);
        switch (id) {
            case R.id.action_compass:
                b = item.isChecked();
                if(b) {
                    item.setIcon(R.drawable.compass_off);
                    interdata.magnetSensor = false;
                }
                else {
                    item.setIcon(R.drawable.compass);
                    interdata.magnetSensor = true;
                }
                item.setChecked(!b);
                break;
            case R.id.action_locate_target:
                b = item.isChecked();
                if(b) {
                    item.setIcon(R.drawable.navigate_gray);
                    interdata.locateTarget = false;
                }
                else {
                    item.setIcon(R.drawable.navigate_white);
                    interdata.locateTarget = true;
                }
                item.setChecked(!b);
                break;
            // Turning device tracking off also unchecks and disables target tracking and clears
            // both flags. Turning it on re-enables and checks target tracking and sets both flags
            // true. In this handler, target tracking is therefore never left on while device
            // tracking is off.
            case R.id.action_locate_device:
                b = item.isChecked();
                if(b) {
                    item.setIcon(R.drawable.my_locat_gray);
                    mit.setIcon(R.drawable.navigate_gray);
                    mit.setChecked(false);
                    mit.setEnabled(false);
                    interdata.locateDevice = false;
                    interdata.locateTarget = false;
                }
                else {
                    item.setIcon(R.drawable.my_locat_white);
                    mit.setIcon(R.drawable.navigate_white);
                    mit.setEnabled(true);
                    mit.setChecked(true);
                    interdata.locateDevice = true;
                    interdata.locateTarget = true;
                }
                item.setChecked(!b);
                break;
            case R.id.action_dismiss_target:
                // A null wanted location clears the current target in Intersinglet.
                interdata.setWantedLocation(null);
                break;
            case R.id.action_exit:
                System.exit(0);
        }
        // Every handled case still falls through to the superclass call, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume takes both tracking flags from the menu checkmarks, or turns them on before
        // the menu exists, as the new menu starts checked.
        interdata.locateDevice = actionBarMenu == null || actionBarMenu.findItem(R.id.action_locate_device).isChecked();
        interdata.locateTarget = actionBarMenu == null || actionBarMenu.findItem(R.id.action_locate_target).isChecked();
        // A new Timer is created on each resume, because a cancelled java.util.Timer cannot
        // schedule further tasks.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread. The request and its
                // activity-bound listener are moved onto the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(locationPermissionGranted) getDeviceLocation();
                    }
                });
            }
        };
        // A delay of 0 makes the first request start at once. Later requests follow at fixed-delay
        // intervals of UPDATE_LOCATION_PERIOD.
        timer.schedule(timerTask, 0, UPDATE_LOCATION_PERIOD);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the activity is paused. onResume builds and schedules a fresh timer.
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        System.exit(0);
    }

    /**
     * If the permission is already held, both flags are set at once. Otherwise the system dialog
     * is shown, and the answer arrives later in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        // Запрашиваем разрешение на доступ к координатам
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                interdata.setPermitted(true);
                locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions,
                                           int[] grantResults) {
        // Reset first, so that any answer other than a grant leaves polling disabled.
        locationPermissionGranted = false;
        // Обрабатываем результаты запроса на разрешения
        switch (requestCode) {
            // A denial that still allows a rationale makes the request run again at once. Once the
            // user has chosen never to be asked again, nothing happens and the flag stays false.
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // Запрос отменен, значит список результатов пустой.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // разрешение получено
                    locationPermissionGranted = true;
                    interdata.setPermitted(true);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // permission denied, показываем окно, unless the user chose never to be asked
                    // again
                    getLocationPermission();
                }
            }
        }
    }

    /**
     * Each call starts a one-shot getCurrentLocation request. The listener is tied to this
     * activity, so it is dropped when the activity stops. Failed tasks and null results are
     * ignored, so Intersinglet keeps its last good fix.
     */
    private void getDeviceLocation() {
        /*
         * Request the current location of the device, which may be null when
         * a location is not available.
         */
        try {
            // The permission is checked again here, and a SecurityException from the provider is
            // logged rather than propagated.
            if (locationPermissionGranted) {
                flClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cts.getToken())
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful()) {
                                location = task.getResult();
                                if (location != null) {
                                    interdata.setLocation(location);
                                }
                            }
                        }
                    });
            }
        } catch (SecurityException e)  {
            Log.e(TAG, "security exception " + e.getMessage());
        }
    }

    /**
     * Called by PlaceDialog after it has stored the wanted location. It navigates with the
     * list-to-map action id.
     */
    @Override
    public void onReach() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navController.navigate(R.id.action_nav_list_to_nav_map);
    }

    /**
     * Navigates only when the locator screen is current. Any exception, such as from a missing
     * current destination, is logged.
     */
    private void fromLocatorToMap() {
        NavController navController;
        try {
            navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            if(navController.getCurrentDestination().getId() == R.id.nav_locator) {
                navController.navigate(R.id.action_locator_to_map);
            }
        } catch (Exception e) {
            Log.e(TAG, "fromLocator: " + e.toString());
        }
    }

    /**
     * Находит на устройстве сенсоры - акселерометр и магнитный сенсор, необходимые для работы компаса
     * @return true, если найдены оба датчика. В противном случае - false
     */
    private boolean checkSensors(){
        SensorManager sensors = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        //если магнитметр не найден - возвращаем результат
        if(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null)
            return false;
            //проверяем, есть ли акселерометр
        else if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
            return false;
        else
            return true;
    }
}
