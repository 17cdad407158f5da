/*
 * Robolectric tests of the app.services helpers. The first test checks the Play services
 * availability answers and error intents on a device that has neither the Play Store nor Google
 * Play services. The others check a Feature round trip through a Parcel, the signature check
 * against KnownCertificates, and ErrorDialogFragment showing the dialog it wraps. Every test uses
 * the Robolectric application as its context.
 */
package app.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void availabilityWithoutGooglePlayServicesOffersTheStore() {
        ApiAvailability availability = ApiAvailability.getInstance();
        availability.initialize(context);
        // with neither the Play Store nor Google Play services installed the library answers SERVICE_INVALID
        assertEquals(9, availability.isAvailable(context));
        assertEquals(9, availability.checkAvailability(context));
        // Resolving with the app's own gmsVersion yields the same 9 as the availability checks
        // above.
        assertEquals(9, PlayServicesUtil.resolveErrorCode(context, ApiAvailability.gmsVersion));
        assertEquals("SERVICE_MISSING", availability.getErrorString(1));
        assertNull(PlayServicesUtil.getRemoteContext(context));
        assertTrue(availability.isUserResolvableError(1));
        assertFalse(availability.isUpdating(context, 1));
        // Error 1 with tag "x" gives a Play Store intent. Its pcampaignid joins "gcore_", the
        // version, the tag, the app's package name and "-1".
        Intent store = availability.getErrorIntent(context, 1, "x");
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.google.android.gms", store.getData().getQueryParameter("id"));
        assertEquals("gcore_" + ApiAvailability.gmsVersion + "-x-com.Lanberel.ezanzilsesi-1", store.getData().getQueryParameter("pcampaignid"));
        // Error 3 leads to the system app-details screen of Google Play services instead of the
        // store.
        Intent details = availability.getErrorIntent(context, 3, null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.google.android.gms", details.getDataString());
        // Error 9 has no intent, so the pending-intent call at 577 also returns null.
        assertNull(availability.getErrorIntent(context, 9, null));
        assertNotNull(availability.getErrorPendingIntent(context, 2, 0));
        assertNull(availability.getErrorPendingIntent(context, 9, 0));
        // The package is not installed here, so the lookup fails and the answer is false.
        assertFalse(availability.isGooglePackage(context, "com.google.android.gms"));
    }

    @Test
    public void featureSurvivesParcel() {
        Parcel parcel = Parcel.obtain();
        new Feature("konum", 3, -1L).writeToParcel(parcel, 0);
        // Rewinds so that the creator starts reading at the object header that writeToParcel put
        // at position 0.
        parcel.setDataPosition(0);
        Feature back = Feature.CREATOR.createFromParcel(parcel);
        assertEquals(new Feature("konum", 3, -1L), back);
        // The Feature was built with version -1, and getVersion still gives 3, the versionCode.
        assertEquals(3L, back.getVersion());
        assertTrue(back.toString().endsWith("{name=konum, version=3}"));
    }

    /**
     * Builds a PackageInfo whose signatures hold the given byte arrays in the given order, so one
     * test can feed any set of certificates.
     */
    static PackageInfo signedWith(byte[]... certificates) {
        PackageInfo info = new PackageInfo();
        info.signatures = new Signature[certificates.length];
        for (int i = 0; i < certificates.length; i++) info.signatures[i] = new Signature(certificates[i]);
        return info;
    }

    @Test
    public void signatureVerifierAcceptsOnlyOneKnownCertificate() throws Exception {
        assertNotNull(SignatureVerifier.getInstance(context));
        byte[] release = KnownCertificates.CERTIFICATES[0].getBytes();
        byte[] debug = KnownCertificates.CERTIFICATES[1].getBytes();
        // The debug bytes parse as an X.509 certificate and re-encode to the same bytes, so the
        // stored array is already in encoded form.
        assertArrayEquals(debug, CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(debug)).getEncoded());
        assertTrue(SignatureVerifier.isSignatureValid(signedWith(release), false));
        assertFalse(SignatureVerifier.isSignatureValid(signedWith(debug), false));
        // The debug certificate is accepted only with the second argument true.
        assertTrue(SignatureVerifier.isSignatureValid(signedWith(debug), true));
        assertFalse(SignatureVerifier.isSignatureValid(signedWith(new byte[]{1, 2, 3}), true));
        // Two signatures are rejected even when both are the release certificate.
        assertFalse(SignatureVerifier.isSignatureValid(signedWith(release, release), true));
    }

    @Test
    public void errorDialogFragmentShowsItsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new AlertDialog.Builder(activity).setMessage("Google Play Hizmetleri yok").create();
        ErrorDialogFragment.newInstance(dialog, null).show(activity.getFragmentManager(), "hata");
        // Forces the show transaction to commit before the dialog state is read.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.isShowing());
    }
}
