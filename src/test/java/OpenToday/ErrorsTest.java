/*
 * Checks that OnError only prints while Discard errors is on, the setting on a first start, and
 * otherwise shows an Alert holding the message.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import OpenToday.Configuration.OpenTodayConfiguration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ErrorsTest {

    @Test
    public void anErrorShowsAnAlertUnlessErrorsAreDiscarded() throws Exception {
        Form form = Phone.start(Phone.newHome());
        IManager manager = (IManager) MIDletBridge.getCurrentMIDlet();

        manager.OnError("discarded");
        // Gives an Alert time to appear before checking that the form is still current.
        Thread.sleep(300);
        assertSame(form, Phone.shown(Form.class));

        OpenTodayConfiguration.getInstance().setDiscardErrors(false);
        manager.OnError("shown");
        assertEquals("shown", ((Alert) Phone.shown(Alert.class)).getString());
    }
}
