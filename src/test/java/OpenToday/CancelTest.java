/*
 * Checks that values typed into the form are not stored when Cancel is pressed.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class CancelTest {

    @Test
    public void cancelKeepsTheSettings() throws Exception {
        File home = Phone.newHome();
        Form form = Phone.start(home);
        Phone.field(form, 0).setString("99");
        Phone.field(form, 6).setString("Changed");
        Phone.press(form, "Cancel");

        // A fresh start in another JVM still shows every default.
        assertEquals(Phone.DEFAULTS, Phone.restart(home));
    }
}
