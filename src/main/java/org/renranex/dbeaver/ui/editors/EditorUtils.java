package org.renranex.dbeaver.ui.editors;

import java.io.File;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;

/**
 * Editor input helpers.
 */
public final class EditorUtils {
    private EditorUtils() {}

    /** @return the local file behind the input, or {@code null} if it has no local path */
    public static File getLocalFileFromInput(IEditorInput input) {
        return input instanceof IPathEditorInput pathInput ? pathInput.getPath().toFile() : null;
    }
}
