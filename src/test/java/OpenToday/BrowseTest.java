/*
 * Tests the file browser opened from the image field's Browse command. It walks from the roots
 * into a folder and picks a file, which fills the field while the configuration's stored path
 * stays "". It then reopens the browser and finds it already in that file's folder. A folder
 * removed after it was listed brings up an error Alert and leaves the list as it was. ".." climbs
 * one level, and Cancel leaves the field as it was.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import OpenToday.Configuration.FileBrowser;
import OpenToday.Configuration.OpenTodayConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class BrowseTest {

    /**
     * Sorted so the asserts don't depend on the order in which roots and folder entries are
     * listed.
     */
    private static List<String> entries(FileBrowser browser) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < browser.size(); i++) {
            entries.add(browser.getString(i));
        }
        Collections.sort(entries);
        return entries;
    }

    @Test
    public void browsePicksAFileCancelsAndReportsAFolderThatCannotBeListed() throws Exception {
        File home = Phone.newHome();
        File gone = new File(home, ".microemulator/filesystem/c/pics/gone");
        gone.mkdirs();
        new File(home, ".microemulator/filesystem/c/pics/sky.png").createNewFile();
        Form form = Phone.start(home);
        TextField image = Phone.field(form, 15);

        Phone.press(image, "Browse");
        FileBrowser browser = (FileBrowser) Phone.shown(FileBrowser.class);
        // The two roots are the "c" and "e" folders that Phone.newHome makes.
        assertEquals(Arrays.asList("c/", "e/"), entries(browser));
        Phone.select(browser, "c/");
        Phone.select(browser, "pics/");
        assertEquals(Arrays.asList("..", "gone/", "sky.png"), entries(browser));
        Phone.select(browser, "sky.png");
        Phone.shown(Form.class);
        assertEquals("c/pics/sky.png", image.getString());
        assertEquals("", OpenTodayConfiguration.getInstance().get_BackgroundImagePath());

        Phone.press(image, "Browse");
        // The browser opens in the folder of the field's path: "c/pics/sky.png" is cut after its
        // last '/' to "c/pics/".
        browser = (FileBrowser) Phone.shown(FileBrowser.class);
        assertEquals(Arrays.asList("..", "gone/", "sky.png"), entries(browser));
        // "gone/" is still listed but no longer exists, so ShowFolder fails and the browser's
        // error callback is called; turning Discard errors off lets that show as an Alert.
        gone.delete();
        OpenTodayConfiguration.getInstance().setDiscardErrors(false);
        Phone.select(browser, "gone/");
        Phone.shown(Alert.class);
        // From "c/pics/" the trailing '/' is dropped to give "c/pics", which is cut after its last
        // '/' to "c/"; that folder holds only "pics/".
        Phone.select(browser, "..");
        assertEquals(Arrays.asList("..", "pics/"), entries(browser));
        Phone.press(browser, "Cancel");
        Phone.shown(Form.class);
        assertEquals("c/pics/sky.png", image.getString());
    }
}
