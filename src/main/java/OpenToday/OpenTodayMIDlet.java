package OpenToday;

import OpenToday.Configuration.ConfigurationForm;
import OpenToday.Configuration.OpenTodayConfiguration;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: shows the configuration form and keeps the screens shown since, so Back
 * returns to the one before and leaves the program from the first.
 */
public class OpenTodayMIDlet extends MIDlet implements IManager {

    private final Stack m_displayables = new Stack();
    private boolean m_started = false;

    protected void startApp() {
        // This runs on every startApp, a resume included. Only the first call pushes the form, so
        // a resume keeps the stack as it was.
        OpenTodayConfiguration.getInstance().InitializeOpenTodayConfiguration(this);
        if (!m_started) {
            m_started = true;
            OnNewDisplayable(new ConfigurationForm(this));
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        OpenTodayConfiguration.getInstance().Shutdown();
    }

    public void OnNewDisplayable(Displayable displayable) {
        m_displayables.push(displayable);
        OpenTodayConfiguration.getInstance().get_Display().setCurrent(displayable);
    }

    public void OnBackPressed() {
        // The top of the stack is the screen showing now. Popping the last one ends the program.
        m_displayables.pop();
        if (m_displayables.isEmpty()) {
            // MIDP does not call destroyApp after notifyDestroyed, so the shutdown is done here.
            destroyApp(true);
            notifyDestroyed();
        } else {
            OpenTodayConfiguration.getInstance().get_Display().setCurrent((Displayable) m_displayables.peek());
        }
    }

    /**
     * Shows the error in an Alert, then the screen that was showing; with Discard errors on it is
     * only printed.
     */
    public void OnError(String error) {
        System.out.println("OpenToday error: " + error);
        OpenTodayConfiguration cnf = OpenTodayConfiguration.getInstance();
        if (!cnf.getDiscardErrors()) {
            Alert alert = new Alert("Error", error, null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            // The stack must not be empty here. Once the Alert is dismissed, the display returns
            // to the screen on top.
            cnf.get_Display().setCurrent(alert, (Displayable) m_displayables.peek());
        }
    }
}
