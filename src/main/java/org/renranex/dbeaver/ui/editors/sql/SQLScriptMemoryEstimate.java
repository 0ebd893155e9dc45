/*
 * Decides whether a local SQL script can be opened without exhausting the JVM heap, and if not,
 * asks the user to open it anyway, open it externally, or cancel. confirmLargeScriptOpen gets the
 * script file, builds a peak-heap estimate with the File overload of estimatePeakBytes, and passes
 * it to shouldWarn, which compares it with availableBytes computed from live Runtime figures. The
 * File overload samples line breaks and feeds the long-based overloads. All arithmetic saturates
 * at Long.MAX_VALUE, so huge inputs produce a warning instead of wrapping to a negative value. The
 * class keeps no mutable state.
 */
package org.renranex.dbeaver.ui.editors.sql;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.renranex.dbeaver.model.DBIcon;
import org.renranex.dbeaver.runtime.DBWorkbench;
import org.renranex.dbeaver.ui.ShellUtils;
import org.renranex.dbeaver.ui.UIUtils;
import org.renranex.dbeaver.ui.dialogs.MessageBoxBuilder;
import org.renranex.dbeaver.ui.dialogs.Reply;
import org.renranex.dbeaver.ui.editors.EditorUtils;
import org.renranex.dbeaver.ui.editors.sql.internal.SQLEditorMessages;

/**
 * Estimates the temporary heap needed to open a SQL script.
 * <p>
 * The estimate is a file-size multiplier; an optional line sample adds a per-line term.
 */
public final class SQLScriptMemoryEstimate {
    /**
     * 1,048,576 bytes; the int product fits before widening to long.
     */
    private static final long MIB = 1024 * 1024;
    /**
     * Lower bound of the reserve in availableBytes, equal to 268,435,456 bytes.
     */
    private static final long MIN_RESERVE = 256 * MIB;
    /** Peak heap as a multiple of the source file size. */
    private static final int FILE_MULTIPLIER = 3;
    /**
     * Three samples of this size are read, 98,304 bytes in total. Sampling only starts at
     * MIN_SAMPLE_FILE_BYTES, so readFully always has enough data.
     */
    private static final int SAMPLE_BYTES = 32_768;
    private static final long MIN_SAMPLE_FILE_BYTES = 8 * MIB;
    /** Estimated heap bytes per script line. */
    private static final int BYTES_PER_LINE = 40;

    private SQLScriptMemoryEstimate() {}

