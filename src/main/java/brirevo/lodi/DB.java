/*
 * Keeps all saved places as one Java-serialized LocationStorage object in places.db, inside the
 * app's external DCIM files directory. Every change reads the whole list with readFile, edits it
 * in memory, and writes the whole list back with writeFile, which replaces the file. Read and
 * write failures are logged under the tag brirevo rather than passed to callers. addItem starts a
 * new list when the file is missing, while deleteItem and replaceItem change nothing when there is
 * no list to read.
 */
package brirevo.lodi;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import brirevo.lodi.ui.list.LocationStorage;
import brirevo.lodi.ui.list.PlaceModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DB {

    private static final String TAG = "brirevo";

    /**
     * The constructor does no work; every storage method is static and takes the context itself.
     */
    public DB(Context context){

    }

    /**
     * This overwrites the whole file with the given list. Its IOExceptions are caught and logged
     * here, so the catch blocks callers wrap around this method do not run.
     */
    public static void writeFile(Context context, LocationStorage locationStorage) throws IOException {
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "places.db");
            FileOutputStream fout = new FileOutputStream(file);
            ObjectOutputStream oout = new ObjectOutputStream(fout);
            oout.writeObject(locationStorage);
            oout.close();
            fout.close();
        } catch (IOException e){
            Log.e(TAG,"write error " + e.toString());
        }
    }

    /**
     * Returns null when the file is missing. A file that exists but cannot be read, or whose class
     * cannot be resolved, throws IOException.
     */
    public static LocationStorage readFile(Context context) throws IOException {
        LocationStorage locationStorage = null;
        try{
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "places.db");
            // Returning before any stream is opened is what separates a missing file (null) from a
            // damaged one (exception).
            if (!file.exists()) return null;
            FileInputStream streamIn = new FileInputStream(file);
            ObjectInputStream objectinputstream = new ObjectInputStream(streamIn);
            locationStorage = (LocationStorage) objectinputstream.readObject();
            objectinputstream.close();
        } catch (IOException e){
            Log.e(TAG,"read error " + e.toString());
            throw e;
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"class error " + e.toString());
            // The ClassNotFoundException is wrapped so callers handle a single exception type.
            throw new IOException(e);
        }
        return locationStorage;
    }

    public static void deleteItem(Context context, int position){
        LocationStorage locationStorage = null;
        try {
            // A damaged file is logged and, like a missing one, leaves locationStorage null, so
            // nothing is removed or rewritten.
            locationStorage = readFile(context);
        } catch (IOException e) {
            Log.e(TAG,"read error " + e.toString());
        }
        if (locationStorage != null) {
            locationStorage.remove(position);
            try {
                writeFile(context,locationStorage);
            } catch (IOException e) {
                Log.e(TAG,"write error " + e.toString());
            }
        } else Log.e(TAG,"deleteItem: locationStorage is null");
    }

    public static void addItem(Context context, PlaceModel pm){
        LocationStorage locationStorage = null;
        try {
            // Any exception here, including a failed cast of the stored object, is caught below
            // and stops the add.
            locationStorage = readFile(context);
        } catch (Exception e) {
            Log.e(TAG,"read error " + e.toString());
            // An existing file that cannot be read is left as it was, and the item is not added.
            return;
        }
        // A missing file starts a new list, so the first add creates the file.
        if (locationStorage == null) locationStorage = new LocationStorage();
        locationStorage.add(pm);
        try {
            writeFile(context,locationStorage);
        } catch (IOException e) {
            Log.e(TAG,"write error " + e.toString());
        }
    }

    public static void replaceItem(Context context, int position, PlaceModel pm){
        LocationStorage locationStorage = null;
        try {
            locationStorage = readFile(context);
        } catch (IOException e) {
            Log.e(TAG,"read error " + e.toString());
        }
        if (locationStorage != null) {
            // This follows the same read, edit and write sequence as deleteItem, with the change
            // made by LocationStorage.replace.
            locationStorage.replace(position, pm);
            try {
                writeFile(context,locationStorage);
            } catch (IOException e) {
                Log.e(TAG,"write error " + e.toString());
            }
        } else Log.e(TAG,"replaceItem: locationStorage is null");
    }

}
