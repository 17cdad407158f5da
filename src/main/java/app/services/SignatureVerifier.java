/*
 * Checks whether an installed package is signed with a certificate from
 * KnownCertificates.CERTIFICATES. matchesSignature wraps the package's single signing certificate
 * in EncodedCertData and compares it with each candidate. isSignatureValid chooses the candidates
 * from a debug flag. getInstance lazily creates one shared instance, which holds the application
 * context.
 */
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
        // Keeps the application context rather than the one passed in, so the shared instance does
        // not hold on to an Activity.
        this.appContext = context.getApplicationContext();
    }

    public static SignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        // The lock makes sure only one instance is created, and VerifierSetup.init runs before the
        // first construction.
        synchronized (SignatureVerifier.class) {
            if (instance == null) {
                VerifierSetup.init(context);
                instance = new SignatureVerifier(context);
            }
        }
        return instance;
    }

    @Nullable
    static final CertData matchesSignature(PackageInfo packageInfo, CertData... knownSignatures) {
        Signature[] signatures = packageInfo.signatures;
        // signatures is null when the PackageInfo was fetched without signature information.
        if (signatures == null) {
            return null;
        }
        // Any count other than exactly one, including zero, gives null.
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        EncodedCertData certificate = new EncodedCertData(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < knownSignatures.length; i++) {
            // The comparison uses CertData.equals against the encoded certificate, and the first
            // matching candidate is returned.
            if (knownSignatures[i].equals(certificate)) {
                return knownSignatures[i];
            }
        }
        return null;
    }

    public static final boolean isSignatureValid(PackageInfo pkg, boolean isDebug) {
        CertData signature;
        if (pkg == null || pkg.signatures == null) {
            return false;
        }
        // In debug mode any entry of KnownCertificates.CERTIFICATES is accepted; otherwise only the first one.
        if (isDebug) {
            signature = matchesSignature(pkg, KnownCertificates.CERTIFICATES);
        } else {
            // Passes only the first known certificate as a one-element varargs array.
            signature = matchesSignature(pkg, KnownCertificates.CERTIFICATES[0]);
        }
        if (signature != null) {
            return true;
        }
        return false;
    }
}
