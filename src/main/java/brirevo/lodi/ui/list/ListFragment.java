/*
 * Lists saved places in a RecyclerView and opens a PlaceDialog for a tapped row. Each resume
 * reloads the whole list through DB.readFile into a fresh adapter. While resumed, the fragment is
 * registered on the shared Intersinglet as the AddDialog listener, so updateUI can be called back
 * to redraw the list. A tapped row hands its place and position to PlaceDialog through static
 * fields just before the dialog is shown.
 */
package brirevo.lodi.ui.list;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brirevo.lodi.AddDialog;
import brirevo.lodi.DB;
import brirevo.lodi.Intersinglet;
import brirevo.lodi.PlaceDialog;
import brirevo.lodi.R;

import java.io.IOException;
import java.util.List;

public class ListFragment extends Fragment implements AddDialog.AddListener {
    private final String TAG="brirevo";
    private RecyclerView placesRecyclerView;
    private PlaceDialog placeDialog;
    private Intersinglet interdata;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root= inflater.inflate(R.layout.fragment_list, container, false);
        placesRecyclerView=root.findViewById(R.id.recycler);
        placesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        interdata=Intersinglet.getInstance();
        // One dialog object is kept per created view and reused by every row click.
        placeDialog = PlaceDialog.getInstance(this);
        return root;
    }

    @Override
    public void updateUI() {
        // On a read error storage stays null, so any earlier adapter is left in place and only a
        // log line is written.
        LocationStorage storage=null;
        try {
            storage=DB.readFile(getContext());
        } catch (IOException e) {
            Log.e(TAG,"ListFragment reading DB error "+e.toString());
        }
        if(storage!=null){
            List<PlaceModel> places=storage.getPlaces();
            // The adapter wraps the storage's own list, which LocationStorage keeps with the
            // newest place at index 0.
            placesRecyclerView.setAdapter(new LocationAdapter(places));
        }
        else Log.e(TAG,"updateUI: no data");
    }



    @Override
    public void onResume() {
        super.onResume();
        updateUI();
        // Pairs with the null set in onPause, so the listener is set only while this list is on
        // screen.
        interdata.setAddListener(this);

    }
    @Override
    public void onPause() {
        super.onPause();
        interdata.setAddListener(null);

    }

    private class LocationHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        private TextView titleView, dateView;
        private PlaceModel pm;
        /**
         * Adapter position of the row, which equals the place's index in the stored list because
         * the adapter shows that list in order.
         */
        private int index;

        public LocationHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.title);
            dateView = view.findViewById(R.id.date);
        }

        public void bindLocation(PlaceModel pm, int index) {
            titleView.setText(pm.getTitle());
            dateView.setText(pm.getDate());
            this.pm=pm;
            this.index=index;

        }

        @Override
        public void onClick(View view) {
            try {
                // The chosen place and its index are passed through static fields of PlaceDialog,
                // set before show is called; a later tap overwrites them.
                PlaceDialog.index= index;
                PlaceDialog.pm = pm;
                placeDialog.show(getChildFragmentManager(), "R.string.chosen_location");
            }
            catch(Exception ex)
            {
                // Any exception while showing is logged, and the tap then has no other effect.
                Log.e(TAG,"Dialog show error "+ex.toString());
            }
        }
    }

    private class LocationAdapter extends RecyclerView.Adapter<LocationHolder>
    {

        private List<PlaceModel> placesList;

        public LocationAdapter(List<PlaceModel> locations) {
            placesList = locations;
        }

        @Override
        public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater
                    .inflate(R.layout.list_item, parent, false);
            return new LocationHolder(view);
        }

        @Override
        public void onBindViewHolder(LocationHolder holder, int position) {
            holder.bindLocation(placesList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return placesList.size();
        }
    }
}
