/*
 * Shows a status panel: help text is built from string resources on each resume, and info text is
 * refreshed every three seconds while the fragment is resumed. The shared Intersinglet instance
 * supplies the current location and the sensor flags. A Timer started in onResume posts each
 * refresh to the UI thread, and onPause cancels it.
 */
package brirevo.lodi.ui.info;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import brirevo.lodi.Intersinglet;
import brirevo.lodi.R;

import java.util.Timer;
import java.util.TimerTask;

public class InfoFragment extends Fragment {
    final String TAG="brirevo";

    private TextView textInfo, textHelp;

    Timer timer;
    private Intersinglet interdata=Intersinglet.getInstance();
    private final int UPDATE_PERIOD=3000;

    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root= inflater.inflate(R.layout.fragment_info, container, false);
        interdata=Intersinglet.getInstance();
        textInfo = root.findViewById(R.id.textInfo);
        textHelp= root.findViewById(R.id.textHelp);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        showHelp();
        final Activity activity = getActivity();
        // A cancelled Timer cannot schedule again, so each resume makes a new one to pair with the
        // cancel in onPause.
        timer=new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // The task runs on the Timer's own thread, so view updates are posted to the UI
                // thread. A tick already under way when the user leaves may run after the
                // fragment has left its activity, so it shows nothing then.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if(isAdded()) showInfo();
                    }
                });
            }
        };
        // The first refresh runs at once, then one runs every UPDATE_PERIOD ms (3000, so three
        // seconds).
        timer.schedule(task, 0, UPDATE_PERIOD);
    }
    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
    }

    /**
     * The text is rebuilt from empty on each tick: an accuracy line only when a location is known,
     * then the missing-magnet-sensor note when that flag is false. With neither, the view is
     * cleared.
     */
    void showInfo(){
        Location loc=interdata.getLocation();
        String info="";
        if(loc!=null){
            info+=getString(R.string.accuracy,loc.getAccuracy())+"\n";
        }
        if(!interdata.magnetSensor){
            info+=getString(R.string.no_magnetsensor);
        }
        textInfo.setText(info);
    }

    void showHelp(){
        String info="";
        String[] array;
        // Either the no-compass message or the compass instructions come first, and the
        // compass-off strings are appended in both cases; array items are joined with no
        // separator.
        if(!interdata.sensorExists){
            info+=getString(R.string.no_compass);
        }
        else{
            array= getResources().getStringArray(R.array.compass_text_array);
            for (String s : array) {
                info += s;
            }
        }
        array= getResources().getStringArray(R.array.compass_off_array);
        for (String s : array) {
            info += s;
        }
        textHelp.setText(info);

    }
}