    /**
     * Shows a confirmation dialog for scripts that need more temporary heap than is currently available.
     * Missing files are not checked.
     *
     * @param shell shell used as the dialog parent
     * @param editorInput input selected for a SQL editor
     * @return {@code true} if the script may be opened in DBeaver, {@code false} otherwise
     */
    public static boolean confirmLargeScriptOpen(Shell shell, IEditorInput editorInput) {
        File scriptFile = EditorUtils.getLocalFileFromInput(editorInput);
        // A null result or a path that is not a regular file skips the check, and opening
        // proceeds.
        if (scriptFile == null || !scriptFile.isFile()) {
            return true;
        }
        long fileSize = scriptFile.length();
        Runtime runtime = Runtime.getRuntime();
        // Files over Integer.MAX_VALUE bytes get the size-only estimate here, but shouldWarn warns
        // about them regardless.
        long estimatedPeakBytes = estimatePeakBytes(scriptFile, fileSize);
        if (!shouldWarn(
            fileSize,
            runtime.maxMemory(),
            runtime.totalMemory(),
            runtime.freeMemory(),
            estimatedPeakBytes)) {
            return true;
        }

        // The replies are compared by identity below, so these same instances must be the ones
        // passed to setReplies.
        Reply openInDBeaver = new Reply(SQLEditorMessages.sql_editor_large_file_open_anyway);
        Reply openExternally = new Reply(SQLEditorMessages.sql_editor_large_file_open_externally);
        // Cancel is the default reply. Any reply other than the two custom ones falls through to
        // return false.
        Reply reply = MessageBoxBuilder.builder(shell)
            .setTitle(SQLEditorMessages.sql_editor_large_file_title)
            .setMessage(SQLEditorMessages.sql_editor_large_file_message)
            .setPrimaryImage(DBIcon.STATUS_WARNING)
            .setReplies(new Reply[]{openInDBeaver, openExternally, Reply.CANCEL})
            .setDefaultReply(Reply.CANCEL)
            .showMessageBox();
        if (reply == openInDBeaver) {
            return true;
        }
        if (reply == openExternally) {
            boolean showUnknownError;
            try {
                // A false result means the file was not handed off, so the generic error is shown
                // below.
                showUnknownError = !ShellUtils.openExternalFile(scriptFile.toPath());
            } catch (RuntimeException e) {
                // The error is posted asynchronously, so this method returns false without
                // waiting; this variant carries the exception as the cause.
                UIUtils.asyncExec(() -> DBWorkbench.getPlatformUI().showError(
                    SQLEditorMessages.sql_editor_large_file_title,
                    SQLEditorMessages.sql_editor_large_file_external_error,
                    e
                ));
                // Prevents a second, generic error dialog for the same failure.
                showUnknownError = false;
            }
            if (showUnknownError) {
                UIUtils.asyncExec(() -> DBWorkbench.getPlatformUI().showError(
                    SQLEditorMessages.sql_editor_large_file_title,
                    SQLEditorMessages.sql_editor_large_file_external_error
                ));
            }
        }
        // Both the external open and cancel reach here, so the script is not opened in DBeaver in
        // either case.
        return false;
    }

    /**
     * Estimates the heap needed by an open when no content has been read to detect line breaks.
     * Saturates instead of overflowing.
     *
     * @param fileBytes size of the script file in bytes
     * @return conservative estimate of temporary heap, in bytes
     */
    public static long estimatePeakBytes(long fileBytes) {
        return estimatePeakBytes(fileBytes, 0);
    }

    /**
     * Estimates peak temporary heap from file size and an optional line-count estimate.
     *
     * @param fileBytes size of the script file in bytes
     * @param estimatedLines estimated line count
     * @return conservative estimate of temporary heap, in bytes
     */
    public static long estimatePeakBytes(long fileBytes, long estimatedLines) {
        // Negative sizes are clamped to zero. Example: a 100 MiB file gives 300 MiB of content
        // bytes.
        long contentBytes = saturatingMultiply(Math.max(0, fileBytes), FILE_MULTIPLIER);
        long metadataBytes = saturatingMultiply(Math.max(0, estimatedLines), BYTES_PER_LINE);
        // The overflow check runs before the addition so the sum saturates instead of wrapping.
        return contentBytes > Long.MAX_VALUE - metadataBytes ? Long.MAX_VALUE : contentBytes + metadataBytes;
    }

    /**
     * Estimates peak temporary heap, adding a line-count estimate taken from samples at the beginning,
     * middle and end of the file for files from 8 MiB up to {@link Integer#MAX_VALUE} bytes.
     * Other files, or files that cannot be read, use the file-size-only bound.
     */
    public static long estimatePeakBytes(File file, long fileBytes) {
        if (fileBytes < MIN_SAMPLE_FILE_BYTES || fileBytes > Integer.MAX_VALUE) {
            return estimatePeakBytes(fileBytes);
        }
        byte[] sample = new byte[SAMPLE_BYTES];
        long sampledLines = 0;
        try (RandomAccessFile reader = new RandomAccessFile(file, "r")) {
            // The offsets are start, middle and end. Because the file is at least 8 MiB, all
            // offsets are non-negative and the samples do not overlap.
            long[] offsets = new long[]{0, (fileBytes - SAMPLE_BYTES) / 2, fileBytes - SAMPLE_BYTES};
            for (long offset : offsets) {
                reader.seek(offset);
                reader.readFully(sample);
                sampledLines += countLineBreaks(sample);
            }
        } catch (IOException | SecurityException e) {
            return estimatePeakBytes(fileBytes);
        }
        // Scales the sampled breaks-per-byte up to the full file size, rounding up, and adds one
        // for a last line without a break. The product stays below 2^48. Example: 8,388,608 bytes
        // with 3,000 sampled breaks gives 256,001 lines, which adds 10,240,040 bytes to
        // 25,165,824.
        long estimatedLines = 1 + (fileBytes * sampledLines + 3 * SAMPLE_BYTES - 1) / (3 * SAMPLE_BYTES);
        return estimatePeakBytes(fileBytes, estimatedLines);
    }

