/*
 * Holds a single resource id, assigned in a static initializer.
 */
package app.services;

public final class ResourceIds {
    public static final int resId;

    static {
        resId = 2131820595;
    }
}
