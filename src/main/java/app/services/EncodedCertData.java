package app.services;

/**
 * A certificate held as its encoded bytes.
 */
final class EncodedCertData extends CertData {
    private final byte[] bytes;

    EncodedCertData(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    byte[] getBytes() {
        return bytes;
    }
}
