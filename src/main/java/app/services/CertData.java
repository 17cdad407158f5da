package app.services;

import java.util.Arrays;

/**
 * A signing certificate as SignatureVerifier compares it: two are equal when their encoded bytes
 * are.
 */
abstract class CertData {
    abstract byte[] getBytes();

    @Override
    public boolean equals(Object o) {
        return o instanceof CertData && Arrays.equals(getBytes(), ((CertData) o).getBytes());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getBytes());
    }
}
