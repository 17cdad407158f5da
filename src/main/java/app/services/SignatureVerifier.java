package app.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

import javax.annotation.Nullable;

public class SignatureVerifier {
    @Nullable
    private static SignatureVerifier instance;
    private final Context appContext;

    public SignatureVerifier(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.appContext = context.getApplicationContext();
    }

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // The lock makes sure only one instance is created, and x_2.a runs before the first
        // construction.
        synchronized (SignatureVerifier.class) {
            if (instance == null) {
                x_2.a(context);
                instance = new SignatureVerifier(context);
            }
        }
        return instance;
    }

    @Nullable
    static final t_2 matchesSignature(PackageInfo packageInfo, t_2... knownSignatures) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        // Exactly one signature is required; none or several give null.
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        u_2 certificate = new u_2(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < knownSignatures.length; i++) {
            if (knownSignatures[i].equals(certificate)) {
                return knownSignatures[i];
            }
        }
        return null;
    }

    public static final boolean isSignatureValid(PackageInfo pkg, boolean isDebug) {
        t_2 signature;
        if (pkg == null || pkg.signatures == null) {
            return false;
        }
        // In debug mode any entry of w_2.a is accepted; otherwise only the first one.
        if (isDebug) {
            signature = matchesSignature(pkg, w_2.a);
        } else {
            signature = matchesSignature(pkg, w_2.a[0]);
        }
        if (signature != null) {
            return true;
        }
        return false;
    }
}
