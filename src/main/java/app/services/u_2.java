package app.services;

/**
 * A certificate held as its encoded bytes.
 */
final class u_2 extends t_2 {
    private final byte[] bytes;

    u_2(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    byte[] a() {
        return bytes;
    }
}
