/*
 * Serializable list of places, kept newest first and capped at MAX_SIZE (1000) entries.
 */
package brirevo.lodi.ui.list;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class LocationStorage implements Serializable {
    final int MAX_SIZE=1000;
    public Vector<PlaceModel> places;
    public LocationStorage(){
        places=new Vector<>();
    }
    public LocationStorage(Vector<PlaceModel> v)
    {
        places=v;
    }
    public void add(PlaceModel pm)
    {
        // A new place goes to index 0. At 1001 entries the last, oldest one is dropped, so add
        // never grows the list past 1000.
        places.add(0,pm);
        if(places.size()>MAX_SIZE)
            places.remove(places.size()-1);
    }
    public void remove(int index)
    {
        // An index at or past the end is ignored instead of throwing.
        if(places.size()>index)
            places.remove(index);
    }
    public void replace(int index,PlaceModel pm)
    {
        places.set(index,pm);
    }
    public List<PlaceModel> getPlaces()
    {
        return places;
    }
    public int size(){
        return places.size();
    }
    public boolean isEmpty(){
        return places.isEmpty();
    }
}
