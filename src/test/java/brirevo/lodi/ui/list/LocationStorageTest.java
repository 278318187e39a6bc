/*
 * Adds 1001 places to a LocationStorage and checks its bound and order: 1000 are kept, newest
 * first, so the first one added is gone. Removing index 1000, one past the end, changes nothing.
 */
package brirevo.lodi.ui.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocationStorageTest {

    @Test
    public void keepsTheNewestFirstDropsTheOldestPastAThousandAndIgnoresRemovesPastTheEnd() {
        LocationStorage storage = new LocationStorage();
        for (int i = 0; i < 1001; i++) {
            PlaceModel place = new PlaceModel();
            place.setTitle("p" + i);
            storage.add(place);
        }
        assertEquals(1000, storage.size());
        assertEquals("p1000", storage.getPlaces().get(0).getTitle());
        // p1 at the last index shows that p0, the oldest, was the one dropped.
        assertEquals("p1", storage.getPlaces().get(999).getTitle());
        storage.remove(1000);
        assertEquals(1000, storage.size());
        storage.remove(0);
        assertEquals("p999", storage.getPlaces().get(0).getTitle());
    }
}