    /** Counts CR, LF, and CRLF line endings without allocating UTF-16 strings. */
    static int countLineBreaks(byte[] bytes) {
        int count = 0;
        for (int i = 0; i < bytes.length; i++) {
            // A CR followed by LF is skipped so that a CRLF is counted once, through its LF. A CR
            // in the last byte of a sample counts as a break.
            if (bytes[i] == '\n' || (bytes[i] == '\r' && (i + 1 == bytes.length || bytes[i + 1] != '\n'))) {
                count++;
            }
        }
        return count;
    }

    private static long saturatingMultiply(long value, int factor) {
        // The division test detects overflow before multiplying; all factors used here are
        // positive.
        return value > Long.MAX_VALUE / factor ? Long.MAX_VALUE : value * factor;
    }

    /**
     * Estimates useful heap after accounting for current usage and a reserve of at least 256 MiB
     * or a quarter of the maximum heap.
     *
     * @param maxHeap JVM maximum heap, in bytes
     * @param allocatedHeap currently allocated heap, in bytes
     * @param freeHeap currently unused heap inside {@code allocatedHeap}, in bytes
     * @return estimated available heap after reserve, in bytes
     */
    public static long availableBytes(long maxHeap, long allocatedHeap, long freeHeap) {
        // Example: a 2 GiB max heap with 1 GiB allocated and 256 MiB free gives 768 MiB occupied,
        // a 512 MiB reserve, and 768 MiB available.
        long occupiedBytes = Math.max(0, allocatedHeap - freeHeap);
        long reservedBytes = Math.max(MIN_RESERVE, maxHeap / 4);
        // Clamped to zero, so once the reserve is used up, any positive estimate triggers a
        // warning.
        return Math.max(0, maxHeap - occupiedBytes - reservedBytes);
    }

    /**
     * Checks whether a file may exceed its temporary-memory budget.
     *
     * @param fileBytes size of the script file in bytes
     * @param maxHeap JVM maximum heap, in bytes
     * @param allocatedHeap currently allocated heap, in bytes
     * @param freeHeap currently unused heap inside {@code allocatedHeap}, in bytes
     * @return {@code true} when the confirmation prompt should be shown
     */
    public static boolean shouldWarn(long fileBytes, long maxHeap, long allocatedHeap, long freeHeap) {
        // Uses the size-only estimate and never reads the file.
        return shouldWarn(fileBytes, maxHeap, allocatedHeap, freeHeap, estimatePeakBytes(fileBytes));
    }

    /**
     * Checks an already-computed peak estimate against currently available memory.
     * Files larger than {@link Integer#MAX_VALUE} bytes always warn.
     */
    public static boolean shouldWarn(
        long fileBytes,
        long maxHeap,
        long allocatedHeap,
        long freeHeap,
        long estimatedPeakBytes
    ) {
        // The && binds tighter than ||, so empty files never warn, while oversized files always
        // do.
        return fileBytes > Integer.MAX_VALUE
            || fileBytes > 0 && estimatedPeakBytes > availableBytes(maxHeap, allocatedHeap, freeHeap);
    }
}
