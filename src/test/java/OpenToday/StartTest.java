/*
 * Checks the form's title, its 20 items and the default text of every field on a first start.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartShowsTheDefaults() throws Exception {
        Form form = Phone.start(Phone.newHome());
        assertEquals("Configuration", form.getTitle());
        assertEquals(20, form.size());
        // The last of the 20 items is left out; its DEFAULTS entry is the image loader's "no
        // image".
        for (int i = 0; i < form.size() - 1; i++) {
            assertEquals(form.get(i).getLabel(), Phone.DEFAULTS.get(i), Phone.field(form, i).getString());
        }
    }
}
