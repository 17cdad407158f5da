/*
 * Static helpers on top of PlayServicesUtilLight that expose the Google Play services package's
 * Resources and Context, and an older availability check. Each method delegates directly to
 * GooglePlayServicesUtilLight.
 */
package app.services;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

public final class PlayServicesUtil extends PlayServicesUtilLight {
    /**
     * Holds the same value as ApiAvailability.gmsVersion.
     */
    @Deprecated
    public static final int gmsVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;

    /**
     * Returns the Resources of the Google Play services package, as given by
     * GooglePlayServicesUtilLight.getRemoteResource.
     */
    public static Resources getRemoteResources(Context context) {
        return GooglePlayServicesUtilLight.getRemoteResource(context);
    }

    public static Context getRemoteContext(Context context) {
        return GooglePlayServicesUtilLight.getRemoteContext(context);
    }

    @Deprecated
    public static int resolveErrorCode(Context context, int minVersion) {
        // Returns the library's code as is, without the SERVICE_UPDATING substitution that
        // ApiAvailability.resolveErrorCode applies.
        return GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(context, minVersion);
    }
}
