/*
 * Holds the certificates that SignatureVerifier accepts, decoded once from Base64 when the class
 * loads.
 */
package app.services;

import android.util.Base64;

/**
 * The certificates SignatureVerifier knows, DER in Base64: the release certificate first, then the
 * debug one.
 */
final class KnownCertificates {
    /**
     * The order is a rule other code relies on: index 0 is the release certificate, and index 1 is
     * the debug one that isSignatureValid accepts only when its flag is true. ServicesTest reads
     * both by these indexes.
     */
    static final CertData[] CERTIFICATES = {
            new EncodedCertData(Base64.decode("MIIBWjCCAQCgAwIBAgIJAOI5bza7O/tYMAoGCCqGSM49BAMCMCAxHjAcBgNVBAMTFUV6YW4gWmlsIFNlc2kgcmVsZWFzZTAgFw0yNjEyMTYxNDUxNTdaGA8yMDU0MDUwMzE0NTE1N1owIDEeMBwGA1UEAxMVRXphbiBaaWwgU2VzaSByZWxlYXNlMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE6nFw7QAHAXubFTbwEvCyAWt892MzkHfWJnUkJawHcVeqzrHcZJtHmXU3zYqKBkOgfhJznRYz5HHN42wRKIXLa6MhMB8wHQYDVR0OBBYEFCrIqJh7aK7mz+blE/zbKzbXh4b/MAoGCCqGSM49BAMCA0gAMEUCIQC21vfjNWrRDk8h5Bjy+R+iJxuyTpXLsrJ9N8TGodbkMQIgAQc0+7SIp1KTOJQSpbN1m9Zv7OCDJ+xzpFhZLEWyQaQ=", Base64.DEFAULT)),
            new EncodedCertData(Base64.decode("MIIBVTCB/KADAgECAgkAtgkZLoRNpGQwCgYIKoZIzj0EAwIwHjEcMBoGA1UEAxMTRXphbiBaaWwgU2VzaSBkZWJ1ZzAgFw0yNjEyMTYxNDUyMDBaGA8yMDU0MDUwMzE0NTIwMFowHjEcMBoGA1UEAxMTRXphbiBaaWwgU2VzaSBkZWJ1ZzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABKR30d4euQhDRG/YHaXLgQ9KuaARzyQAB4kmDe9/yvNls7p8otYo9kCnDbHHn3qObJJRTcTBrFRvvxOHqM/gkZOjITAfMB0GA1UdDgQWBBToKX2Ef7mFVGeYXpocttjJP9SN0TAKBggqhkjOPQQDAgNIADBFAiEA6q7cbfJgMHgaaaZACg95xs78kAQL2RDfjGYZsT0soqsCICP+Mji7RNtrw3p15dTwiAdhu2W1BbIokEyZWVIiIUcY", Base64.DEFAULT)),
    };
}
