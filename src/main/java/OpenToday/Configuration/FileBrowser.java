package OpenToday.Configuration;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the folders and files of the file system so one file can be picked. Paths have the form
 * that follows "file:///", root first, e.g. "c/pics/sky.png"; "" stands for the list of roots.
 */
public class FileBrowser extends List implements CommandListener {

    private static final String UP = "..";
    private static final String PREFIX = "file:///";

    private final IFileBrowserCreator m_creator;
    private String m_currentFolder = "";

    /**
     * Opens in the folder of the given path when it can be listed, else on the roots.
     */
    public FileBrowser(IFileBrowserCreator creator, String path) {
        super("Browse", List.IMPLICIT);
        m_creator = creator;

        super.addCommand(new Command("Cancel", Command.CANCEL, 0));
        super.setCommandListener(this);

        // Keeps the path up to and including its last '/': "c/pics/sky.png" gives "c/pics/", and a
        // path with no '/' gives "", the roots.
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        try {
            ShowFolder(folder);
        } catch (Exception e) {
            // Any failure to list that folder, such as one that has gone, falls back to the roots.
            ShowRoots();
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.CANCEL) {
            m_creator.OnCancel();
        } else if (command == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
            String name = getString(getSelectedIndex());
            String folder;
            if (name.equals(UP)) {
                // Drops the trailing '/' and then the last name: "c/pics/" gives "c/", and "c/"
                // gives "", the roots. ".." is only offered inside a folder, so m_currentFolder is
                // not empty here.
                String parent = m_currentFolder.substring(0, m_currentFolder.length() - 1);
                folder = parent.substring(0, parent.lastIndexOf('/') + 1);
            } else if (name.endsWith("/")) {
                folder = m_currentFolder + name;
            } else {
                m_creator.OnNewImageSelected(m_currentFolder + name);
                return;
            }
            try {
                ShowFolder(folder);
            } catch (Exception e) {
                // ShowFolder failed before changing anything, so the list and m_currentFolder
                // still show the folder that was open.
                m_creator.OnError("Cannot list " + folder + ": " + e.getMessage());
            }
        }
    }

    private void ShowRoots() {
        deleteAll();
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            append((String) roots.nextElement(), null);
        }
        m_currentFolder = "";
    }

    /**
     * Lists the folder, a ".." entry first; the list stays as it was when the folder can't be
     * listed.
     */
    private void ShowFolder(String folder) throws Exception {
        if (folder.length() == 0) {
            ShowRoots();
            return;
        }
        FileConnection connection = (FileConnection) Connector.open(PREFIX + folder, Connector.READ);
        try {
            Enumeration files = connection.list();
            // The list is cleared only after list() has succeeded, so a failure leaves the old
            // entries in place.
            deleteAll();
            append(UP, null);
            while (files.hasMoreElements()) {
                append((String) files.nextElement(), null);
            }
            // Set last, so the folder changes only once its entries are all in.
            m_currentFolder = folder;
        } finally {
            connection.close();
        }
    }
}
