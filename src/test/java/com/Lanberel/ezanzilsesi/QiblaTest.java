/*
 * Tests the qibla screen: the compass arrow turned by the difference between the qibla angle of
 * the GPS fix and the orientation sensor's heading, the messages shown with no compass or no fix,
 * the nearby mosque search and QiblaCalculator on fixed coordinates. Sensors are added to
 * Robolectric's SensorManager shadow, and readings are pushed straight to the listeners the screen
 * registered.
 */
package com.Lanberel.ezanzilsesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashMap;
import java.util.List;

import prayer.QiblaCalculator;

public class QiblaTest extends AppTestBase {
    /**
     * Adds a magnetic field and an orientation sensor; without them the screen reports that the
     * device has no compass.
     */
    static void compass() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
    }

    /**
     * Sends one orientation event whose first value, the azimuth, is the given degrees, with the
     * other two values 0.
     */
    static void heading(float degrees) {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[]{degrees, 0, 0}).build());
    }

    /**
     * Returns the resource id the view's drawable was made from, to tell the arrow and frame
     * images apart.
     */
    static int image(MapsActivity maps, int id) {
        return shadowOf(((ImageView) maps.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The rotation the compass arrow ends at. */
    static double arrowTurn(MapsActivity maps) {
        Animation turn = maps.findViewById(R.id.iv_ok).getAnimation();
        // The first getTransformation call at time 0 starts the animation; the call at 1000 ms
        // then reads the frame taken as its end.
        turn.initialize(10, 10, 10, 10);
        Transformation end = new Transformation();
        turn.getTransformation(0, end);
        turn.getTransformation(1000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // For a rotation by θ the matrix holds cos θ at MSCALE_X and sin θ at MSKEW_Y, so atan2
        // gives θ back, e.g. 51.62.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    @Test
    public void compassTurnsToQiblaOfTheFix() {
        compass();
        gpsAt(41.0082, 28.9784);
        MapsActivity maps = start(MapsActivity.class);
        // The fix gives a qibla angle of 151.62; with heading 100 the arrow turns 151.62 - 100 =
        // 51.62 and the label rounds that to 52.
        assertEquals(151.62, maps.kiblaAngle, 0.01);
        heading(100);
        assertEquals("52 derece", text(maps, R.id.tv_kibleacisi));
        assertEquals(51.62, arrowTurn(maps), 0.01);
        assertEquals(R.drawable.compas_arrowk, image(maps, R.id.iv_ok));
        // At heading 147 the difference is 4.62, shown as 5, and both the arrow and the frame
        // switch to their right-hand images.
        heading(147);
        assertEquals("5 derece", text(maps, R.id.tv_kibleacisi));
        assertEquals(R.drawable.compas_arrow_rightk, image(maps, R.id.iv_ok));
        assertEquals(R.drawable.compas_bg_right, image(maps, R.id.iv_cerceve));
        // The zoom and map type clicks carry no assertion; they only have to pass without an
        // exception.
        click(maps, R.id.btn_z1);
        click(maps, R.id.btn_z2);
        // without Google Play services the map never arrives; the map type buttons wait for it
        click(maps, R.id.bt_h1);
        click(maps, R.id.btn_h2);
    }

    @Test
    public void withoutFixOrCompassTheScreenSaysSo() {
        // Without the added sensors the screen reports no compass; with them but no gpsAt call, a
        // heading reading brings the no-GPS message.
        MapsActivity noCompass = start(MapsActivity.class);
        assertTrue(text(noCompass, R.id.tv_gpsaciklama2).startsWith("Cihazınız pusula özelliğini desteklemiyor."));
        compass();
        MapsActivity maps = start(MapsActivity.class);
        heading(100);
        assertTrue(text(maps, R.id.tv_gpsaciklama2).startsWith("GPS konumunuz bulunamadı."));
    }

    @Test
    public void mosqueSearchParsesNearbyPlacesWithoutAMap() throws Exception {
        gpsAt(41.0082, 28.9784);
        MapsActivity maps = start(MapsActivity.class);
        // UrlDownloader and PlacesParser are inner classes, so they are made through the activity;
        // the reply must parse into two places, the first with its name and its latitude as a
        // string.
        String reply = maps.new UrlDownloader().downloadUrl(config.ApiConfig.placesUrl + "nearbysearch/json?location=41.0082,28.9784&radius=3000&type=mosque");
        List<HashMap<String, String>> places = maps.new PlacesParser().parse(reply);
        assertEquals(2, places.size());
        assertEquals("Sultanahmet Camii", places.get(0).get("place_name"));
        assertEquals("41.0054", places.get(0).get("lat"));
        // an entry without its reference is left out
        assertTrue(maps.new PlacesParser().parse("{\"results\":[{\"name\":\"A\",\"geometry\":{\"location\":{\"lat\":41,\"lng\":29}}}]}").isEmpty());
        // the button searches 3000 m around the fix; without Google Play services there is no map for the markers
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(maps, R.id.btn_camiler);
        assertEquals("Yakınınızdaki camiler bulunuyor...", toast());
        click(maps, R.id.btn_camiler);
        assertEquals("Yakınınızdaki camiler gösterildi...", toast());
    }

    @Test
    public void qiblaOfKnownPlaces() {
        // The three fixes lie in both hemispheres and on both sides of Greenwich, and the angles
        // run up to 295.15 for the one south of the equator.
        assertEquals(58.48, QiblaCalculator.calculate(40.7128, -74.0060), 0.01);
        assertEquals(118.99, QiblaCalculator.calculate(51.5074, -0.1278), 0.01);
        assertEquals(295.15, QiblaCalculator.calculate(-6.2088, 106.8456), 0.01);
    }
}
