/*
 * Reads the device's location through the platform LocationManager, using either the GPS or the
 * network provider depending on the useGPS flag and whether that provider is enabled. The
 * constructor calls connect at once. connect picks the provider, registers this object for updates
 * and copies the last known fix into latitude and longitude through updateCoordinates.
 * isLocationEnabled reports whether a provider was chosen, showGpsDialog offers the system
 * location settings, and stopUsingGps unregisters the listener added in connect.
 */
package com.Lanberel.ezanzilsesi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class LocationFetcher extends Service implements LocationListener {
	
	private static String TAG=LocationFetcher.class.getName();

	boolean gpsEnabled=false;
	boolean networkEnabled=false;
	boolean canGetLocation=false;
	
	Location lastLocation=null;
	protected LocationManager locationManager;
	
	double latitude;
	double longitude;
	
	private final Context context;
	
	int locationMode=1;	
	private String provider;

	
	public LocationFetcher(Context context, boolean useGPS) {
		this.context=context;
		connect(useGPS);
	}

	public boolean isLocationEnabled() {
		return canGetLocation;
	}
	
	@SuppressLint("MissingPermission")
	public void connect(boolean useGPS) {
		try {
			locationManager=(LocationManager) context.getSystemService(LOCATION_SERVICE);
			gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			// GPS is used only when asked for and enabled, and the network provider only when GPS
			// was not asked for and network is enabled; with useGPS true and GPS off, the network
			// provider is not used instead.
			if (gpsEnabled && useGPS){
				canGetLocation=true;
				Log.d(TAG, "Application use GPS Service");	
				provider=LocationManager.GPS_PROVIDER;
			} else if (networkEnabled && !useGPS) {
				canGetLocation=true;
				Log.d(TAG, "Application use Network State to get GPS coordinates");	
				provider=LocationManager.NETWORK_PROVIDER;
				
			}
			
			
			if (!provider.isEmpty()) {
				// Updates are requested at most every 30000 ms (30 s) and after at least 10 m of
				// movement, with this object as the listener.
				locationManager.requestLocationUpdates(provider, 30000, 10, this);
	 		
				if (locationManager!=null){
					
					// The last known fix is null when the provider has none cached, and
					// updateCoordinates then leaves latitude and longitude unchanged.
					lastLocation=locationManager.getLastKnownLocation(provider);
					updateCoordinates();
				
				}
			
			}
		} catch (Exception e) {
			// Any exception in connect, such as a SecurityException from the update request, is
			// logged and swallowed, so the constructor does not throw from here.
			Log.e(TAG, "Impossible to connect to LocationManager",e);
		}
	}
	
	
	
	public void showGpsDialog() {
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("GPS/HÜCRESEL AĞ KULLANILAMIYOR");
		builder.setMessage("Otomatik konum bulmak için GPS açılmalıdır. (Şebeke Konumu için Hücresel Ağ konumunu da aktifleştirmelisiniz.) Bu Mod ayarlarını aktifleştirmek için AYARLAR ekranını kullanabilirsiniz. ");
		builder.setPositiveButton("AYARLAR", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
	            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            context.startActivity(intent);				
			}
		} );
		
		builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   dialog.cancel();				
			}
		});
		try {
		builder.show();
		} catch (Exception e ) {
		}
	}
	
	public void stopUsingGps() {
		if (locationManager!=null) {
			// Removes the listener registered in connect; no other code in this class removes it.
			locationManager.removeUpdates(this);
		}
	}
	
	public void updateCoordinates() {
		if (lastLocation!=null) {
			
			latitude=lastLocation.getLatitude();
			longitude=lastLocation.getLongitude();
		}
		
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
