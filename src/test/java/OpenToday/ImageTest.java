/*
 * Checks that the background image is loaded after Save and again on the next start. An emptied
 * file keeps its path but gives no image.
 */
package OpenToday;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageTest {

    @Test
    public void theSavedImageIsLoadedAfterSaveAndAtStartAndAnEmptyFileGivesNone() throws Exception {
        File home = Phone.newHome();
        File png = new File(home, ".microemulator/filesystem/c/sky.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Form form = Phone.start(home);
        // No path is set on a first start, so nothing is loaded.
        assertEquals(null, Phone.loadedImage());
        Phone.field(form, 15).setString("c/sky.png");
        Phone.press(form, "Save");
        Image image = Phone.loadedImage();
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());

        // The last line Phone.restart collects is the loaded image's size, here "40x30".
        List<String> shown = Phone.restart(home);
        assertEquals("40x30", shown.get(shown.size() - 1));

        // Truncates the PNG to zero bytes.
        new FileOutputStream(png).close();
        shown = Phone.restart(home);
        // Field 15 is the image path, which still shows after the load fails.
        assertEquals("c/sky.png", shown.get(15));
        assertEquals("no image", shown.get(shown.size() - 1));
    }
}
