package app.services;

import android.content.Context;

/**
 * The set-up SignatureVerifier.getInstance runs once, before the first instance: it keeps the
 * application context the certificate checks run in.
 */
final class VerifierSetup {
    static Context context;

    static synchronized void init(Context c) {
        if (context == null) {
            context = c.getApplicationContext();
        }
    }
}
