package app.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * What ApiAvailability and PlayServicesUtil ask about Google Play services on this device.
 */
class i_2 {
    /** The Google Play services version this app is built against. */
    static final int a = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    /** Checks that the manifest declares the Google Play services version the app is built against. */
    static void a(Context context) {
        int declared = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) declared = meta.getInt("com.google.android.gms.version", -1);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (declared != a) {
            throw new IllegalStateException("com.google.android.gms.version is " + declared + " in the manifest, expected " + a);
        }
    }

    static int b(Context context) {
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context);
    }

    static String c(int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }

    static Context d(Context context) {
        return GooglePlayServicesUtilLight.getRemoteContext(context);
    }

    static Resources e(Context context) {
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }

    static int f(Context context, int minVersion) {
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, minVersion);
    }

    static boolean g(Context context, int errorCode) {
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, errorCode);
    }

    static boolean i(int errorCode) {
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }

    /** True when the package is installed and signed with a known certificate. */
    static boolean j(Context context, String packageName) {
        try {
            return SignatureVerifier.isSignatureValid(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES), false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
