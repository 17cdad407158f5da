/*
 * Walks the user through a three-level location pick: country, then city, then district. Each
 * level is fetched from PrayerApi by level name and parent code and drawn as tappable rows in
 * listLayout. The step flags track progress: onClick records the tapped row's name and code, calls
 * loadNext while the old step is still set, and only then moves the flags on. After the district
 * tap, showProgress runs saveAndSchedule on a worker thread. That method fetches the times for the
 * three codes, stores them and the location through PrayerDatabase2, and returns to MainActivity.
 */
package com.Lanberel.ezanzilsesi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prayer.PrayerApi;
import app.prayer.PrayerDatabase2;
import config.ApiConfig;

public class Vakitler extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * Set in onCreate before the first load, because createListItem inflates every row with it.
	 */
	private LayoutInflater layoutInflater;
	
	/**
	 * Holds the rows of the current level; loadNext empties it before the next level is fetched.
	 */
	LinearLayout listLayout;
	
	PrayerApi prayerApi;
	PrayerDatabase2 prayerDatabase;

	ProgressDialog progressDialog;
	
	String empty ="";
	/**
	 * Filled from the tapped labels' text and later handed to PrayerDatabase2 together with the
	 * codes.
	 */
	String countryName,cityName,districtName;
	/**
	 * Codes are decimal strings of the labels' view ids, so a code "07" parsed to 7 comes back as
	 * "7".
	 */
	String countryId, cityId, districtId;
	
	Boolean countryChosen = false;
	/**
	 * Exactly one of countryStep, cityStep and districtStep is true while picking. After the
	 * district tap all three are false, and later row taps pass through onClick without effect.
	 */
	Boolean countryStep = false; 
	Boolean cityStep = false; 
	Boolean districtStep = false;
	Boolean selectionDone = false;

	/**
	 * After each successful load these refer to the same arrays as PrayerApi.names and
	 * PrayerApi.codes; the assignment does not copy them.
	 */
	String[] names;
	String[] ids;
	
	private void goToMainScreen() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes the activities that sit above an existing MainActivity in the task,
		// this screen among them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.left,R.anim.right);
	}
	
	/**
	 * Rows come from the arrays loadNamesAndCodes leaves in PrayerApi.names and PrayerApi.codes.
	 * names[i] pairs with ids[i], so ids must be at least as long as names. Any status other than
	 * "TAMAM" shows the error dialog instead, and a null status would throw at equals. The list is
	 * fetched on a worker thread, and the rows or the dialog are added on the UI thread.
	 */
	private void loadCountries() {
		new Thread(new Runnable() {
			public void run() {
				final String Fetch_Status = prayerApi.loadNamesAndCodes("ulke", "0");
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("tamam mı?",Fetch_Status);
						if (Fetch_Status.equals("TAMAM")) {

							names = PrayerApi.names;
							ids = PrayerApi.codes;
							for (int i=0;i<names.length;i++) {
								listLayout.addView(createListItem(names[i],ids[i]));
							}
			
						} else {
							showErrorDialog("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
									+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
									+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
									+ "Bir süre sonra tekrar deneyebilirsiniz.");
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Same flow as loadCountries for the level "ilce"; ilid is the tapped city's code passed on by
	 * loadNext.
	 */
	private void loadDistricts(final String ilid) {
		new Thread(new Runnable() {
			public void run() {
				final String Fetch_Status = prayerApi.loadNamesAndCodes("ilce", ilid);
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("tamam mı?",Fetch_Status);
						if (Fetch_Status.equals("TAMAM")) {

							names = PrayerApi.names;
							ids = PrayerApi.codes;
							for (int i=0;i<names.length;i++) {
								listLayout.addView(createListItem(names[i],ids[i]));
							}
			
						} else {
							showErrorDialog("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
									+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
									+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
									+ "Bir süre sonra tekrar deneyebilirsiniz.");
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Same flow as loadCountries for the level "sehir"; ulkeid is the tapped country's code passed
	 * on by loadNext.
	 */
	private void loadCities(final String ulkeid) {
		new Thread(new Runnable() {
			public void run() {
				final String Fetch_Status = prayerApi.loadNamesAndCodes("sehir", ulkeid);
				runOnUiThread(new Runnable() {
					public void run() {
						Log.i("tamam mı?",Fetch_Status);
						if (Fetch_Status.equals("TAMAM")) {

							names = PrayerApi.names;
							ids = PrayerApi.codes;
							for (int i=0;i<names.length;i++) {
								listLayout.addView(createListItem(names[i],ids[i]));
							}
			
						} else {
							showErrorDialog("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
									+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
									+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
									+ "Bir süre sonra tekrar deneyebilirsiniz.");
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Dispatches on the flags as they stood before the tap that called it. A country tap loads
	 * cities, a city tap loads districts, and the state after the district tap starts the save.
	 * index is the tapped label's view id, so a country row with code "2" leads to
	 * loadCities("2").
	 */
	private void loadNext(int index) {
		if (countryStep) {
			
			// Old rows go at once on the UI thread, while the new rows are posted later by the
			// load thread, so the list stays empty until the fetch ends.
			listLayout.removeAllViews();
			loadCities(String.valueOf(index));
			
		} else if (cityStep) {
			
			listLayout.removeAllViews();
			loadDistricts(String.valueOf(index));
		} else {
			showProgress();
		}
	}
	private void saveAndSchedule() {
		// With codes 2, 539 and 9541 the URL ends in "getdiyanetvakit/2/539/9541".
		final String PrayerTimeUrl =ApiConfig.baseUrl + "getdiyanetvakit/" + countryId + "/" + cityId + "/" + districtId;
		// Runs on the worker thread from showProgress, so this blocking fetch stays off the UI
		// thread.
		final String times = prayerApi.fetchSafely(PrayerTimeUrl);

		// Times are stored before the location, and the main screen opens only after both calls
		// return.
		prayerDatabase.saveTimes(this, times, cityName, districtName,"");
		prayerDatabase.saveLocation(this, countryName, cityName, districtName, countryId, cityId, districtId);

		 goToMainScreen();
	}  
	public void showProgress()    {
		progressDialog = ProgressDialog.show(this, "Lütfen Bekleyin ...", "Vakitler alınıyor...", true);
		// Non-cancelable, so the back key cannot close the dialog while the save runs. The worker
		// dismisses it only after saveAndSchedule has returned.
		progressDialog.setCancelable(false);
		new Thread(new Runnable() {  
			public void run() {

				saveAndSchedule();

				progressDialog.dismiss(); 
			}  
		}).start();

	}

	/**
	 * The code becomes the label's view id through parseInt, which throws NumberFormatException
	 * for a non-numeric code. The listener is set on the label, not on the row, so onClick
	 * receives that TextView and reads the code back with getId.
	 */
	public View createListItem(String title,String id) {

		View view = layoutInflater.inflate(R.layout.listesatiri_lyt, null);

		TextView label =(TextView) view.findViewById(R.id.TextView_listeyeradi);
		label.setText(title);
		label.setId(Integer.parseInt(id));
		label.setOnClickListener(this);
		return view;
	}
	
	
	public void showErrorDialog(String message) {
		// A list that fails after the screen was left has no window to show the dialog in.
		if (isFinishing()) return;
		// Both buttons lead to the main screen, so a failed list is not retried from this dialog.
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
		alertDialog2.setTitle("VERİLER ALINAMIYOR");
		alertDialog2.setMessage(message);
		alertDialog2.setPositiveButton("ANA EKRAN", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				 goToMainScreen();
			}
		});
		alertDialog2.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				goToMainScreen();
			}
		});

		alertDialog2.show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left,R.anim.right);
		
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.vakitler);
        
        // Lifts StrictMode checks for the UI thread. The lists and the times are fetched on worker
        // threads.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        prayerApi = new PrayerApi();
        prayerDatabase = new PrayerDatabase2();
		// The walk starts at the country level, which loadCountries below fills.
		countryStep = true; 
		cityStep = false;
		districtStep = false; 

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listLayout =(LinearLayout) findViewById(R.id.lnr_liste);

        // Comes after layoutInflater and listLayout are set, because the rows it posts use both.
        loadCountries();
        
        TextView textview_vktbaslik = (TextView)findViewById(R.id.textView_vakitbaslik);
        textview_vktbaslik.setOnClickListener(new View.OnClickListener() {
  
	        @Override
	        public void onClick(View v) {
		        // Title clicks are consumed without action
	        }
        });
        
    }
    @Override
	public void onClick(View v) {
    	// The cast holds because list labels are the only views given this activity as their click
    	// listener.
    	TextView textview = (TextView)v;
    	int listid = v.getId();
    	
    	if (countryStep) {
			countryName=""; cityName=""; districtName="";
			countryChosen = true; 
			countryName = textview.getText().toString();
			countryId =""+v.getId(); 
			// loadNext runs before the flags change, so it still sees countryStep and loads the
			// cities for this code.
			loadNext(listid);
			countryStep = false; cityStep = true; 
		} else
		if (cityStep) {
			cityName = textview.getText().toString();
			cityId = ""+v.getId(); 
			// countryChosen is set by the country branch. When it is false, the walk ends at the
			// city: cityStep is cleared first, so loadNext goes straight to showProgress.
			if (!countryChosen){
				cityStep = false;
				selectionDone = true;
				loadNext(listid);
				return;
			}
			loadNext(listid);
			cityStep = false; districtStep = true; 
		} else
		if (districtStep) {
			districtName = textview.getText().toString();
			districtId = ""+v.getId(); 
			selectionDone = true;
    		// Only districtStep is set here, so loadNext falls to showProgress and the save
    		// begins.
    		loadNext(listid);
			districtStep = false; 
		}

	}

     @Override
     public void onDestroy()   {
    	 super.onDestroy();
    	 // Cancels a progress dialog that is still showing when the activity is destroyed, because
    	 // a window left open by a destroyed activity is leaked.
    	 if (progressDialog!=null) {
    	 if (progressDialog.isShowing())   {
    		 progressDialog.cancel();
          }
    	 }
    }
}
