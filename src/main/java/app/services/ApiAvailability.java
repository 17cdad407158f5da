/*
 * Singleton wrapper over GooglePlayServicesUtilLight that reports whether Google Play services can
 * be used and builds intents that let the user resolve the problem. checkAvailability and
 * resolveErrorCode return a ConnectionResult code. getErrorIntent maps such a code to a Play Store
 * page or to the app-details screen of the services package. getErrorPendingIntent wraps that
 * intent for an activity launch. The other methods delegate directly to
 * GooglePlayServicesUtilLight or PlayServicesUtilLight.
 */
package app.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.util.DeviceProperties;
import com.google.android.gms.common.wrappers.Wrappers;

import j2.ErrorIntents;

public class ApiAvailability {
    /**
     * The library's version code. It is the default minimum used by checkAvailability, and it is
     * the number written into the store referrer string.
     */
    public static final int gmsVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ApiAvailability instance = new ApiAvailability();

    ApiAvailability() {
    }

    public static ApiAvailability getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        PlayServicesUtilLight.verifyManifestVersion(context);
    }

    public int isAvailable(Context context) {
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context);
    }

    @Deprecated
    public Intent getErrorIntent(int errorCode) {
        return getErrorIntent(null, errorCode, null);
    }

    public Intent getErrorIntent(Context context, int errorCode, String source) {
        // Only SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED and SERVICE_DISABLED produce an
        // intent; any other code returns null, which getErrorPendingIntent passes on as null.
        if (errorCode != ConnectionResult.SERVICE_MISSING && errorCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return errorCode != ConnectionResult.SERVICE_DISABLED ? null : ErrorIntents.appDetailsPage("com.google.android.gms");
        }
        if (context != null && DeviceProperties.isWearableWithoutPlayStore(context)) {
            return ErrorIntents.gmsStorePage();
        }
        // Builds the referrer "gcore_<version>-<source>-<package>-<versionCode>", leaving a part
        // empty when its input is missing. With a null context and source, this gives
        // "gcore_<version>---".
        StringBuilder sb = new StringBuilder();
        sb.append("gcore_");
        sb.append(gmsVersion);
        sb.append("-");
        if (!TextUtils.isEmpty(source)) {
            sb.append(source);
        }
        sb.append("-");
        if (context != null) {
            sb.append(context.getPackageName());
        }
        sb.append("-");
        if (context != null) {
            // If the app's own package info is not found, the last part of the referrer stays
            // empty.
            try {
                sb.append(Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return ErrorIntents.playStorePage("com.google.android.gms", sb.toString());
    }

    public PendingIntent getErrorPendingIntent(Context ctx, int errorCode, int requestCode) {
        return getErrorPendingIntent(ctx, errorCode, requestCode, null);
    }

    public PendingIntent getErrorPendingIntent(Context ctx, int errorCode, int requestCode, String source) {
        Intent intent = getErrorIntent(ctx, errorCode, source);
        if (intent == null) {
            return null;
        }
        // FLAG_IMMUTABLE keeps the receiver from changing the intent. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing pending intent with the same request code.
        return PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public String getErrorString(int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }

    public int checkAvailability(Context context) {
        return resolveErrorCode(context, gmsVersion);
    }

    public int resolveErrorCode(Context context, int minVersion) {
        int code = GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, minVersion);
        // While Google Play services may be updating, any code is reported as SERVICE_UPDATING.
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, code) ? ConnectionResult.SERVICE_UPDATING : code;
    }

    /**
     * Runs the same check as resolveErrorCode, but returns the yes/no answer for a code the caller
     * already has, with no substitution.
     */
    public boolean isUpdating(Context context, int errorCode) {
        return GooglePlayServicesUtilLight.isPlayServicesPossiblyUpdating(context, errorCode);
    }

    public boolean isGooglePackage(Context context, String packageName) {
        return PlayServicesUtilLight.isGooglePackage(context, packageName);
    }

    public boolean isUserResolvableError(int errorCode) {
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }
}
