/*
 * Callbacks through which a file browser reports a chosen path, cancellation or error.
 */
package OpenToday.Configuration;

public interface IFileBrowserCreator {

    void OnNewImageSelected(String path);
    void OnCancel();
    void OnError(String error);

}
