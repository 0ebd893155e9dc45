package org.renranex.dbeaver.ui.dialogs;

import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.renranex.dbeaver.model.DBIcon;

/**
 * Builds and opens a modal message dialog with one button a reply.
 */
public final class MessageBoxBuilder {
    private final Shell shell;
    private String title;
    private String message;
    private DBIcon primaryImage;
    private Reply[] replies;
    private Reply defaultReply;

    private MessageBoxBuilder(Shell shell) {
        this.shell = shell;
    }

    /** @param shell the dialog's parent */
    public static MessageBoxBuilder builder(Shell shell) {
        return new MessageBoxBuilder(shell);
    }

    public MessageBoxBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageBoxBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageBoxBuilder setPrimaryImage(DBIcon primaryImage) {
        this.primaryImage = primaryImage;
        return this;
    }

    public MessageBoxBuilder setReplies(Reply[] replies) {
        this.replies = replies;
        return this;
    }

    public MessageBoxBuilder setDefaultReply(Reply defaultReply) {
        this.defaultReply = defaultReply;
        return this;
    }

    /**
     * Opens the dialog and waits for it to close.
     *
     * @return the reply whose button was pressed, or {@code null} if the dialog was closed without one
     */
    public Reply showMessageBox() {
        String[] labels = Arrays.stream(replies).map(Reply::getLabel).toArray(String[]::new);
        int defaultIndex = Math.max(0, Arrays.asList(replies).indexOf(defaultReply));
        MessageDialog dialog = new MessageDialog(shell, title, null, message, MessageDialog.NONE, defaultIndex, labels) {
            @Override
            public Image getImage() {
                return getShell().getDisplay().getSystemImage(primaryImage.getSystemImage());
            }
        };
        int index = dialog.open();
        return index >= 0 ? replies[index] : null;
    }
}
