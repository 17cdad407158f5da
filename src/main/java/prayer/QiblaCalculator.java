package prayer;

/**
 * Direction of the Kaaba from a point, in degrees clockwise from true north.
 */
public class QiblaCalculator {
    public static final double KAABA_LAT = 21.422506;
    public static final double KAABA_LNG = 39.826195;

    /** Initial bearing of the great circle from (lat, lng) to the Kaaba, 0 to 360. */
    public static double calculate(double lat, double lng) {
        double phi = Math.toRadians(lat);
        double phiK = Math.toRadians(KAABA_LAT);
        double dLng = Math.toRadians(KAABA_LNG - lng);
        double y = Math.sin(dLng);
        double x = Math.cos(phi) * Math.tan(phiK) - Math.sin(phi) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }
}
