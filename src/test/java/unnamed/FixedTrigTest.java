/*
 * Checks FixedTrig at the four quarter turns and near thirty degrees, with angles in 1/1024 of a
 * turn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedTrigTest {

    @Test
    public void quarterTurnsAndAngleBetween() {
        int[] sines = { 0, 100, 0, -100 };
        for (int q = 0; q < 4; q++) {
            assertEquals(sines[q], FixedTrig.sin(100, q * 256));
            assertEquals(sines[(q + 1) % 4], FixedTrig.cos(100, q * 256));
        }
        // 1/12 of a turn: sin 30 degrees = 0.5, cos 30 degrees = 0.866
        assertEquals(50, FixedTrig.sin(100, 1024 / 12));
        // 1024 / 12 truncates to 85, just under 30 degrees. Both results still round to 50 and 87.
        assertEquals(87, FixedTrig.cos(100, 1024 / 12));
        // -85 masks to 939, which lies past a half turn, so the result is negative.
        assertEquals(-50, FixedTrig.sin(100, -1024 / 12));
    }
}
