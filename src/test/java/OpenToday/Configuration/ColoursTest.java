/*
 * Checks the conversion between "r,g,b" text and arrays of three ints.
 */
package OpenToday.Configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColoursTest {

    @Test
    public void coloursGoBothWaysBetweenTextAndValues() {
        assertArrayEquals(new int[] {255, 0, 128}, OpenTodayConfiguration.GetRGBValues("255,0,128"));
        assertEquals("255,0,128", OpenTodayConfiguration.GetRGBString(new int[] {255, 0, 128}));
    }

    @Test
    public void aPartThatIsNotANumberLeavesItAndTheRestAtZero() {
        // Parsing stops at "x", so 10 is kept and both the "x" part and the 30 after it stay 0.
        assertArrayEquals(new int[] {10, 0, 0}, OpenTodayConfiguration.GetRGBValues("10,x,30"));
    }
}
