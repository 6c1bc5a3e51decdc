package OpenToday;

import javax.microedition.lcdui.Displayable;

/**
 * Callbacks a screen uses to show another screen, go back or report an error.
 */
public interface IManager {

    void OnNewDisplayable(Displayable displayable);
    /**
     * In OpenTodayMIDlet, Back on the first screen shown ends the program.
     */
    void OnBackPressed();
    void OnError(String error);

}
