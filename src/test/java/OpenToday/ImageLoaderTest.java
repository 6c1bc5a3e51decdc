/*
 * Checks that the image loader thread ends when Save shuts the program's configuration down at the
 * moment the loader has finished a load but not yet begun its wait. The console lines both threads
 * print are caught in println and held on latches to force that order.
 */
package OpenToday;

import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ImageLoaderTest {

    @Test
    public void theLoaderEndsWhenTheProgramEndsWhileItIsBetweenALoadAndItsWait() throws Exception {
        File home = Phone.newHome();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png",
                new File(home, ".microemulator/filesystem/c/sky.png"));
        Form form = Phone.start(home);
        // Waits until the loader has handled the empty path of the first start and is waiting.
        Phone.loadedImage();
        Thread loader = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ImageLoaderThread")) {
                loader = thread;
            }
        }
        CountDownLatch loaded = new CountDownLatch(1);
        CountDownLatch shutDown = new CountDownLatch(1);
        // Holds the loader after its load, before its wait, until Save has shut it down.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                try {
                    // Save's log line blocks until the loader has printed its Wait line, so the
                    // loader is known to be past its load.
                    if (line.equals("OpenTodayConfiguration.SaveConfiguration()")) {
                        loaded.await();
                    } else if (line.startsWith("ImageLoader: Wait")) {
                        loaded.countDown();
                        shutDown.await();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                super.println(line);
            }
        });
        Phone.field(form, 15).setString("c/sky.png");
        Phone.press(form, "Save");
        shutDown.countDown();
        // The loader gets five seconds to notice the shutdown and end.
        loader.join(5000);
        assertFalse(loader.isAlive());
    }
}
