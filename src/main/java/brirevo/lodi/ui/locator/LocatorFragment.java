/*
 * Shows the device's position data and, while a target is being located, a round plot of the walk
 * from the start point toward the target, turned to match the compass heading. Accelerometer and
 * magnetic-field listeners registered in onResume keep the latest readings in arrays. A Timer tick
 * every three seconds runs on the UI thread: it turns those readings into a heading, rotates the
 * compass image, redraws the plot and distance texts, and reports approach speed measured over ten
 * ticks. The plot is drawn only between surfaceCreated and surfaceDestroyed. onPause unregisters
 * the sensors and cancels the timer.
 */
package brirevo.lodi.ui.locator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import brirevo.lodi.Intersinglet;
import brirevo.lodi.R;

import java.util.Timer;
import java.util.TimerTask;

public class LocatorFragment extends Fragment implements SurfaceHolder.Callback {
    final String TAG="brirevo";
    private Sensor sensorAccel, sensorMagnet;
    private SensorManager sensorManager;
    private int radius;
    private float width, height;
    private Bitmap space;
    private Context context;
    private SurfaceHolder holder;
    private Canvas canvas;
    private Paint paintGreen;

    private TextView textAltitude,textLatitude,textLongitude,
            textDistance, textAngle, textReport, textPassedDistance,textBearing;
    private ImageView compassView;
    private SurfaceView surface;
    private ConstraintLayout surfaceContainer;
    float[] valuesAccel=new float[3];
    float[] valuesMagnet=new float[3];
    float[] valuesResult=new float[3];
    float[] rotationMatrix=new float[9];
    private float currentDegree = 0f;
    /**
     * Heading in degrees taken from the azimuth, or 0 without a magnet sensor. It is subtracted
     * from every bearing so the plot turns with the device.
     */
    private float bearingDegree; //первая величина измерений

    Timer timer;
    private Intersinglet interdata=Intersinglet.getInstance();
    /**
     * With UPDATE_LOCATION_PERIOD at 3000 ms, ten ticks measure speed over 30 s.
     */
    private final int SPEED_FIX_PERIOD=10; //через столько тиков таймера считаем скорость
    private final int UPDATE_LOCATION_PERIOD=3000;
    /**
     * Target distance at the start of a speed window; speedReport(true) measures the change from
     * it.
     */
    private float distancePoint; //начальное расстояние
    /**
     * Time in ms at the start of that window, used as the divisor's start point.
     */
    private long millisPoint;


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root= inflater.inflate(R.layout.fragment_locator, container, false);
        interdata=Intersinglet.getInstance();
        textAltitude=root.findViewById(R.id.textAltitude);
        textLatitude=root.findViewById(R.id.textLatitude);
        textLongitude=root.findViewById(R.id.textLongitude);
        textDistance=root.findViewById(R.id.textDistance);
        textAngle=root.findViewById(R.id.textAngle);
        textReport=root.findViewById(R.id.textReport);
        textPassedDistance=root.findViewById(R.id.textPassedDistance);
        textBearing=root.findViewById(R.id.textBearing);
        surface=root.findViewById(R.id.surfaceView);
        compassView=root.findViewById(R.id.imageCompass);
        surfaceContainer =root.findViewById(R.id.surface_container);
        surface.getHolder().addCallback(this);
        width=container.getWidth();
        height=container.getHeight();
        // A container not yet laid out, as when the screen is restored, has width 0: the screen's
        // width stands in for it.
        if(width==0) width=getResources().getDisplayMetrics().widthPixels;
        // Example: a width of 1080 px gives radius 324, and a 648 px square surface and bitmap;
        // the plot centre is (radius, radius).
        radius=(int)Math.floor(width*0.3);
        surface.getLayoutParams().width=radius*2;
        surface.getLayoutParams().height=radius*2;

