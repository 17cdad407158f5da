/*
 * Lets the user preview two bundled sounds and install the chosen one as the device's default
 * ringtone, notification or alarm sound. Each preview button records the choice in selectedSound
 * and plays it through the shared player, which the stop button, onPause and onBackPressed stop
 * and release. The three install buttons call saveSoundAsRingtone only when settingsGranted is
 * true. That method copies the raw resource to external storage, registers it in MediaStore and
 * makes it the default for the given type. onCreate runs the storage check and then the
 * system-settings write check, whose dialogs, onActivityResult and onRequestPermissionsResult set
 * settingsGranted.
 */
package com.Lanberel.ezanzilsesi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Zilsesi extends AppCompatActivity {
	
   	/**
   	 * Static, so once a check or permission callback sets it true it stays true for later
   	 * instances of this activity in the same process; nothing here resets it.
   	 */
   	static boolean settingsGranted=false;
   	String defaultFileName="EzanZilSesi";	
   	/**
   	 * It stays 1 until a preview button is tapped, so saving without previewing installs ses13.
   	 */
   	int selectedSound=1;
   	/**
   	 * Serves as the request code both for the settings screen opened with startActivityForResult
   	 * and for requestPermissions, so onActivityResult and onRequestPermissionsResult each match on
   	 * it.
   	 */
   	private static int writeSettingsRequestCode=10980;
   	int storageRequestCode=99;
   	int storagePermissionState=0;
  	/**
  	 * Shared by playSound and every stop path; it is null before the first preview, which is one
  	 * reason each stop and release call is wrapped in a try block.
  	 */
  	MediaPlayer   player;	
  
   	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.zilsesi_lyt);
    	 
    	setupAdView();
    	
    	// ezan seç butonlarını düzenliyoruz
    	Button button_ezn1 = (Button) findViewById(R.id.button_ezn1);
    	button_ezn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedSound=1;
				playSound(R.raw.ses13);
			}
		});

    	Button button_ezn2 = (Button) findViewById(R.id.button_ezn2);
    	button_ezn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedSound=2;
				playSound(R.raw.ses14);
			}
		});
    
    	// durdurma butonu
    	ImageView imageView_seskes =(ImageView) findViewById(R.id.imageView_seskes);
    	imageView_seskes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	 			// Stopping an unset or already released player throws; the exception is ignored,
	 			// so the tap does nothing in that case.
	 			try {
					player.stop(); 
					player.release();
				} catch (Exception e) {
				}
			}
		});
  
    	/// ZİL BUTONUNU DÜZENLİYORUZ
    	Button button_zil=(Button) findViewById(R.id.button_zil);
    	button_zil.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The RingtoneManager type is passed straight through to setActualDefaultRingtoneUri.
				if (settingsGranted) {
					// setActualDefaultRingtoneUri writes a system setting, so saving is attempted
					// only after write-settings access was confirmed; the success toast shows only
					// when the save returned true.
					if (saveSoundAsRingtone(RingtoneManager.TYPE_RINGTONE)) showRingSetMessage();
				} else {
				  Toast.makeText(Zilsesi.this, "Cihazınızda Zil Sesi Ayarlanmasına izin verilmediği için işlem tamamlanamıyor. (Sorulduğunda izin vererek bu özelliği kullanabilirsiniz.)",Toast.LENGTH_LONG).show();
				}
			}

			
		});
    	
    	/// BİLDİRİM SESİ BUTONUNU DÜZENLİYORUZ
    	Button button_bildirim=(Button) findViewById(R.id.button_bildirim);
    	button_bildirim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (settingsGranted) {
					if (saveSoundAsRingtone(RingtoneManager.TYPE_NOTIFICATION)) showNotificationSetMessage();
				} else {
				  Toast.makeText(Zilsesi.this, "Cihazınızda Zil Sesi Ayarlanmasına izin verilmediği için işlem tamamlanamıyor. (Sorulduğunda izin vererek bu özelliği kullanabilirsiniz.)",Toast.LENGTH_LONG).show();
				}
			}
		});

    	/// ALARM SESİ BUTONUNU DÜZENLİYORUZ
    	Button button_alarm=(Button) findViewById(R.id.button_alarm);
    	button_alarm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (settingsGranted) {
					if (saveSoundAsRingtone(RingtoneManager.TYPE_ALARM)) showAlarmSetMessage();
				} else {
				  Toast.makeText(Zilsesi.this, "Cihazınızda Zil Sesi Ayarlanmasına izin verilmediği için işlem tamamlanamıyor. (Sorulduğunda izin vererek bu özelliği kullanabilirsiniz.)",Toast.LENGTH_LONG).show();
				}
			}
		});
    	
     	/// dosya oluşturma öncesi storage iznini sorduruyoruz
    	checkStoragePermission();
   	
    	/// zil sesi oluşturma izni için kontrol ediyoruz
    	checkWriteSettingsPermission(this);
    }

	
	private void setupAdView() {
		AdView adView=(AdView) findViewById(R.id.adView);
		PrayerTimeManager mngr=new PrayerTimeManager();
			// The ad request is built by PrayerTimeManager and loaded into the layout's ad view.
			adView.loadAd(mngr.createAdRequest());
	}

	   // Ses dosyası oluşturup kaydediyoruz
		public boolean saveSoundAsRingtone(int type) {
	            Resources RawResources = getBaseContext().getResources();
	            // ses13 is opened when selectedSound is 1, ses14 otherwise.
	            InputStream inputStreamRaw;
	            if (selectedSound==1) {
	           	 RawResources = getBaseContext().getResources();
		         inputStreamRaw = RawResources.openRawResource(R.raw.ses13);
	            } else {
	             inputStreamRaw = RawResources.openRawResource(R.raw.ses14);
	            }
	            byte[] buffer;
	            try {
	                // The buffer is sized from available() and filled by a single read call; any
	                // IOException makes the save return false before anything is written.
	                buffer = new byte[inputStreamRaw.available()];
	                inputStreamRaw.read(buffer);
	                inputStreamRaw.close();
	            } catch (IOException e) {
	                return false;
	            }
				
				
				// Files go under the external storage root in media/audio/ringtones, which is
				// created along with any missing parent folders when absent.
				String ratone_path = Environment.getExternalStorageDirectory().getPath()+"/media/audio/ringtones/";	            		        
				// This name is kept only for a type other than the three below.
				String ratone_name=defaultFileName+".mp3";
				
				// dosya türüne göre sesin adı değişiyor
				if (RingtoneManager.TYPE_RINGTONE==type) {
					// Each type gets its own file name, so installing a ringtone and then an alarm
					// leaves two separate files instead of overwriting one.
					ratone_name="EzanSesZil.mp3"; 
				} else if (RingtoneManager.TYPE_NOTIFICATION==type) {
					ratone_name="EzanSesBildirim.mp3";
				} else if (RingtoneManager.TYPE_ALARM==type) {
					   ratone_name="EzanSesAlarm.mp3";  
				} 
				
		        File ringtoneDir = new File(ratone_path);
		        if(!ringtoneDir.exists()) new File(ratone_path).mkdirs();
		        
	            // An existing file of the same name is overwritten; a write error returns false
	            // and skips the MediaStore steps.
	            try (FileOutputStream outputStream = new FileOutputStream(ratone_path+ratone_name)) {
	                outputStream.write(buffer);
	                outputStream.flush();
	            } catch (FileNotFoundException e) {
	                return false;
	            } catch (IOException e) {
	                return false;
	            }
				
	            	            	           
	            // Asks the media scanner to index the new file by its file URI.
	            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ ratone_path+ratone_name)));

	            File ringtoneFile = new File(ratone_path, ratone_name);  

	    	    ContentValues values = new ContentValues();
	    	    values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
	    	    values.put(MediaStore.MediaColumns.TITLE, ratone_name);
	    	    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
	    	    if (RingtoneManager.TYPE_RINGTONE==type) values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	    	    if (RingtoneManager.TYPE_NOTIFICATION==type) values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	    	    if (RingtoneManager.TYPE_ALARM==type) values.put(MediaStore.Audio.Media.IS_ALARM, true);
				   
	    	    Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
	    	    // Any MediaStore row already pointing at this path is deleted before the insert,
	    	    // so repeated saves of one type keep a single entry; saving the alarm twice, for
	    	    // example, replaces the EzanSesAlarm.mp3 row instead of adding a second.
	    	    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + ringtoneFile.getAbsolutePath() + "\"", null);
	    	    Uri newUri = getContentResolver().insert(uri, values);

	    	    // The inserted row's URI becomes the default for type; for example, selectedSound
	    	    // 2 with TYPE_ALARM writes ses14 to EzanSesAlarm.mp3, flags it IS_ALARM and sets
	    	    // it as the default alarm sound.
	    	    RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
		            	            
	            return true;
	        }

	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    
	      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        
	        // This code is requested only through the requestPermissions branch used below API 23;
	        // a granted first result sets settingsGranted, and a denial leaves it unchanged.
	        if (requestCode == writeSettingsRequestCode) {
	            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	            	Log.i("YAZMA İZNİ 3", "İZİN VAR!");
	            	settingsGranted=true;
	            	
	            }
	        }
	    }
	    
	    public void checkWriteSettingsPermission(Activity activity)
	    {
	     // For >=23 API
	      if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	      {
	          // From API 23 the right to write system settings is granted per app on a special
	          // settings screen, so canWrite is checked instead of a runtime permission.
	          if(Settings.System.canWrite(activity))
	          {
	              settingsGranted=true;
	          } else
	          {
	            showWriteSettingsDialog();
	          }
	      } else
	        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_SETTINGS)
	                == PackageManager.PERMISSION_GRANTED) {
	        		   settingsGranted=true;
	        } 
	        else {
	            showWriteSettingsDialog();
	        }
	    }
	    
	    public void showWriteSettingsDialog() {

	        // The dialog has one button, which either opens the per-app write-settings screen (API
	        // 23 and up) or requests the permission directly, both tagged with
	        // writeSettingsRequestCode.
	        AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
	        imageDialog.setTitle("LÜTFEN DİKKAT !!");
	        imageDialog.setMessage(getResources()
	                .getString(R.string.izinverme));
	        imageDialog.setNegativeButton("TAMAM",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                       if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
	                        // The package: URI opens the screen for this app directly.
	                        intent.setData(Uri.parse("package:" + getPackageName()));
	                        startActivityForResult(intent, writeSettingsRequestCode);
	                       }
	                       else {
	                           String[] PERMISSIONS_WRITE_SETTINGS = {Manifest.permission.WRITE_SETTINGS};
	                           ActivityCompat.requestPermissions(Zilsesi.this,
	                                    PERMISSIONS_WRITE_SETTINGS,
	                                    writeSettingsRequestCode);
	                       }
	                        dialog.cancel();
	                    }
	                });
	        imageDialog.show();

	    }

	    public void showStoragePermissionDialog() {

	        AlertDialog.Builder imageDialog = new AlertDialog.Builder(this);
	        imageDialog.setTitle("LÜTFEN DİKKAT !!");
	        imageDialog.setMessage("Ses dosyaları SD kartınızda saklanmaktadır. Bu nedenle sorulunca medya, dosya erişim iznini onaylamalısınız. Bunu cihazınızın Uygulama Ayarları bölümünden değiştirebilirsiniz.");
	        imageDialog.setNegativeButton("TAMAM",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Below API 23 storage permission is granted at install time, so there
	                        // the button only closes the dialog.
	                        if (Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
	                             requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
	                        }
	                        dialog.cancel();
	                 }
	                });
	        imageDialog.show();

	    }

	    @SuppressLint("NewApi")
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        if (requestCode == writeSettingsRequestCode) {
	            // The settings screen returns no grant result, so canWrite is queried again on
	            // return; this request code reaches startActivityForResult only on API 23 and up.
	            if (Settings.System.canWrite(this)) {
	                Log.d("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
	                Log.i("YAZMA İZNİ 2", "İZİN VAR!");
	                settingsGranted=true;
	            }
	        }
	    }
	    
	    @Override
	    public void onBackPressed() {
	    super.onBackPressed();

	    		// The player is stopped after the superclass call; exceptions from a null or
	    		// released player are ignored.
	    		try {
					player.stop();
					player.release();
				} catch (Exception e) {
				}

	    	// Applies the left and right animations to the transition out of this activity.
	    	overridePendingTransition(R.anim.left, R.anim.right);
	    }
	    
		@Override
		protected void onPause() { 	    	
	    	
	    		// Stopping before super.onPause keeps the preview from playing on after the
	    		// activity leaves the foreground.
	    		try {
					player.stop();
					player.release();
				} catch (Exception e) {
				}
	    	
			super.onPause();
		}

		private void checkStoragePermission() {
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				  // Holds the raw check result, PERMISSION_GRANTED or PERMISSION_DENIED; below API
				  // 23 it keeps its initial 0.
				  storagePermissionState=checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		     // For >=23 API
		        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
		                != PackageManager.PERMISSION_GRANTED) {
		             shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		        // The explanation dialog is shown whenever storage permission is missing on API 23
		        // and up, and its button triggers the actual request.
		        showStoragePermissionDialog();
		        }
		}
		
		private void showRingSetMessage() {
			Toast.makeText(Zilsesi.this, "Zil sesi ayarlandı. Ayarlar > Ses bölümünden değişiklik yapabilirisiniz.", Toast.LENGTH_LONG).show();
		}

		private void showNotificationSetMessage() {
			Toast.makeText(Zilsesi.this, "Bildirim sesi ayarlandı. Ayarlar > Ses bölümünden değişiklik yapabilirisiniz.", Toast.LENGTH_LONG).show();
		}
		
		private void showAlarmSetMessage() {
			Toast.makeText(Zilsesi.this, "Alarm sesi ayarlandı. Alarm > Ses Ayarları bölümünden değişiklik yapabilirisiniz.", Toast.LENGTH_LONG).show();
		}
		
		private void playSound(int id) {
			try {
				player.stop();
				player.release();								
			} catch (Exception e) {}
  		    // Any current player is stopped and released first, so only one preview plays at a
  		    // time; create then builds a new player for the raw resource id.
  		    player = MediaPlayer.create(getApplicationContext(),id);
  		    try {
 		    	// Exceptions from prepare are ignored, so start is still reached.
 		    	player.prepare();
  		    } catch (Exception e) {}
  		  player.start();
		}
}
