package app.services;

import java.util.Arrays;

/**
 * A signing certificate as SignatureVerifier compares it: two are equal when their encoded bytes
 * are.
 */
abstract class t_2 {
    abstract byte[] a();

    @Override
    public boolean equals(Object o) {
        return o instanceof t_2 && Arrays.equals(a(), ((t_2) o).a());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(a());
    }
}
