package app.services;

import android.content.Context;

/**
 * The set-up SignatureVerifier.getInstance runs once, before the first instance: it keeps the
 * application context the certificate checks run in.
 */
final class x_2 {
    static Context context;

    static synchronized void a(Context c) {
        if (context == null) {
            context = c.getApplicationContext();
        }
    }
}
