/*
 * Types a value into each of the 19 fields, saves, and reads back what a new start shows.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SaveTest {

    @Test
    public void saveWritesEveryFieldAndTheNextStartShowsIt() throws Exception {
        File home = Phone.newHome();
        Form form = Phone.start(home);
        String[] typed = {"30", "90", "7", "3", "n", "y", "No events for today at all", " ", "Late", "Y", "N", "Y",
                "N", "L", "q", "", "1,2,3", "10,20,30", "x,5,5"};
        for (int i = 0; i < typed.length; i++) {
            Phone.field(form, i).setString(typed[i]);
        }
        Phone.press(form, "Save");

        // Stored values are normalised: "n" and "y" become upper case, " " becomes "N", "q"
        // becomes "S", and "x,5,5" becomes "0,0,0" because parsing stops at the first part that is
        // not a number. The empty path gives no image.
        assertEquals(Arrays.asList("30", "90", "7", "3", "N", "Y", "No events for today at all", "N", "Late", "Y",
                "N", "Y", "N", "L", "S", "", "1,2,3", "10,20,30", "0,0,0", "no image"), Phone.restart(home));
    }
}