        context=getContext();
        // Background the size of the surface, filled dark green once. It is copied onto the canvas
        // first on each redraw to clear the old plot.
        space=Bitmap.createBitmap(radius*2, radius*2, Bitmap.Config.ARGB_8888);
        space.eraseColor(Color.rgb(0, 77, 64));
        paintGreen=new Paint();
        paintGreen.setAntiAlias(true);
        paintGreen.setStyle(Paint.Style.FILL);
        paintGreen.setARGB(255,129,199,132);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sensors are looked up here; listeners are registered in onResume only when
        // interdata.sensorExists is true.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(interdata.sensorExists) {
            sensorManager.registerListener(listener, sensorAccel, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(listener, sensorMagnet, SensorManager.SENSOR_DELAY_NORMAL);
        }

        final Activity activity = getActivity();
        // A new timer is made on each resume because a cancelled Timer cannot schedule again.
        timer=new Timer();
        TimerTask task = new TimerTask() {
            int iteration=-1; //нет сообщения
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A tick already under way when the user leaves may run after the
                        // fragment has left its activity.
                        if(!isAdded()) return;
                        // The heading is computed first because rotate and fillTargetData both use
                        // this tick's bearingDegree.
                        getDeviceOrientation();
                        rotate();
                        if(interdata.locateTarget){
                            fillTargetData();

                            // Counts ticks in a speed window. The first tick with a target moves
                            // the count from -1 to 0 and records the start point. At 10 the speed
                            // is computed and the count returns to -1, so a new window starts on
                            // the next tick.
                            iteration++;
                            if(iteration==0){
                                speedReport(false); //обнулить
                            }
                            if(iteration==SPEED_FIX_PERIOD) {
                                speedReport(true); //считать
                                iteration=-1; //начать отсчет заново
                            }
                        }
                        else{
                            // Losing the target closes the window, so a later target starts from a
                            // fresh start point and not a stale one.
                            iteration=-1; //нет сообщения
                        }

                        fillDeviceData();
                    }
                });
            }
        };
        timer.schedule(task, 0, UPDATE_LOCATION_PERIOD);

    }
    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(listener);
        timer.cancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        // When no target is set or locating is off, the background and no-target text are drawn.
        // Otherwise the canvas is posted without drawing, and the plot waits for the next
        // fillTargetData.
        canvas = holder.lockCanvas();
        if(interdata.getWantedLocation()==null||!interdata.locateTarget)
        {
            canvas.drawBitmap(space, 0, 0, null);
            Paint paintMagenta=new Paint();
            paintMagenta.setColor(Color.MAGENTA);
            paintMagenta.setTextSize(60);
            canvas.drawText(getString(R.string.no_target), 20, radius, paintMagenta);
        }

        holder.unlockCanvasAndPost(canvas);

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Until the surface is created again, the plot is not drawn.
        this.holder = null;
    }

    SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            switch(sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    for(int i =0; i < 3; i++){
                        // Only the latest three values are kept per sensor, and the next tick's
                        // getDeviceOrientation reads them.
                        valuesAccel[i] = sensorEvent.values[i];
                    }
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    for(int i =0; i < 3; i++){
                        valuesMagnet[i] = sensorEvent.values[i];
                    }
                    break;
            }
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    };

    private void getDeviceOrientation() {
        if(!interdata.magnetSensor){
            bearingDegree=0;
            return; //не ворочаем
        }

        // The rotation matrix comes from the gravity and magnetic readings. getOrientation writes
        // azimuth, pitch and roll in radians into valuesResult. Index 0, the azimuth (-180 to 180
        // after conversion), becomes the heading.
        SensorManager.getRotationMatrix(rotationMatrix, null, valuesAccel, valuesMagnet);
        SensorManager.getOrientation(rotationMatrix, valuesResult);
        valuesResult[0] = (float)Math.toDegrees(valuesResult[0]);
        valuesResult[1] = (float)Math.toDegrees(valuesResult[1]);
        valuesResult[2] = (float)Math.toDegrees(valuesResult[2]);
        bearingDegree=valuesResult[0];
    }

    //повернуть рамку рисунка
    void rotate() {
        String sDegree=String.format("%.0f",bearingDegree);
        textAngle.setText(sDegree);

        // Rotates the compass image about its centre from the last angle to the negated heading,
        // so the image turns against the device. fillAfter keeps the end angle after the 500 ms
        // animation, and currentDegree remembers it as the next start.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -bearingDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(500);
        ra.setFillAfter(true);
        currentDegree = -bearingDegree;
        compassView.startAnimation(ra);
    }

    void fillDeviceData(){
        //заполним данные
        Location loc=interdata.getLocation();
        interdata.getInitialLocation();
        interdata.getWantedLocation();
        // The device texts keep their last values when no location is known.
        if(loc==null)return;
        double altitude=loc.getAltitude();
        String v=getString(R.string.alt)+": " + String.format ("%1$.1f%2$s", altitude, "m");
        textAltitude.setText(v);
        v=getString(R.string.latitude)+": " + String.valueOf( loc.getLatitude());
        textLatitude.setText(v);
        v=getString(R.string.longitude)+": " + String.valueOf( loc.getLongitude());
        textLongitude.setText(v);

    }
    void fillTargetData(){
        Location loc=interdata.getLocation();
        Location first=interdata.getInitialLocation();
        Location second=interdata.getWantedLocation();

        // If the current, start or target location is missing, the no-target screen is drawn when
        // a surface exists, and the texts are left as they were.
        if(loc==null||first==null||second==null)
        {
            if(holder!=null) surfaceCreated(holder); //нет цели
            return;
        }
        //заполним данные
        float f1=loc.distanceTo(second);
        String v=getString(R.string.distance_to_target)+": " + String.format ("%1$.1f%2$s", f1, "m");
        textDistance.setText(v);
        f1=loc.distanceTo(first);
        v=getString(R.string.passed_distance)+": " + String.format ("%1$.1f%2$s", f1, "m");
        textPassedDistance.setText(v);
        f1=loc.bearingTo(second);
        v=getString(R.string.bearing)+": " + String.format ("%1$.0f%2$s", f1, "\u00B0");
        textBearing.setText(v);

        float r1,r2;
        // The radius is split by each distance's share of the total. r2 (start to current) =
        // radius × passed / (remaining + passed), and r1 (current to target) is the remaining
        // share less 10. Example: radius 300, 300 m passed and 100 m remaining give r2 225 and r1
        // 65, so the two segments fit inside the circle.
        r1=radius*(loc.distanceTo(second)/(loc.distanceTo(second)+loc.distanceTo(first)))-10;
        r2=radius*(loc.distanceTo(first)/(loc.distanceTo(second)+loc.distanceTo(first)));

        float a1,a2;
        // a1 is the bearing of the walk so far and a2 the bearing still to go. Subtracting the
        // heading turns them into screen angles relative to where the device points.
        a1=first.bearingTo(loc);
        a2=loc.bearingTo(second);

        double b1,b2;
        b1=Math.toRadians( a1-bearingDegree);
        b2=Math.toRadians( a2-bearingDegree);

        float x1,y1,x2,y2;
        // Bearing 0 points up: x = sin b × r and y = −cos b × r, because screen y grows downward.
        // Example: b = 90° gives (r, 0), to the right of the centre, which stands for the start
        // point.
        x1=(float)(Math.sin(b1)*r2);
        y1=(float)(-Math.cos(b1)*r2);

        x2=(float)(Math.sin(b2)*r1);
        y2=(float)(-Math.cos(b2)*r1);

        // Without a surface yet, only the texts are filled.
        if(holder==null) return;
        canvas=holder.lockCanvas();

        // Draw order is the background, the filled circle, the rim, rings at 2/3 and 1/3 of the
        // radius, then lines at 0°, 90° and ±45° (0.70711 is cos 45°).
        canvas.drawBitmap(space, 0, 0, null);
        canvas.drawCircle(radius, radius, radius, paintGreen);
        Paint paintKhaki=new Paint();
        paintKhaki.setStyle(Paint.Style.STROKE);
        paintKhaki.setAntiAlias(true);
        paintKhaki.setStrokeCap(Paint.Cap.ROUND);
        paintKhaki.setARGB(255,230,238,156);
        paintKhaki.setStrokeWidth(2);

        canvas.drawCircle(radius, radius, radius-6, paintKhaki);

        canvas.drawCircle(radius, radius, (float)radius*2/3, paintKhaki);
        canvas.drawCircle(radius, radius, (float)radius/3, paintKhaki);

        canvas.drawLine(radius,0,radius,radius*2,paintKhaki);
        canvas.drawLine(0,radius,radius*2,radius,paintKhaki);
        canvas.drawLine((float)(radius*(1d-0.70711)),(float)(radius*(1d-0.70711)),(float)(radius*(1d+0.70711)),(float)(radius*(1d+0.70711)),paintKhaki);
        canvas.drawLine((float)(radius*(1d+0.70711)),(float)(radius*(1d-0.70711)),(float)(radius*(1d-0.70711)),(float)(radius*(1d+0.70711)),paintKhaki);

        // paintRed is the same Paint object as paintKhaki, so each setting below carries over to
        // every later draw. The red target segment and the blue walked segment are drawn as
        // strokes, then the style switches to fill for the two end dots.
        Paint paintRed=paintKhaki;

        paintRed.setStrokeWidth(10);
        paintRed.setColor(Color.RED);
        canvas.drawLine(radius+x1,radius+y1,radius+x1+x2,radius+y1+y2,paintRed);

        paintRed.setColor(Color.BLUE);
        canvas.drawLine(radius,radius,radius+x1,radius+y1,paintRed);

        // The blue dot marks the current position at the end of the walked segment, and the red
        // dot marks the target.
        paintRed.setStyle(Paint.Style.FILL);
        canvas.drawCircle(radius+x1,radius+y1,10,paintRed);
        paintRed.setColor(Color.RED);
        canvas.drawCircle(radius+x1+x2,radius+y1+y2,10,paintRed);

        holder.unlockCanvasAndPost(canvas);
    }


    void speedReport(boolean isCalculate){
        Location loc=interdata.getLocation();
        Location second=interdata.getWantedLocation();
        if(loc==null||second==null)
        {
            return;
        }
        // With false, a window starts: the target distance and the current time are stored, and
        // nothing is shown.
        if(!isCalculate){
            //обнулить
            distancePoint=loc.distanceTo(second);
            millisPoint=System.currentTimeMillis();
            return;
        }
        else{
            //рассчитать скорость
            float distance=loc.distanceTo(second);
            float errorDistance=loc.getAccuracy();
            // Within 30 m, or within 1.2 × the reported accuracy, the closeness message replaces
            // any speed. Example: an accuracy of 40 m makes anything under 48 m count as close.
            if(distance<30||distance<errorDistance*1.2)
            {
                String sph=getString(R.string.you_are_close);
                textReport.setText(sph);
                return;
            }
            // A change smaller than 1.2 × accuracy is treated as noise and clears the report.
            if(Math.abs(distancePoint-distance)<errorDistance*1.2)
            {
                textReport.setText("");
                return;
            }
            double ms=System.currentTimeMillis()-millisPoint;
            // Metres per millisecond times 3600 gives km/h. Example: 100 m closer over 30000 ms
            // gives 100 × 3600 / 30000 = 12 km/h. A positive value means approaching and a
            // negative one means moving away.
            double speed=(distancePoint-distance)*3600/ms; //км/ч
            // Less than 1 km/h in either direction clears the report.
            if(Math.abs(speed)<1)
            {
                textReport.setText("");
                return;
            }
            //можно выдавать сообщение о скорости
            String sph="";
            if(speed<0)
            {
                sph=getString(R.string.moving_off_speed);
            }
            if(speed>0)
            {
                sph=getString(R.string.approach_speed);
            }

            // The sign picks the label, and the number keeps its sign, so moving off prints a
            // negative speed.
            sph += "\n"
                + String.format ("%1$.1f %2$s", speed, "km/h");
            textReport.setText(sph);
        }
    }


}
