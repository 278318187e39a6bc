package brirevo.lodi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, and no more: MainActivity is created and resumed, the user
 * allows the location permission, the GPS reports the fix given as -Dlat and -Dlng (none without
 * them), the app's own timers run for -Dseconds (3), and what the screen shows is written to the
 * PNG -Dout (target/screen.png). A plain `mvn test` skips this class: run it with
 * `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        String latitude = System.getProperty("lat"), longitude = System.getProperty("lng");
        if (latitude != null && longitude != null) {
            phone.fix(Double.parseDouble(latitude), Double.parseDouble(longitude), 0, 5);
        }
        phone.start();
        phone.answer(true);
        phone.run(1000 * Long.parseLong(System.getProperty("seconds", "3")));
        View screen = phone.activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("out", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream png = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen written to " + out);
        phone.close();
    }
}
