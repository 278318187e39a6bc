/*
 * Shows a full-screen form that records the device's current place and saves it as a PlaceModel.
 * Intersinglet supplies both the latest location and the listener to notify. The listener is read
 * once in onCreate, so it must be registered there before the dialog is created. Each resume
 * stamps the current time and copies altitude, latitude and longitude into the fields. Add runs
 * validateInput, which parses and range-checks each coordinate, then builds the model, appends it
 * through DB.addItem, calls updateUI and dismisses. Cancel only dismisses.
 */
package brirevo.lodi;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import brirevo.lodi.ui.list.PlaceModel;

import java.util.Date;

/**
 * Full-screen dialog that saves the current place. getInstance returns the same fragment every
 * time; the system makes another only when it restores a dialog that was showing.
 */
public class AddDialog extends DialogFragment implements View.OnClickListener {

    private View v;
    private static final AddDialog addDialog = new AddDialog();
    private EditText altitudeEdit, latitudeEdit, longitudeEdit, titleEdit;
    private TextView dateText;
    private Button cancelButton, addButton;
    private PlaceModel pm;
    private Intersinglet interdata;
    private AddDialog.AddListener addListener;

    /**
     * The public no-argument constructor lets the fragment manager recreate the dialog when it
     * restores one.
     */
    public AddDialog(){}

    public interface AddListener{
        void updateUI();
    }

    public static AddDialog getInstance(){
        return addDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This applies a full-screen theme without a title bar. setStyle only takes effect when
        // called before the dialog is created, which is why it runs in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        interdata = Intersinglet.getInstance();
        // The listener is read only here, so a listener set in Intersinglet after this point is
        // not seen until onCreate runs again.
        addListener = interdata.getAddListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without a parent, and onStart sizes the window itself.
        v = inflater.inflate(R.layout.add_dialog, null);
        getDialog().setTitle(R.string.add_location);

        titleEdit = v.findViewById(R.id.add_dialog_title);
        altitudeEdit = v.findViewById(R.id.add_dialog_altitude);
        latitudeEdit = v.findViewById(R.id.add_dialog_latitude);
        longitudeEdit = v.findViewById(R.id.add_dialog_longitude);
        dateText = v.findViewById(R.id.add_dialog_date);
        cancelButton = v.findViewById(R.id.add_dialog_cancel_button);
        addButton = v.findViewById(R.id.add_dialog_add_button);

        // Both buttons route to onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        // getDialog can return null, so the window is resized only when a dialog exists.
        if (dialog != null)     {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Stretches the dialog window to fill the screen in both directions.
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // This runs on every resume, so coming back to the dialog refreshes the time and
        // overwrites any edited coordinates with the latest known location.
        fillForm();
    }

    private void fillForm(){
        // This timestamp is shown to the user and later saved unchanged as the place's date. It
        // uses year.month.day and a 24-hour time with seconds.
        CharSequence datetime = DateFormat.format("yyyy.MM.dd HH:mm:ss",new Date());
        dateText.setText(datetime);

        Location location = interdata.getLocation();
        // With no fix yet, the dialog warns and leaves the coordinate fields unfilled, but the
        // date is already set.
        if (location == null){
            Toast.makeText(getContext(), getString(R.string.geo_not_ready), Toast.LENGTH_LONG).show();
            return;
        }
        String stringValue;
        stringValue = String.valueOf(location.getAltitude());
        altitudeEdit.setText(stringValue);
        stringValue = String.valueOf(location.getLatitude());
        latitudeEdit.setText(stringValue);
        stringValue = String.valueOf(location.getLongitude());
        longitudeEdit.setText(stringValue);
    }

    private boolean validateInput(){

        double val;
        boolean validation = true;

        //altitude
        try {
            // An empty altitude is written back as 0.0, so a blank altitude passes and is saved as
            // 0.
            if (altitudeEdit.getText().length() == 0) altitudeEdit.setText("0.0");
            val = Double.parseDouble(altitudeEdit.getText().toString());
            // An out-of-range or unparsable value tints its field translucent red, and a valid one
            // resets it to white. Every field is checked even after one fails, so all bad fields
            // are marked at once. For example, latitude 91 or the text abc in longitude both make
            // the result false.
            if (val < -500 || val > 8850) {
                validation = false;
                altitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
            } else altitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e){
            validation = false;
            altitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
        }

        //latitude
        try {
            // Latitude must lie within -90 to 90 and longitude within -180 to 180, bounds
            // included. An empty field here fails parsing and is marked.
            val = Double.parseDouble(latitudeEdit.getText().toString());
            if (val < -90 || val > 90){
                validation = false;
                latitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
            } else latitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e){
            validation = false;
            latitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
        }

        //longitude
        try {
            val = Double.parseDouble(longitudeEdit.getText().toString());
            if (val < -180 || val > 180) {
                validation = false;
                longitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
            } else longitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e){
            validation = false;
            longitudeEdit.setBackgroundColor(Color.argb(100,255,0,0));
        }

        return validation;
    }

    private void saveLocation(){

        // The fields are parsed again below without a try. That works because validateInput has
        // just parsed each one and filled in an empty altitude.
        if (validateInput()) {
            pm = new PlaceModel();
            pm.setDate(dateText.getText().toString());
            pm.setTitle(titleEdit.getText().toString());
            pm.setAltitude(Double.parseDouble(altitudeEdit.getText().toString()));
            pm.setLatitude(Double.parseDouble(latitudeEdit.getText().toString()));
            pm.setLongitude(Double.parseDouble(longitudeEdit.getText().toString()));
            DB.addItem(getContext(), pm);
            // The listener is optional; when none was registered, the place is still saved and the
            // dialog still closes.
            if (addListener != null) addListener.updateUI();
            dismiss();
        } else
            Toast.makeText(getContext(), getString(R.string.incorrect_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        // Only the two wired buttons reach here, and any other id is ignored.
        switch (v.getId()){
            case R.id.add_dialog_add_button: {
                saveLocation();
                break;
            }
            case R.id.add_dialog_cancel_button: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }
}
