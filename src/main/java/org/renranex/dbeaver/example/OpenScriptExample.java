package org.renranex.dbeaver.example;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.renranex.dbeaver.ui.editors.sql.SQLScriptMemoryEstimate;

/**
 * Does the editor's part: asks whether the script named by the first argument may be opened, and
 * prints the answer.
 */
public final class OpenScriptExample {
    private OpenScriptExample() {}

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        System.out.println(SQLScriptMemoryEstimate.confirmLargeScriptOpen(shell, new ScriptInput(new File(args[0]))));
        // Shows an error posted with asyncExec before exiting.
        while (display.readAndDispatch()) {
        }
        display.dispose();
    }

    /** An editor input for a local script file. */
    public static final class ScriptInput implements IPathEditorInput {
        private final File file;

        public ScriptInput(File file) {
            this.file = file;
        }

        @Override
        public IPath getPath() {
            return IPath.fromFile(file);
        }

        @Override
        public boolean exists() {
            return file.exists();
        }

        @Override
        public ImageDescriptor getImageDescriptor() {
            return null;
        }

        @Override
        public String getName() {
            return file.getName();
        }

        @Override
        public IPersistableElement getPersistable() {
            return null;
        }

        @Override
        public String getToolTipText() {
            return file.getPath();
        }

        @Override
        public <T> T getAdapter(Class<T> adapter) {
            return null;
        }
    }
}
