/*
 * Shows the qibla direction two ways: a compass arrow turned by the orientation sensor, and a map
 * line from the user's position to the Kaaba. onCreate starts the Play Services client, wires the
 * buttons, fills userLat/userLng through determineLocation, computes kiblaAngle and requests the
 * map asynchronously. onMapReady draws a first green line from that position and then calls
 * drawQiblaLine, which redraws in red once onConnected has stored a Play Services fix in
 * gpsLatitude/gpsLongitude. onSensorChanged recomputes kiblaAngle from userLat/userLng on every
 * event and animates the arrow. The mosque button sends a Places nearby-search request through
 * NearbyPlacesTask, which downloads off the UI thread, parses with PlacesParser and adds green
 * markers.
 */
package com.Lanberel.ezanzilsesi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import config.ApiConfig;
import prayer.QiblaCalculator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapsActivity extends FragmentActivity
        implements OnMapReadyCallback, SensorEventListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Null until onMapReady runs, so the buttons, zoom methods and drawQiblaLine all check it
     * before use.
     */
    private GoogleMap map;
    private SensorManager sensorManager;
    private ImageView compassFrame, compassArrow;
    /**
     * End rotation of the previous arrow animation, used as the start of the next one so the arrow
     * turns on from where it stopped.
     */
    private float lastAngle = 0f;
    TextView angleText;
    /**
     * Sent as the radius parameter of the nearby search; starts at 1000 and the mosque button
     * raises it to 3000 before searching.
     */
    private int searchRadius = 1000;
    /**
     * Set by the mosque button after its first search, so later clicks only show a toast instead
     * of searching again.
     */
    private boolean mosquesShown = false;
    double kiblaAngle;
    QiblaCalculator kiblaCalculator = new QiblaCalculator();
    PrayerTimeManager adHelper = new PrayerTimeManager();
    /**
     * Position used for the qibla angle and the map; several checks treat 0.0 in a coordinate as
     * "no location".
     */
    double userLat = 0.0;
    double userLng = 0.0;
    /**
     * Filled by onConnected from the fused Play Services location; both stay 0.0 until a fix
     * arrives.
     */
    double gpsLatitude = 0.0;
    double gpsLongitude = 0.0;
    private static int locationSource; //1 ise gps, 2 ise network, 3 ise Play Services, 0 ise hiçbiri
    /**
     * Built in onMapReady and drawQiblaLine; the zoom methods read them, which works because map
     * is non-null only after onMapReady has set them.
     */
    LatLng userLatLng;
    LatLng kaabaLatLng;
    MarkerOptions userMarker;
    MarkerOptions kaabaMarker;
    GoogleApiClient googleApiClient;
    private void loadAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adHelper.createAdRequest());
    }


    /**
     * Turns a Places nearby-search JSON response into one string map per place, with keys
     * place_name, vicinity, lat, lng and reference.
     */
    public class PlacesParser {

        // Parse JSON String Response to List of Places
        public List<HashMap<String, String>> parse(String result) {
            JSONArray placesArray = null;
            try {

                // Retrives the results array from the response.
                if (result == null) {
                    result = "";
                }
                Log.d("Places", "parse");
                // Create a JSONObject from the response String
                JSONObject object = new JSONObject(result);
                placesArray = object.getJSONArray("results");

            } catch (JSONException e) {
                Log.d("Places", "parse error");
                e.printStackTrace();
            }
            if (placesArray == null) {
                Log.i("null_hata", "null geldi");
                return null;
            }
            return getPlaces(placesArray);
        }

        /**
         * An entry that throws while being read is logged and skipped (getPlace then returns an
         * empty map). The remaining places are still returned.
         */
        private List<HashMap<String, String>> getPlaces(JSONArray placesArray) {
            int placesCount = placesArray.length();
            List<HashMap<String, String>> placesList = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> placeMap = null;

            Log.d("Places", "getPlaces");

            for (int i = 0; i < placesCount; i++) {
                try {
                    // Call getPlace to create the HashMap for the place
                    placeMap = getPlace((JSONObject) placesArray.get(i));
                    if (!placeMap.isEmpty()) placesList.add(placeMap);
                    Log.d("Places", "Adding places");

                } catch (JSONException e) {
                    Log.d("Places", "Error in Adding places");
                    e.printStackTrace();
                }
            }
            return placesList;
        }


        /**
         * Name and vicinity fall back to "-NA-" when absent. The puts happen only after every
         * field has been read, so any JSONException leaves the returned map empty.
         */
        private HashMap<String, String> getPlace(JSONObject placeObject) {

            HashMap<String, String> place = new HashMap<String, String>();
            String placeName = "-NA-";
            String vicinity = "-NA-";
            String latitude = "";
            String longitude = "";
            String reference = "";

            Log.d("getPlace", "Entered");

            try {
                // Extracting Place name, if available
                if (!placeObject.isNull("name")) {
                    placeName = placeObject.getString("name");
                }

                // Extracting Place Vicinity, if available
                if (!placeObject.isNull("vicinity")) {
                    vicinity = placeObject.getString("vicinity");
                }

                // Coordinates are kept as strings; showPlaces converts them with
                // Double.parseDouble.
                latitude = placeObject.getJSONObject("geometry").getJSONObject("location").getString("lat");
                longitude = placeObject.getJSONObject("geometry").getJSONObject("location").getString("lng");
                // A place without "reference" throws here, which discards the whole entry, not
                // just that field.
                reference = placeObject.getString("reference");

                place.put("place_name", placeName);
                place.put("vicinity", vicinity);
                place.put("lat", latitude);
                place.put("lng", longitude);
                place.put("reference", reference);

                Log.d("getPlace", "Putting Places");

            } catch (JSONException e) {
                Log.d("getPlace", "Error");
                e.printStackTrace();
            }
            return place;
        }
    }

    public class UrlDownloader {
        /**
         * Reads the whole response body into one string. Exceptions while connecting or reading
         * are logged and an empty string is returned; only the close in the finally block can
         * throw IOException to the caller.
         */
        public String downloadUrl(String geturl) throws IOException {
            String data = "";
            InputStream iStream = null;
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(geturl);
                // Creating an http connection to communicate with url
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting to url
                urlConnection.connect();
                // Reading data from url
                iStream = urlConnection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // readLine drops line breaks, so the lines are joined with no separator; this
                // leaves JSON valid because breaks only occur between tokens.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
                Log.d("downloadUrl", data.toString());
                br.close();
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return data;
        }
    }

    /**
     * Expects params[0] to be the GoogleMap and params[1] the URL, as searchMosques packs them.
     * doInBackground runs on a worker thread and onPostExecute back on the UI thread, which is
     * where markers may be added.
     */
    public class NearbyPlacesTask extends AsyncTask<Object, String, String> {
        GoogleMap map;
        String url;
        String response;

        @Override
        protected String doInBackground(Object... params) {

            try {
                Log.d("GetNearbyPlacesData", "doInBackground entered");
                map = (GoogleMap) params[0];
                url = (String) params[1];

                UrlDownloader downloadUrl = new UrlDownloader();
                response = downloadUrl.downloadUrl(url);
                Log.d("GooglePlacesReadTask", "doInBackground Exit");
            } catch (Exception e) {
                Log.d("GooglePlacesReadTask", e.toString());
            }
            // Stays null if an exception is thrown before the download assigns it; parse then
            // turns null into a null list.
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("GooglePlacesReadTask", "onPostExecute Entered");
            List<HashMap<String, String>> nearbyPlacesList = null;
            PlacesParser placesParser = new PlacesParser();
            nearbyPlacesList = placesParser.parse(result);
            // A null list means the response could not be parsed, so no markers are added and the
            // camera does not move.
            if (nearbyPlacesList == null)
                return;

            showPlaces(nearbyPlacesList);
            Log.d("GooglePlacesReadTask", "onPostExecute Exit");
        }

        private void showPlaces(List<HashMap<String, String>> nearbyPlacesList) {
            // The map passed in is null when the search started before the map was ready.
            if (map == null) {
                return;
            }
            for (int i = 0; i < nearbyPlacesList.size(); i++) {
                Log.d("onPostExecute", "Entered into showing locations");
                MarkerOptions markerOptions = new MarkerOptions();
                HashMap<String, String> googlePlace = nearbyPlacesList.get(i);

                double lat = Double.parseDouble(googlePlace.get("lat"));
                double lng = Double.parseDouble(googlePlace.get("lng"));
                String placeName = googlePlace.get("place_name");
                String vicinity = googlePlace.get("vicinity");
                LatLng latLng = new LatLng(lat, lng);
                markerOptions.position(latLng);
                markerOptions.title(placeName);
                markerOptions.snippet(vicinity);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                map.addMarker(markerOptions);
                // The camera is re-centred on the user at zoom 14 once per marker; the end view is
                // the same for any count, and with zero places it is not moved at all.
                map.moveCamera(CameraUpdateFactory.newLatLng(userLatLng));
                map.animateCamera(CameraUpdateFactory.zoomTo(14));

            }
        }
    }

    /**
     * The map reference is captured now; if the map is not ready yet the task still downloads but
     * showPlaces returns without drawing.
     */
    private void searchMosques() {

        if (!mosquesShown) {
            Log.d("onClick", "Button is Clicked");
            // Uses the current userLat/userLng, so the search is centred on whatever
            // determineLocation or drawQiblaLine last set.
            String url = buildPlacesUrl(userLat, userLng, "mosque"); // user location needed!
            Object[] DataTransfer = new Object[2];
            DataTransfer[0] = map; // variable that indicates the map object
            DataTransfer[1] = url;
            Log.d("onClick", url);

            NearbyPlacesTask nearbyPlacesTask = new NearbyPlacesTask();
            nearbyPlacesTask.execute(DataTransfer);

        } else {
            Toast.makeText(this, "Yakınınızdaki camiler gösterildi...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * For lat 41.0, lng 29.0, radius 3000 and type "mosque" this yields placesUrl +
     * "nearbysearch/json?location=41.0,29.0&radius=3000&type=mosque&sensor=true&key=" followed by
     * the key.
     */
    private String buildPlacesUrl(double lat, double lng, String type) {
        StringBuilder urlBuilder = new StringBuilder(ApiConfig.placesUrl + "nearbysearch/json?");
        urlBuilder.append("location=").append(lat).append(",").append(lng);
        urlBuilder.append("&radius=").append(searchRadius);
        urlBuilder.append("&type=").append(type);
        urlBuilder.append("&sensor=true");
        urlBuilder.append("&key=").append("YOUR_API_KEY");
        return urlBuilder.toString();
    }

    /**
     * Prefers the Play Services fix; otherwise reads a GPS fetcher and then a network fetcher,
     * stopping each right after one read. GPS wins unless one of its coordinates is 0.0, in which
     * case the network values are used even if they are zero too.
     */
    private void determineLocation()
    {
        //Mümkünse Play Services konumu ile bakalım

        double gpsLat=gpsLatitude;
        double gpsLng=gpsLongitude;
        LocationFetcher gpsFetcher=null;
        // A zero in either coordinate counts as no Play Services fix.
        if (gpsLat==0.0 || gpsLng==0.0) {

            //Play Services ile alınamadı ise
            //GPS ve network ile alalım
            adHelper.requestLocationPermission(this);
            //Paralel deneme yapmak istiyoruz
            gpsFetcher=new LocationFetcher(this, true);
            double gpsLatParalel=0.0;
            double gpsLngParalel=0.0;
            Location loc=null;
            // When the provider is off, the values below stay 0.0 and feed the fallback checks.
            if (gpsFetcher.isLocationEnabled())
            {
                loc=gpsFetcher.lastLocation;
                gpsLatParalel=gpsFetcher.latitude;
                gpsLngParalel=gpsFetcher.longitude;
                Log.i("PARALEL GPS", String.valueOf(gpsLatParalel) + " ve " + String.valueOf(gpsLngParalel));

                if (loc!=null) {   Log.i("PARALEL locationGPS", String.valueOf(loc.getLatitude()) + " ve " + String.valueOf(loc.getLongitude())); }
            }
            gpsFetcher.stopUsingGps(); //Direkt durdur

            LocationFetcher networkFetcher=new LocationFetcher(this, false);
            double netLatParalel=0.0;
            double netLngParalel=0.0;
            if (networkFetcher.isLocationEnabled())
            {
                loc=networkFetcher.lastLocation;
                netLatParalel=networkFetcher.latitude;
                netLngParalel=networkFetcher.longitude;
                Log.i("PARALEL NETWORK", String.valueOf(netLatParalel) + " ve " + String.valueOf(netLngParalel));

                if (loc!=null) {   Log.i("PARALEL locationNET", String.valueOf(loc.getLatitude()) + " ve " + String.valueOf(loc.getLongitude())); }

            }
     networkFetcher.stopUsingGps();
            userLat = gpsLatParalel;
            userLng = gpsLngParalel;
            locationSource=1;//gps
            // Example: GPS gives (41.0, 0.0), so the network pair replaces it and locationSource
            // becomes 2.
            if (gpsLatParalel==0.0 || gpsLngParalel==0.0)
            {
                //Alınamadı
                userLat = netLatParalel;
                userLng = netLngParalel;
                locationSource=2;//network
            }
        }
        else
        {
            userLat = gpsLat;
            userLng = gpsLng;
            locationSource=3; //PlayServices
        }

        // Only both coordinates at zero count as no location here; the dialog is shown only when
        // the fetchers were created, which is the case on this path.
        if (userLat==0.0 && userLng==0.0)
        {
            locationSource=0; //Hiçbiri alınamadı
            if (gpsFetcher!=null) {gpsFetcher.showGpsDialog();};
        }

    }

    /**
     * Runs only once Play Services has supplied a fix. It replaces userLat/userLng with that fix,
     * clears the map, which removes mosque markers and the green line from onMapReady, then adds
     * the Kaaba marker, centres the camera on the user at zoom 14 with tilt 45 and draws a red
     * line.
     */
    private void drawQiblaLine()
    {
        if (gpsLatitude==0.0 && gpsLongitude==0.0) {return;} //gps konumu alınmamış ise devamına izni yok
        //Draw Line if got location
        if (map != null) {
            // A fix with only one zero coordinate passes the check above but leaves
            // userLat/userLng unchanged here.
            if (gpsLatitude!=0.0 && gpsLongitude!=0.0) {

                userLat = gpsLatitude;
                userLng = gpsLongitude;

            };

            MapsInitializer.initialize(this.getBaseContext());
            map.clear();
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            map.setMyLocationEnabled(true);

            userLatLng = new LatLng(userLat, userLng);
           kaabaLatLng = new LatLng(QiblaCalculator.KAABA_LAT, QiblaCalculator.KAABA_LNG);

           userMarker = new MarkerOptions().position(userLatLng).title("ŞİMDİ BURADASINIZ")
                    .snippet("Çizgi, Kıble Yönünüzdür!");

            kaabaMarker = new MarkerOptions().position(kaabaLatLng).title("KABE")
                    .snippet("Mescid-i Haram");
            kaabaMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.kabe));
            map.addMarker(kaabaMarker);

            CameraPosition cameraPosition = new CameraPosition.Builder().target(userLatLng).zoom(14).bearing(0).
                    tilt(45).build();

            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            map.addPolyline(new PolylineOptions().add(userLatLng, kaabaLatLng).
                    width(5F).color(Color.RED));
        }
    }

    /**
     * Fits both the user and the Kaaba on screen with 40 px padding, whatever the distance between
     * them.
     */
    private void zoomToFitBounds() {

        if (map == null) {
            return;
        }

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boundsBuilder.include(userLatLng); // User's location marker
        boundsBuilder.include(kaabaLatLng); // Qiblah location marker

        LatLngBounds bounds = boundsBuilder.build();       // Set up camera bounds to fit the user location marker and Qiblah location marker
        int padding = 40; // Adjust as needed
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);          // Zoom to fit bounds

        map.animateCamera(cameraUpdate);
    }

    /**
     * Both animations start at once; the second replaces the first, so the camera ends at zoom 15
     * with tilt 40.
     */
    private void zoomToUser() {

        if (map == null) {
            return;
        }

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 13));

        CameraPosition cameraPosition = new CameraPosition.Builder().target(userLatLng) // User's location
                .zoom(15) // Adjust this value to zoom in or out as needed
                .tilt(40) // Adjust the tilt angle as needed
                .build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * A null last location leaves the determineLocation values in place. drawQiblaLine copies the
     * fix into userLat/userLng only when the map exists, so until onMapReady the compass keeps
     * using the earlier position.
     */
    @Override
    public void onConnected(Bundle bundle) {
         Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null)
        {
            gpsLongitude = lastLocation.getLongitude();
            gpsLatitude = lastLocation.getLatitude();
            Log.i("PARALEL API",String.valueOf(gpsLatitude) + "    " + String.valueOf(gpsLongitude));
            drawQiblaLine();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * connect returns at once; the result arrives later through onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * determineLocation must run before QiblaCalculator.calculate because the angle is computed
     * from userLat/userLng; getMapAsync comes late, and onMapReady is called only after the map
     * has loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiblepusulasi);
        buildGoogleApiClient();
        ((Button) findViewById(R.id.bt_h1)).setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                if (map == null) {
                    return;
                }
                map.setMapType(map.MAP_TYPE_NORMAL);
            }
        });


        ((Button) findViewById(R.id.btn_h2)).setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                if (map == null) {
                    return;
                }
                map.setMapType(map.MAP_TYPE_HYBRID);
            }
        });

        ((Button) findViewById(R.id.btn_z1)).setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                zoomToUser();
            }
        });

        ((Button) findViewById(R.id.btn_z2)).setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                zoomToFitBounds();
            }
        });

        ((Button) findViewById(R.id.btn_camiler)).setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                Toast.makeText(MapsActivity.this, "Yakınınızdaki camiler bulunuyor...", Toast.LENGTH_LONG).show();
                // The radius is raised before searchMosques builds the URL, and mosquesShown is
                // set only after it, so the first click still searches.
                searchRadius = 3000;
                searchMosques();
                mosquesShown = true;
            }
        });


        adHelper.requestLocationPermission(this);
        //Burada location
        determineLocation();

        compassArrow = (ImageView) findViewById(R.id.iv_ok);
        compassFrame = (ImageView) findViewById(R.id.iv_cerceve);
        angleText = (TextView) findViewById(R.id.tv_kibleacisi);
        // Initial value only; onSensorChanged recomputes it on every sensor event.
        kiblaAngle = QiblaCalculator.calculate(userLat, userLng);
        Log.i("KIBLE ACISI YRDSNF:",""+kiblaAngle);



        this.sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        loadAd();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the connect in buildGoogleApiClient, called from onCreate.
        googleApiClient.disconnect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered in onResume and removed here, so no sensor events arrive while the activity
        // is not in the foreground.
        this.sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PackageManager pm = getPackageManager();
        this.sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
        // The magnetic field sensor is checked, but the orientation sensor is the one registered;
        // without a magnetometer the compass never updates and only the text and toast explain
        // why.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        } else {
            TextView aciklama1 = (TextView) findViewById(R.id.tv_gpsaciklama2);
            aciklama1.setText("Cihazınız pusula özelliğini desteklemiyor. Kıble yönünü bulmak için haritayı kullanabilirsiniz.");
            aciklama1.setTextColor(Color.RED) ;
            Toast.makeText(this,"Cihaz, pusula özelliğini desteklemiyor.",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * values[0] of the orientation sensor is the azimuth in degrees. Example: kiblaAngle 151.6 and
     * azimuth 100.4 give angle 100, the text "52 derece" and an arrow rotation of 51.6.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        kiblaAngle = QiblaCalculator.calculate(userLat, userLng);
        //Burada kontrol yapsak iyi olur
        if (userLat==0.0 || userLng==0.0)
                {
        ((TextView) findViewById(R.id.tv_gpsaciklama2)).setText("GPS konumunuz bulunamadı. Tekrar deneyiniz.\n" +
                "(GPS kullanma izni verilmiş olmalıdır.)");
        compassArrow.setImageResource(0);
        return;
    }

        float angle = Math.round(event.values[0]);
        angleText.setText(Math.round(kiblaAngle - angle) + " derece");

        // Turns from lastAngle, the previous kiblaAngle minus heading, to the qibla direction
        // relative to the heading. fillAfter keeps the arrow at its end rotation after the 210 ms
        // run.
        final RotateAnimation rotateAnimation = new RotateAnimation(lastAngle, (float) kiblaAngle - angle, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(210);
        rotateAnimation.setFillAfter(true);
        compassArrow.startAnimation(rotateAnimation);
        lastAngle = (float) kiblaAngle - angle;
        // Within 7 degrees either way the arrow and frame switch to their "right" images; for
        // example 151.6 minus 147 gives 4.6 and switches them.
        if (Math.abs(lastAngle) <= 7) {
            compassArrow.setImageResource(R.drawable.compas_arrow_rightk);
            compassFrame.setImageResource(R.drawable.compas_bg_right);
        } else {
            compassArrow.setImageResource(R.drawable.compas_arrowk);
            compassFrame.setImageResource(R.drawable.compas_bg);
        }
        if (userLat==0.0 || userLng==0.0) {
            ((TextView) findViewById(R.id.tv_gpsaciklama2)).setText("GPS konumunuz bulunamadı. Tekrar deneyiniz.\n" +
                    "(GPS kullanma izni verilmiş olmalıdır.)");
        }
    }

    /**
     * Keeps the map and draws a first green line from the determineLocation position; the
     * drawQiblaLine call then clears it and redraws in red if a Play Services fix has already
     * arrived.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(this.getBaseContext());

        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        userLatLng = new LatLng(userLat, userLng);
         kaabaLatLng = new LatLng(QiblaCalculator.KAABA_LAT, QiblaCalculator.KAABA_LNG);

        userMarker = new MarkerOptions().position(userLatLng).title("BURADASINIZ")
                .snippet("Çizgi, Kıble Yönünüzdür!");

        kaabaMarker = new MarkerOptions().position(kaabaLatLng).title("KABE")
                .snippet("Mescid-i Haram");
        kaabaMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.kabe));
        map.addMarker(kaabaMarker);

        CameraPosition cameraPosition = new CameraPosition.Builder().target(userLatLng).zoom(14f).bearing(0f).
                tilt(45).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.addPolyline(new PolylineOptions().add(userLatLng, kaabaLatLng).
                width(5F).color(Color.GREEN));

        drawQiblaLine();

    }
}
