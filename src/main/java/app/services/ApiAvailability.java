package app.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.util.DeviceProperties;
import com.google.android.gms.common.wrappers.Wrappers;

import j2.l1_2;

public class ApiAvailability {
    public static final int gmsVersion = i_2.a;
    private static final ApiAvailability instance = new ApiAvailability();

    /**
     * Package-private; callers outside the package use getInstance.
     */
    ApiAvailability() {
    }

    public static ApiAvailability getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        i_2.a(context);
    }

    public int isAvailable(Context context) {
        return i_2.b(context);
    }

    @Deprecated
    public Intent getErrorIntent(int errorCode) {
        return getErrorIntent(null, errorCode, null);
    }

    public Intent getErrorIntent(Context context, int errorCode, String source) {
        // Only codes 1, 2 and 3 produce an intent; any other code returns null, which
        // getErrorPendingIntent passes on as null.
        if (errorCode != 1 && errorCode != 2) {
            return errorCode != 3 ? null : l1_2.c("com.google.android.gms");
        }
        // When this check passes, a different intent is returned and no tag string is built.
        if (context != null && DeviceProperties.isWearableWithoutPlayStore(context)) {
            return l1_2.a();
        }
        // Tag layout is gcore_<gmsVersion>-<source>-<package>-<versionCode>, e.g. 123, "x", "a.b",
        // 7 gives "gcore_123-x-a.b-7"; missing parts keep their dashes.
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
            try {
                sb.append(Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return l1_2.b("com.google.android.gms", sb.toString());
    }

    public PendingIntent getErrorPendingIntent(Context ctx, int errorCode, int requestCode) {
        return getErrorPendingIntent(ctx, errorCode, requestCode, null);
    }

    public PendingIntent getErrorPendingIntent(Context ctx, int errorCode, int requestCode, String source) {
        Intent intent = getErrorIntent(ctx, errorCode, source);
        if (intent == null) {
            return null;
        }
        // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT.
        return PendingIntent.getActivity(ctx, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | 134217728);
    }

    public String getErrorString(int errorCode) {
        return i_2.c(errorCode);
    }

    public int checkAvailability(Context context) {
        return resolveErrorCode(context, gmsVersion);
    }

    public int resolveErrorCode(Context context, int minVersion) {
        int code = i_2.f(context, minVersion);
        // A code for which i_2.g is true is reported as 18 instead.
        return i_2.g(context, code) ? 18 : code;
    }

    public boolean isUpdating(Context context, int errorCode) {
        return i_2.g(context, errorCode);
    }

    public boolean isGooglePackage(Context context, String packageName) {
        return i_2.j(context, packageName);
    }

    public boolean isUserResolvableError(int errorCode) {
        return i_2.i(errorCode);
    }
}
