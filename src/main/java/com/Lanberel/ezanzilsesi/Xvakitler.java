/*
 * Runs the same country, city and district pick over tappable rows, but each level is fetched
 * synchronously on the calling thread. onClick stores the tapped row's name and code, calls
 * loadNext under the old step flag and then moves the flags on, so the third tap leads to
 * showProgress. saveAndSchedule, run on a worker thread, fetches the times for the three codes and
 * saves the district code. It then copies the pick into AppState.savedSelection, stores the times
 * and location through PrefStore, and opens MainActivity. restoreSelection separately re-fetches
 * and re-imports times for a location PrefStore already holds, using only the Context it is given.
 */
package com.Lanberel.ezanzilsesi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import prayer.AppState;
import app.prayer.PrayerApi;
import prayer.PrefStore;
import config.ApiConfig;

public class Xvakitler extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set in onCreate before loadCountries, because createListItem inflates every row with it.
     */
    private LayoutInflater layoutInflater;

	/**
	 * Holds the rows of the current level; loadNext clears it before the next level is filled.
	 */
	LinearLayout listLayout;

	ProgressDialog progressDialog;

	String empty = ""; //  unused

	/**
	 * Filled from the tapped labels' text; after the save they also sit in AppState.savedSelection
	 * slots 3 to 5.
	 */
	String countryName,cityName,districtName;
	/**
	 * Decimal strings of the labels' view ids, so a code "07" parsed to 7 is stored as "7".
	 */
	String countryId, cityId, districtId;

	Boolean countryChosen = false;
	/**
	 * Exactly one step flag is true while picking. After the district tap none is, and further row
	 * taps change nothing.
	 */
	Boolean countryStep = false;
	Boolean cityStep = false;
	Boolean districtStep = false;
	Boolean selectionDone = false;

	/**
	 * After a successful load these refer to PrayerApi's static arrays themselves, not to copies.
	 */
	String[] names;
	String[] ids;


	/**
	 * Built with the instance; restoreSelection replaces both with new objects before it uses
	 * them.
	 */
	PrayerApi prayerApi = new PrayerApi();
	PrefStore prefStore = new PrefStore();


    private void goToMainScreen() {
        // The intent is built from the application context. CLEAR_TOP finishes the activities
        // above an existing MainActivity, including this one.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
		overridePendingTransition(R.anim.left,R.anim.right);
	}

	/**
	 * Rows come from PrayerApi.names and PrayerApi.codes, which loadNamesAndCodes fills as parallel
	 * arrays. Only the status "TAMAM" counts as success; anything else shows the dialog, whose
	 * buttons both go to the main screen.
	 */
	private void loadCountries() {
        // The fetch blocks the calling thread, so the rows are in place, or the dialog is shown,
        // when this method returns.
        final String Fetch_Status = prayerApi.loadNamesAndCodes("ulke", "0");
		Log.i("tamam mı?",Fetch_Status);
		if (Fetch_Status.equals("TAMAM")) {

			names = PrayerApi.names;
			ids = PrayerApi.codes;
			for (int i=0;i<names.length;i++) {
	            listLayout.addView(createListItem(names[i],ids[i]));
	        }
	
		} else {
			// The same dialog as showErrorDialog, built inline here instead of calling it.
			AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(this);
	        alertDialog3.setTitle("VERİLER ALINAMIYOR");
	        alertDialog3.setMessage("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
	        		+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
	        		+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
	        		+ "Bir süre sonra tekrar deneyebilirsiniz.");

	        alertDialog3.setPositiveButton("ANA EKRAN", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});
	        alertDialog3.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});

	        alertDialog3.show();
		}

	}
	/**
	 * Same flow as loadCountries for the level "ilce"; ilid is the tapped city's code passed on by
	 * loadNext.
	 */
	private void loadDistricts(final String ilid) {
        final String Fetch_Status = prayerApi.loadNamesAndCodes("ilce", ilid);
		Log.i("tamam mı?",Fetch_Status);
		if (Fetch_Status.equals("TAMAM")) {

			names = PrayerApi.names;
			ids = PrayerApi.codes;
			for (int i=0;i<names.length;i++) {
	            listLayout.addView(createListItem(names[i],ids[i]));
	        }
			
		} else {
			AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(this);
	        alertDialog3.setTitle("VERİLER ALINAMIYOR");
	        alertDialog3.setMessage("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
	        		+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
	        		+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
	        		+ "Bir süre sonra tekrar deneyebilirsiniz.");

	        alertDialog3.setPositiveButton("ANA EKRAN", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});
	        alertDialog3.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});

	        alertDialog3.show();
		}

	}
	/**
	 * Same flow as loadCountries for the level "sehir"; ulkeid is the tapped country's code passed
	 * on by loadNext.
	 */
	private void loadCities(final String ulkeid) {
        final String Fetch_Status = prayerApi.loadNamesAndCodes("sehir", ulkeid);
		Log.i("tamam mı?",Fetch_Status);
		if (Fetch_Status.equals("TAMAM")) {

			names = PrayerApi.names;
			ids = PrayerApi.codes;
			for (int i=0;i<names.length;i++) {
	            listLayout.addView(createListItem(names[i],ids[i]));
	        }
			
		} else {
			AlertDialog.Builder alertDialog3 = new AlertDialog.Builder(this);
	        alertDialog3.setTitle("VERİLER ALINAMIYOR");
	        alertDialog3.setMessage("Eğer İnternet bağlantınızdan kaynaklanan bir durum değilse geçici bir sistem hatası olmuş olabilir ve en kısa sürede düzeltilecektir.\n"
	        		+ "E-Psota adresimiz üzerinden bizimle iletişim kurabilirsiniz.\n\n"
	        		+ "Olası İnternet Sorunları: Çocuk koruması aktif olan bazı internet sağlayıcılarda verilerin alınmasında sorun yaşanabilmektedir. Yine bağlantı hızınız çok düşükse veri almakta sorun yaşanabilir.\n\n"
	        		+ "Bir süre sonra tekrar deneyebilirsiniz.");

	        alertDialog3.setPositiveButton("ANA EKRAN", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});
	        alertDialog3.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					goToMainScreen();
				}
			});

	        alertDialog3.show();
                               
		}
		
	}
	/**
	 * Dispatches on the flags as they stood before the tap that called it. Country and city taps
	 * load the next level for the tapped code, and the state after the district tap starts the
	 * save. A city row with code "539" leads to loadDistricts("539").
	 */
	private void loadNext(int index) {
		if (countryStep) {
			
			// The previous level's rows are removed before the next fetch fills the same
			// container.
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
        final String PrayerTimeUrl = ApiConfig.baseUrl + "getdiyanetvakit/" + countryId + "/" + cityId + "/" + districtId;

        // Runs on the worker thread from showProgress, so this fetch does not hold up the UI
        // thread.
        final String times = prayerApi.fetchSafely(PrayerTimeUrl);

		// The district code is stored on its own before the full pick is saved.
		prefStore.setDistrict(this, districtId);

        // A fresh six-slot array replaces any earlier one: codes go in slots 0 to 2, names in
        // slots 3 to 5.
        AppState.savedSelection = new String[6];
        AppState.savedSelection[0]=countryId; AppState.savedSelection[1]=cityId; AppState.savedSelection[2]=districtId;
        AppState.savedSelection[3]=countryName; AppState.savedSelection[4]=cityName; AppState.savedSelection[5]=districtName;

		// Times are imported before the location is saved, and the main screen opens only after
		// both calls return.
		prefStore.importPrayerTimes(this, times, cityName, districtName,"");
		prefStore.saveQuickLocation(this, countryName, cityName, districtName, countryId, cityId, districtId);

		 goToMainScreen();
	}

	/**
	 * Reads the slots of loadQuickLocation's array as follows: 1 and 2 hold the city and district
	 * names, and 3 to 5 hold the codes that go into the URL. The method touches no views, so it
	 * needs only a Context and not a created screen.
	 */
	public void restoreSelection(Context context) {
		prefStore = new PrefStore(); prayerApi = new PrayerApi();
		String[] prevSelection = prefStore.loadQuickLocation(context);
		// "0" in the city-code slot counts as no stored location, and the method returns without
		// fetching.
		if (prevSelection[4].equals("0")) return;
		cityName=prevSelection[1];
		districtName = prevSelection[2];

		// For stored codes 2, 539 and 9541 this yields the URL ending
		// "getdiyanetvakit/2/539/9541", the same form saveAndSchedule builds.
		final String PrayerTimeUrl = ApiConfig.baseUrl + "getdiyanetvakit/" + prevSelection[3] + "/" + prevSelection[4] + "/" + prevSelection[5];

		final String times = prayerApi.fetchSafely(PrayerTimeUrl);
		// Only the times are imported; saveQuickLocation is not called, so the stored location
		// stays as it was.
		prefStore.importPrayerTimes(context, times, cityName, districtName,"");
	}
	
	
	
	
	public void showProgress()    {
			
		progressDialog = ProgressDialog.show(this, "Lütfen Bekleyin ...", "Vakitler alınıyor...", true);
		// Non-cancelable, so the back key cannot close the dialog during the save. The worker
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
	 * for a non-numeric code. onClick reads it back from the label, which is the view carrying the
	 * listener.
	 */
	public View createListItem(String title,String id) {

		View view = layoutInflater.inflate(R.layout.listesatiri_lyt, null);

		TextView label =(TextView) view.findViewById(R.id.TextView_listeyeradi);
		label.setText(title);
		label.setId(Integer.parseInt(id));
		label.setOnClickListener(this);
		return view;
	}
	
	
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left,R.anim.right);
		// Besides finishing this screen, back also starts MainActivity with CLEAR_TOP, so it lands
		// on the main screen instead of on the previous activity.
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because list labels are the only views given this activity as their click
		// listener.
		TextView textview = (TextView)v;
		int listid = v.getId();

	    if (countryStep) {
	        countryName=""; cityName="";districtName="";
	        countryChosen = true;
	        countryName = textview.getText().toString();
	        countryId =""+v.getId();
	        // loadNext runs before the flags change, so it still sees countryStep and fills the
	        // list with cities for this code.
	        loadNext(listid);
	        countryStep = false; cityStep = true;
        } else
        if (cityStep) {
	        cityName = textview.getText().toString();
            cityId = ""+v.getId();
            // countryChosen is set in the country branch. When it is false, cityStep is cleared
            // first, so loadNext goes straight to showProgress.
            if (!countryChosen) {
                cityStep = false;
                selectionDone = true;
                loadNext(listid);
                return;
            }
            loadNext(listid);
            cityStep = false; districtStep = true;

        } else if (districtStep) {
	        districtName = textview.getText().toString();
            districtId = ""+v.getId();
            selectionDone = true;
            // Only districtStep is set at this point, so loadNext falls to showProgress.
            loadNext(listid);

            districtStep = false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xvakitler);

		// The pick starts at the country level.
		countryStep = true;
		cityStep = false;
		districtStep = false;

        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listLayout =(LinearLayout) findViewById(R.id.lnr_liste);

        // The fetch runs on this thread, so the country rows exist before onCreate returns.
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
    public void onDestroy()   {
		super.onDestroy();
		// Cancels a progress dialog still showing at destruction, because a window left open by a
		// destroyed activity is leaked.
		if (progressDialog!=null) {
	              if (progressDialog.isShowing())   {
		            progressDialog.cancel();
	              }
        }
    }
    /** Shows the data-fetch error dialog; both buttons return to the main screen. */
    public void showErrorDialog(String message) {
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
}
