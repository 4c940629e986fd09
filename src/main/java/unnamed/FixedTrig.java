package unnamed;

/**
 * The FixedTrig class computes sines and cosines with
 * integer arithmetic only, as CLDC 1.0 has no floating
 * point. Angles are given in 1/1024 of a full turn.
 */
public final class FixedTrig {

    /**
     * The sin method returns radius * sin(angle), rounded,
     * by Bhaskara's approximation 16p / (5 pi^2 - 4p), where
     * p = x(pi - x) on each half turn (error below 0.002).
     */
    public static int sin(int radius, int angle) {
        // Masking also wraps negative angles: -85 becomes 939.
        angle &= 1023;
        int sign = 1;
        if (angle >= 512) {
            angle -= 512;
            sign = -1;
        }
        long p = (long) angle * (512 - angle);
        long d = 5L * 512 * 512 - 4 * p;
        long r = 16 * p * radius;
        // Adding half of d with r's sign rounds half away from zero; at angle 256, 16 * 65536 *
        // radius / 1048576 = radius.
        return sign * (int) ((r + (r < 0 ? -d : d) / 2) / d);
    }

    /**
     * The cos method returns radius * cos(angle), rounded:
     * the sine a quarter turn further on.
     */
    public static int cos(int radius, int angle) {
        return sin(radius, angle + 256);
    }
}
