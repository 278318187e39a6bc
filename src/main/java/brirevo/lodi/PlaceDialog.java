/*
 * Full-screen dialog that shows one saved place and lets the user edit it, delete it or set it as
 * the navigation target. The form is filled from pm, and the list position comes from index; both
 * are public static fields that this class reads but never assigns. Edits are range-checked field
 * by field and written back by position, after which the stored ListFragment is refreshed. The
 * reach button puts the place into Intersinglet as the wanted location and calls onReach on the
 * hosting activity, which must implement Reach.
 */
package brirevo.lodi;

import android.app.Dialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import brirevo.lodi.ui.list.ListFragment;
import brirevo.lodi.ui.list.PlaceModel;

public class PlaceDialog extends DialogFragment implements View.OnClickListener {
    
    private static final String TAG = "brirevo";

    /**
     * A single shared instance. Each getInstance call returns it and replaces the stored
     * listFragment.
     */
    private static final PlaceDialog instance = new PlaceDialog();
    private View rootView;
    public static PlaceModel pm = null;
    /**
     * A value of -1 marks no list position, and delete then skips the DB call.
     */
    public static int index = -1;
    private static ListFragment listFragment;
    private EditText titleEdit;
    private TextView dateText;
    private EditText altitudeEdit;
    private EditText latitudeEdit;
    private EditText longitudeEdit;
    private Button deleteButton;
    private Button editButton;
    private Button reachButton;
    private Button cancelButton;
    private Intersinglet interdata;

    public PlaceDialog(){}

    public static PlaceDialog getInstance(ListFragment frag){
        listFragment = frag;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a light full-screen theme without a title bar. onStart also stretches the dialog
        // window to match its parent in both directions.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.place_dialog, null);
        getDialog().setTitle(R.string.chosen_location);
        titleEdit = rootView.findViewById(R.id.dialog_title);
        dateText = rootView.findViewById(R.id.dialog_date);
        altitudeEdit = rootView.findViewById(R.id.dialog_altitude);
        latitudeEdit = rootView.findViewById(R.id.dialog_latitude);
        longitudeEdit = rootView.findViewById(R.id.dialog_longitude);
        deleteButton = rootView.findViewById(R.id.dialog_delete_place_button);
        reachButton = rootView.findViewById(R.id.dialog_reach_place_button);
        cancelButton = rootView.findViewById(R.id.dialog_cancel_button);
        editButton = rootView.findViewById(R.id.dialog_edit_place_button);
        deleteButton.setOnClickListener(this);
        reachButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
        // interdata is assigned here, so onClick depends on the dialog having been started.
        interdata = Intersinglet.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The form is refilled from pm on every resume, which overwrites any unsaved edits. If pm
        // is null, the fields keep whatever they last showed.
        fillForm();
    }

    private void fillForm(){
        if(pm == null) return;
        titleEdit.setText(pm.getTitle());
        dateText.setText(pm.getDate());
        altitudeEdit.setText(String.valueOf(pm.getAltitude()));
        latitudeEdit.setText(String.valueOf(pm.getLatitude()));
        longitudeEdit.setText(String.valueOf(pm.getLongitude()));
    }

    /**
     * Every field is checked even after an earlier one fails, so all bad fields are tinted in one
     * pass. Text that cannot be parsed counts the same as a value out of range. Empty altitude
     * becomes "0.0", but empty latitude or longitude fails. For example, latitude "91" turns
     * semi-transparent red, while "45.5" turns white.
     */
    private boolean validateInput(){
        boolean res = true;
        double d;
        try {
            if(altitudeEdit.getText().length() == 0) altitudeEdit.setText("0.0");
            d = Double.parseDouble(altitudeEdit.getText().toString());
            if(d < -500 || d > 8850) {
                res = false;
                altitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
            }
            else altitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            res = false;
            altitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
        }
        try {
            d = Double.parseDouble(latitudeEdit.getText().toString());
            if(d < -90 || d > 90) {
                res = false;
                latitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
            }
            else latitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            res = false;
            latitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
        }
        try {
            d = Double.parseDouble(longitudeEdit.getText().toString());
            if(d < -180 || d > 180) {
                res = false;
                longitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
            }
            else longitudeEdit.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            res = false;
            longitudeEdit.setBackgroundColor(Color.argb(100, 255, 0, 0));
        }
        return res;
    }

    /**
     * Runs only after validation passes. It builds a new PlaceModel from the form, copying the
     * date text unchanged, and calls DB.replaceItem with index. It then refreshes the list and
     * closes the dialog. If any field fails, a toast is shown and the dialog stays open for
     * correction.
     */
    private void updateData(){
        if(validateInput()) {
            PlaceModel pm2 = new PlaceModel();
            pm2.setDate(dateText.getText().toString());
            pm2.setTitle(titleEdit.getText().toString());
            pm2.setAltitude(Double.parseDouble(altitudeEdit.getText().toString()));
            pm2.setLatitude(Double.parseDouble(latitudeEdit.getText().toString()));
            pm2.setLongitude(Double.parseDouble(longitudeEdit.getText().toString()));
            DB.replaceItem(getContext(), index, pm2);
            listFragment.updateUI();
            dismiss();
        }
        else Toast.makeText(getContext(), getString(R.string.incorrect_data), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_reach_place_button:
                // Navigation needs a current device fix in Intersinglet. Without one, only a toast
                // is shown and the dialog stays open.
                if(interdata.getLocation() == null) {
                    Toast.makeText(getContext(), getString(R.string.geo_not_ready), Toast.LENGTH_LONG).show();
                    break;
                }
                // The target is built from the stored values in pm, not from the edit fields, so
                // unsaved edits are not used for navigation.
                Location wanted = new Location("user choice");
                wanted.setAltitude(pm.getAltitude());
                wanted.setLatitude(pm.getLatitude());
                wanted.setLongitude(pm.getLongitude());
                interdata.setWantedLocation(wanted);
                // The cast requires the hosting activity to implement Reach.
                Reach activity = (Reach) getActivity();
                activity.onReach();
                dismiss();
                break;
            case R.id.dialog_delete_place_button:
                // The list is refreshed and the dialog closed whether or not an item was deleted.
                if(index > -1) DB.deleteItem(getContext(), index);
                listFragment.updateUI();
                dismiss();
                break;
            case R.id.dialog_cancel_button:
                dismiss();
                break;
            case R.id.dialog_edit_place_button:
                updateData();
                break;
        }
    }

    public interface Reach {
        void onReach();
    }
}
