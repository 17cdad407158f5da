package app.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * The checks of ApiAvailability that the Google Play services library has no call for; the rest
 * goes to GooglePlayServicesUtilLight.
 */
class PlayServicesUtilLight {
    /** Checks that the manifest declares the Google Play services version the app is built against. */
    static void verifyManifestVersion(Context context) {
        int expected = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        int declared = -1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) declared = meta.getInt("com.google.android.gms.version", -1);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (declared != expected) {
            throw new IllegalStateException("com.google.android.gms.version is " + declared + " in the manifest, expected " + expected);
        }
    }

    /** True when the package is installed and signed with a known certificate. */
    static boolean isGooglePackage(Context context, String packageName) {
        try {
            return SignatureVerifier.isSignatureValid(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES), false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
