/*
 * Holds one saved place as mutable fields: a title, a date kept as text, and an altitude, latitude
 * and longitude. Callers fill them through the setters after using the empty constructor.
 */
package brirevo.lodi.ui.list;

import java.io.Serializable;

/**
 * One saved place. It is stored inside LocationStorage, so it must stay Serializable.
 */
public class PlaceModel implements Serializable {
    private String title;
    /**
     * Kept as ready-made text; nothing here parses or checks its format.
     */
    private String date;
    private double altitude;
    private double latitude;
    private double longitude;

    /**
     * Leaves title and date null and the three numbers at 0 until the setters run.
     */
    public PlaceModel(){
    }
    public String getTitle(){
        return title;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public String getDate(){
        return date;
    }
    public void setDate(String date){
        this.date=date;
    }
    public double getAltitude(){
        return altitude;
    }
    public void setAltitude(double altitude){
        this.altitude=altitude;
    }
    public double getLatitude(){
        return latitude;
    }
    public void setLatitude(double latitude){
        this.latitude=latitude;
    }
    public double getLongitude(){
        return longitude;
    }
    public void setLongitude(double longitude){
        this.longitude=longitude;
    }
}
