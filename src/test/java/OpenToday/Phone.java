package OpenToday;

import OpenToday.Configuration.OpenTodayConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet in MicroEmulator without a window, with its stores and file
 * root under a home folder of the test's own, and presses the commands the screens hold.
 */
public final class Phone {

    /** What the form shows on a first start, field by field, then what the image loader holds. */
    public static final List<String> DEFAULTS = Arrays.asList("28", "60", "5", "6", "Y", "N", "Nothing", "Y",
            "Overdue", "N", "Y", "N", "Y", "S", "S", "", "255,255,255", "0,0,0", "0,0,0", "no image");

    public static File newHome() throws Exception {
        File home = Files.createTempDirectory("opentoday").toFile();
        // The c and e roots under MicroEmulator's file system folder that the file browser lists.
        new File(home, ".microemulator/filesystem/c").mkdirs();
        new File(home, ".microemulator/filesystem/e").mkdirs();
        return home;
    }

    /** Starts the MIDlet in this JVM and returns the form it shows. */
    public static Form start(File home) throws Exception {
        // MicroEmulator looks under user.home, so each test gets its own stores and files.
        System.setProperty("user.home", home.getAbsolutePath());
        // "--rms file" keeps the record stores on disk, which restart depends on.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
                "--impl", "org.microemu.cldc.file.FileSystem", "OpenToday.OpenTodayMIDlet"});
        return (Form) shown(Form.class);
    }

    /** Waits until the display shows a screen of the given type and returns it. */
    public static Displayable shown(Class type) throws Exception {
        // Up to 100 polls of 50 ms, about 5 s.
        for (int i = 0; i < 100; i++) {
            Displayable current = OpenTodayConfiguration.getInstance().get_Display().getCurrent();
            if (type.isInstance(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName());
    }

    public static TextField field(Form form, int index) {
        return (TextField) form.get(index);
    }

    /** Presses the command with the given label, as the user would on the screen. */
    public static void press(Displayable screen, String label) throws Exception {
        fire(screen, find((Vector) call(Displayable.class, screen, "getCommands"), label));
    }

    /** Presses the item command with the given label on an item of a form. */
    public static void press(Item item, String label) throws Exception {
        // Item has no public getter for its commands, so the field is read by reflection.
        Field commands = Item.class.getDeclaredField("commands");
        commands.setAccessible(true);
        Command command = find((Vector) commands.get(item), label);
        ((ItemCommandListener) call(Item.class, item, "getItemCommandListener")).commandAction(command, item);
    }

    /** Selects the entry of an implicit list, as the user would. */
    public static void select(javax.microedition.lcdui.List list, String entry) throws Exception {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                // Selected first, because the browser's listener reads getSelectedIndex.
                list.setSelectedIndex(i, true);
                fire(list, javax.microedition.lcdui.List.SELECT_COMMAND);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    private static void fire(Displayable screen, Command command) throws Exception {
        ((CommandListener) call(Displayable.class, screen, "getCommandListener")).commandAction(command, screen);
    }

    private static Command find(Vector commands, String label) {
        for (Object command : commands) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * getDeclaredMethod finds only methods declared on type itself, so callers pass the declaring
     * class.
     */
    private static Object call(Class type, Object target, String name) throws Exception {
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        return method.invoke(target);
    }

    /** Waits until the image loader thread waits for the next request or has ended. */
    public static Image loadedImage() throws Exception {
        // Up to 200 polls of 50 ms, about 10 s. After that the image is returned even if the
        // loader is still busy.
        for (int i = 0; i < 200 && busyLoader(); i++) {
            Thread.sleep(50);
        }
        return OpenTodayConfiguration.getInstance().GetLoadedBackgroundImage();
    }

    private static boolean busyLoader() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // getAllStackTraces holds only live threads, so a loader that has not started or has
            // ended counts as idle.
            if (thread.getName().equals("ImageLoaderThread") && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        return false;
    }

    /** Starts the program again in a new JVM and returns what its form and image loader show. */
    public static List<String> restart(File home) throws Exception {
        // A fresh JVM starts the configuration and emulator anew, so only what is on disk carries
        // over.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Phone.class.getName(), home.getAbsolutePath()).redirectErrorStream(true).start();
        List<String> shown = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Only the lines main prints are kept. The rest is emulator and program output.
            if (line.startsWith("SHOWN ")) {
                shown.add(line.substring(6));
            }
        }
        // Reading to end of stream first keeps a full output pipe from stalling the child.
        process.waitFor();
        return shown;
    }

    public static void main(String[] args) throws Exception {
        Form form = start(new File(args[0]));
        // The last item is skipped. DEFAULTS holds the 19 fields, then the image line.
        for (int i = 0; i < form.size() - 1; i++) {
            System.out.println("SHOWN " + field(form, i).getString());
        }
        Image image = loadedImage();
        System.out.println("SHOWN " + (image == null ? "no image" : image.getWidth() + "x" + image.getHeight()));
        // Ends the process, so restart sees end of output and waitFor returns.
        System.exit(0);
    }
}
