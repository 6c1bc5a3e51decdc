/*
 * Builds an on-screen settings editor: every option from the OpenTodayConfiguration singleton is
 * loaded into a TextField when the form is built, and on Save each field is parsed and written
 * back to the same instance. Booleans are edited as Y/N, font sizes as L/M/S and colors as R,G,B
 * text. A Browse command on the image-path field opens a FileBrowser, which reports back through
 * the IFileBrowserCreator callbacks. Save, Cancel and the browser's outcomes all leave the screen
 * through the manager's OnBackPressed, so this form never changes the display itself.
 */
package OpenToday.Configuration;

import OpenToday.IManager;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ConfigurationForm extends Form implements CommandListener, ItemCommandListener, IFileBrowserCreator {


    private final TextField m_offset;
    private final TextField m_refreshInSeconds;
    private final TextField m_maxEventsToShow;
    private final TextField m_maxDaysToShow;
    private final TextField m_NothingTodayText;

    private final TextField m_TextBasedScreen;
    private final TextField m_UTC_events;

    private final TextField m_imagePath;
    private final TextField m_backgroundColor;
    private final TextField m_dayTextColor;
    private final TextField m_eventTextColor;
    private final TextField m_showOverdueItems;
    private final TextField m_OverdueText;
    private final TextField m_showDoneTasks;
    private final TextField m_showEndTimes;
    private final TextField m_showTodayAlways;
    private final TextField m_discardErrors;
    private final TextField m_titleFontSize;
    private final TextField m_eventsFontSize;

    /**
     * Receives new screens to show, back navigation and errors; the form relies on it for all
     * navigation.
     */
    private final IManager m_manager;

    public ConfigurationForm(IManager manager) {
        super("Configuration");

        m_manager = manager;

        super.addCommand(new Command("Cancel",
                Command.CANCEL, 0));

        super.addCommand(new Command("Save",
                Command.OK, 0));
        super.setCommandListener(this);

        OpenTodayConfiguration cnf = OpenTodayConfiguration.getInstance();

        // The refresh interval is shown in whole seconds by integer division, e.g. 90500 ms
        // appears as 90.
        m_offset = AddTextbox("Top offset:", "" + cnf.get_ScreenTopOffset(), true);
        m_refreshInSeconds = AddTextbox("Refresh every (sec):", "" + (cnf.get_RefreshEventsListInMilliseconds() / 1000L), true);
        m_maxEventsToShow = AddTextbox("Max events to show:", "" + cnf.get_MaxEventsToShow(), true);
        m_maxDaysToShow = AddTextbox("Days ahead to show:", "" + cnf.get_DaysAheadToLook(), true);
        // Boolean settings appear as "Y" or "N" through the two-argument AddTextbox.
        m_showTodayAlways = AddTextbox("Today always visible:", cnf.getShowTodayAlways());
        m_showDoneTasks = AddTextbox("Show done tasks:", cnf.getShowDoneTasks());
        m_NothingTodayText = AddTextbox("No events text:", cnf.get_NoEventsText(), false);
        m_showOverdueItems = AddTextbox("Show overdue items:", cnf.getShowOverdueItems());
        m_OverdueText = AddTextbox("Overdue items title:", cnf.getOverdueItemsTitle(), false);
        m_TextBasedScreen = AddTextbox("*Text based screen:", cnf.get_TextBasedTodayScreen());
        m_UTC_events = AddTextbox("Events stored in UTC:", cnf.get_EventsStoredInUTC());
        m_showEndTimes = AddTextbox("Show end times:", cnf.getShowEndTime());
        m_discardErrors = AddTextbox("Discard errors:", cnf.getDiscardErrors());
        // Any size other than large or medium is shown as "S".
        m_titleFontSize = AddTextbox("Title font size (L,M,S):", GetSizeCharFromInt(cnf.getTitleFontSize()), false);
        m_eventsFontSize = AddTextbox("Events font size (L,M,S):", GetSizeCharFromInt(cnf.getEventFontSize()), false);

        m_imagePath = AddTextbox("Background image:", cnf.get_BackgroundImagePath(), false);
        // Only this field gets an item command and item listener, so item commands reach
        // commandAction(Command, Item) only from here.
        m_imagePath.addCommand(new Command("Browse",
                Command.ITEM, 1));
        m_imagePath.setItemCommandListener(this);
        m_backgroundColor = AddTextbox("Background color (R,G,B):", OpenTodayConfiguration.GetRGBString(cnf.get_BackgroundRGB()), false);
        m_dayTextColor = AddTextbox("Day text color (R,G,B):", OpenTodayConfiguration.GetRGBString(cnf.get_DayTextRGB()), false);
        m_eventTextColor = AddTextbox("Event text color (R,G,B):", OpenTodayConfiguration.GetRGBString(cnf.get_EventTextRGB()), false);

        // Footnote for labels that begin with an asterisk.
        AddString("* - Requires application restart.");
    }

    private static Font getFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN ,Font.SIZE_SMALL);
    }
    private void AddSpacer() {
        super.append(new Spacer(1000, 1));
    }
    private void AddString(String text) {
        StringItem line = new StringItem(null, text);
        line.setFont(getFont());
        line.setLayout(StringItem.LAYOUT_LEFT);
        super.append(line);
    }
    /**
     * Every field holds at most 32 characters; under MIDP an initial value longer than that makes
     * the TextField constructor throw IllegalArgumentException. NUMERIC restricts entry to an
     * integer with an optional minus sign.
     */
    private TextField AddTextbox(String text, String initialValue, boolean numbersOnly) {
        int constraints = numbersOnly ? TextField.NUMERIC | TextField.NON_PREDICTIVE : TextField.ANY;

        TextField textBox = new TextField(text, initialValue, 32, constraints);
        super.append(textBox);
        return textBox;
    }

    private TextField AddTextbox(String text, boolean initialValue) {
        return AddTextbox(text, initialValue ? "Y" : "N", false);
    }

    /**
     * Opens a browser seeded with the current path and passes this form as its creator, so the
     * browser's result comes back through OnNewImageSelected, OnCancel or OnError.
     */
    public void commandAction(Command command, Item item) {
        if (item.equals(m_imagePath)) {
            FileBrowser browser = new FileBrowser(this, m_imagePath.getString());
            m_manager.OnNewDisplayable(browser);
        }
    }

    /**
     * Commands are told apart by type, not label. Cancel writes nothing, so every edit made on the
     * form is discarded.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.CANCEL) {
            System.out.println("ConfigurationForm: CancelPressed");
            m_manager.OnBackPressed();
        } else if (command.getCommandType() == Command.OK) {
            System.out.println("ConfigurationForm: OKPressed");

            OpenTodayConfiguration cnf = OpenTodayConfiguration.getInstance();
            cnf.set_NoEventsText(m_NothingTodayText.getString());
            // A blank or unparsable number keeps its current setting, so every setting is written.
            cnf.set_MaxEventsToShow(GetIntValueFromTextField(m_maxEventsToShow, cnf.get_MaxEventsToShow()));
            cnf.set_DaysAheadToLook(GetIntValueFromTextField(m_maxDaysToShow, cnf.get_DaysAheadToLook()));
            cnf.set_ScreenTopOffset(GetIntValueFromTextField(m_offset, cnf.get_ScreenTopOffset()));
            // Seconds are entered here but stored as milliseconds, e.g. 60 becomes 60000.
            cnf.set_RefreshEventsListInMilliseconds(GetIntValueFromTextField(m_refreshInSeconds,
                    (int) (cnf.get_RefreshEventsListInMilliseconds() / 1000L)) * 1000);
            cnf.set_BackgroundImagePath(m_imagePath.getString());
            // How malformed color text is handled is left to GetRGBValues.
            cnf.set_BackgroundRGB(OpenTodayConfiguration.GetRGBValues(m_backgroundColor.getString()));
            cnf.set_DayTextRGB(OpenTodayConfiguration.GetRGBValues(m_dayTextColor.getString()));
            cnf.set_EventTextRGB(OpenTodayConfiguration.GetRGBValues(m_eventTextColor.getString()));

            // Only "Y" in any case counts as true, so an entry such as "yes" saves false.
            cnf.set_TextBasedTodayScreen(GetBooleanValueFromTextField(m_TextBasedScreen));
            cnf.set_EventsStoredInUTC(GetBooleanValueFromTextField(m_UTC_events));
            cnf.setDiscardErrors(GetBooleanValueFromTextField(m_discardErrors));
            cnf.setShowOverdueItems(GetBooleanValueFromTextField(m_showOverdueItems));
            cnf.setOverdueItemsTitle(m_OverdueText.getString());
            cnf.setShowDoneTasks(GetBooleanValueFromTextField(m_showDoneTasks));
            cnf.setShowTodayAlways(GetBooleanValueFromTextField(m_showTodayAlways));
            // An unrecognised letter, including a blank field, saves the small size.
            cnf.setTitleFontSize(GetIntFromSizeChar(m_titleFontSize.getString()));
            cnf.setEventFontSize(GetIntFromSizeChar(m_eventsFontSize.getString()));
            cnf.setShowEndTime(GetBooleanValueFromTextField(m_showEndTimes));

            // All settings have been written to the shared instance before leaving the form.
            m_manager.OnBackPressed();

        }
    }

    /**
     * The text is trimmed first, so " y " counts as true; an empty field becomes "N" and so false.
     */
    private static boolean GetBooleanValueFromTextField(TextField field) {
        String text = field.getString();
        text = text.trim();
        if (text.length()==0) {
            text = "N";
        }
        return text.equalsIgnoreCase("Y");
    }

    /**
     * Integer.parseInt throws on empty text, on non-digits and on values beyond int range such as
     * "9999999999", and each of those falls back to currentValue. The text is not trimmed, so
     * surrounding spaces also cause the fallback.
     */
    private static int GetIntValueFromTextField(TextField field, int currentValue) {
        try {
            return Integer.parseInt(field.getString());
        } catch (NumberFormatException e) {
            return currentValue;
        }
    }

    /**
     * Called by the FileBrowser once a file is chosen. The path only fills the field and is stored
     * only if Save is pressed later; the back call leaves the browser screen.
     */
    public void OnNewImageSelected(String newImage) {
        m_imagePath.setString(newImage);
        m_manager.OnBackPressed();
    }

    /**
     * The browser was dismissed, so the path field keeps its previous text.
     */
    public void OnCancel() {
        m_manager.OnBackPressed();
    }

    /**
     * Browser errors are passed on to the manager unchanged.
     */
    public void OnError(String error) {
        m_manager.OnError(error);
    }

    /**
     * Inverse of GetIntFromSizeChar, so L, M and S survive a load-then-save unchanged.
     */
    private static String GetSizeCharFromInt(int fontSize) {
        if (fontSize==Font.SIZE_LARGE)
            return "L";
        else if (fontSize==Font.SIZE_MEDIUM)
            return "M";
        return "S";
    }

    /**
     * Compared case-insensitively but not trimmed, so " L" saves as small.
     */
    private static int GetIntFromSizeChar(String size) {
        if (size.equalsIgnoreCase("L"))
            return Font.SIZE_LARGE;
        else if (size.equalsIgnoreCase("M"))
            return Font.SIZE_MEDIUM;
        return Font.SIZE_SMALL;
    }
}
