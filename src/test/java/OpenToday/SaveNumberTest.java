/*
 * Checks that Save skips a number field that is blank or unparsable and still stores the fields
 * after it.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class SaveNumberTest {

    @Test
    public void aBlankOrUnparsableNumberKeepsItsSettingAndTheFieldsAfterItAreSaved() throws Exception {
        File home = Phone.newHome();
        Form form = Phone.start(home);
        // "" and "-" are not numbers, so fields 0 and 1 keep their defaults 28 and 60.
        Phone.field(form, 0).setString("");
        Phone.field(form, 1).setString("-");
        Phone.field(form, 2).setString("9");
        Phone.field(form, 8).setString("Late");
        Phone.press(form, "Save");

        // Only the 9 in field 2 and the "Late" in field 8 differ from the defaults.
        List<String> expected = new ArrayList<>(Phone.DEFAULTS);
        expected.set(2, "9");
        expected.set(8, "Late");
        assertEquals(expected, Phone.restart(home));
    }
}
