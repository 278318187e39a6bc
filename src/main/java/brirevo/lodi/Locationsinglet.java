/*
 * Requests one high-accuracy current location from the fused location provider and hands it to a
 * callback. getInstance(Context) must run first with an Activity, because it sets the static
 * context, client and completion listener that findLocation uses. findLocation starts the request,
 * then blocks the calling thread on the listener's monitor for up to one second. The listener
 * stores a successful result and notifies, and the waiting thread passes any stored location to
 * the caller.
 */
package brirevo.lodi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class Locationsinglet {

    private static final String TAG = "brirevo";
    private static final Locationsinglet ourInstance = new Locationsinglet();
    private static FusedLocationProviderClient client;
    private static Location location;
    private static Context context;
    private static Activity activity;
    private static OnCompleteListener<Location> ocl;
    private OnGotLocation caller;
    private CancellationTokenSource cts = new CancellationTokenSource();

    private Locationsinglet() {
    }

    public static Locationsinglet getInstance(Context con){
        // The cast requires con to be an Activity, and every call replaces the client and the
        // completion listener.
        activity = (Activity) con;
        context = con;
        client = LocationServices.getFusedLocationProviderClient(activity);
        ocl = new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                synchronized (this) {
                    // A failed task has no result, and location keeps what it held.
                    if (task.isSuccessful()) location = task.getResult();
                    // wakes the thread waiting in findLocation
                    this.notify();
                }
            }
        };
        return ourInstance;
    }

    public static Locationsinglet getInstance(){
        return ourInstance;
    }

    public interface OnGotLocation{
        void onGotLocation(Location loc);
    }

    public void findLocation(OnGotLocation caller) throws InterruptedException {

        this.caller = caller;

        // Returns without calling the caller when neither fine nor coarse location permission is
        // granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"Location permissions not granted");
            return;
        }

        if (client == null) {
            Log.d(TAG,"client is null");
            return;
        }

        Log.d(TAG,"findLocation started");

        try {
            // The caller also serves as the executor for the completion listener, so it must
            // implement Executor. Otherwise the cast throws, the error is logged, and the wait
            // below simply runs out.
            client.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, cts.getToken()).addOnCompleteListener((Executor) caller,ocl);
        } catch (Exception e){
            Log.e(TAG,"error on getCurrentLocation\n" + e.toString());
        }

        // waits at most one second for the location result
        synchronized (ocl){
            try {
                ocl.wait(1000);
                // location is not cleared between calls, so when no new result arrives within the
                // second, the one from an earlier call is passed on again. If no result has ever
                // arrived, the caller is not called.
                if (location != null) {
                    Log.d(TAG,"Latitude is " + String.valueOf(location.getLatitude()));
                    caller.onGotLocation(location);
                }
            } catch (InterruptedException e){
                Log.e(TAG,"error on wait\n" + e.toString());
            }
        }
    }
}
