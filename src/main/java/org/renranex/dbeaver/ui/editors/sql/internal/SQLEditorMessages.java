/*
 * Holds the SQL editor's localized texts as static string fields, which NLS fills from the
 * properties bundle named after this class when the class first loads.
 */
package org.renranex.dbeaver.ui.editors.sql.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the SQL editor, from SQLEditorMessages.properties.
 */
public final class SQLEditorMessages extends NLS {
    public static String sql_editor_large_file_title;
    public static String sql_editor_large_file_message;
    public static String sql_editor_large_file_open_anyway;
    public static String sql_editor_large_file_open_externally;
    public static String sql_editor_large_file_external_error;

    static {
        NLS.initializeMessages(SQLEditorMessages.class.getName(), SQLEditorMessages.class);
    }

    /**
     * No instances; callers read the static fields directly.
     */
    private SQLEditorMessages() {}
}
