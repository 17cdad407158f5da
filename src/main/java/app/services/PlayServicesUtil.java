package app.services;

import android.content.Context;
import android.content.res.Resources;

public final class PlayServicesUtil extends i_2 {
    @Deprecated
    public static final int gmsVersion = i_2.a;

    public static Resources getRemoteResources(Context context) {
        return i_2.e(context);
    }

    public static Context getRemoteContext(Context context) {
        return i_2.d(context);
    }

    @Deprecated
    public static int resolveErrorCode(Context context, int minVersion) {
        // Returns the code from i_2.f as is, without the 18 substitution that
        // ApiAvailability.resolveErrorCode applies.
        return i_2.f(context, minVersion);
    }
}
