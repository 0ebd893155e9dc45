/*
 * Checks SQLScriptMemoryEstimate against fixed numbers: peak estimates from size and line count, a
 * sampled estimate from a real file, usable heap, and the warn decision.
 */
package org.renranex.dbeaver.ui.editors.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renranex.dbeaver.ui.editors.sql.SQLScriptMemoryEstimate.availableBytes;
import static org.renranex.dbeaver.ui.editors.sql.SQLScriptMemoryEstimate.estimatePeakBytes;
import static org.renranex.dbeaver.ui.editors.sql.SQLScriptMemoryEstimate.shouldWarn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SQLScriptMemoryEstimateTest {
    private static final long MIB = 1024 * 1024;
    private static final long GIB = 1024 * MIB;

    @TempDir
    Path dir;

    @Test
    void peakEstimate() {
        // Size alone: 100 MiB is expected to give 300 MiB, three bytes per byte.
        assertEquals(300 * MIB, estimatePeakBytes(100 * MIB));
        // With a line count: 10 bytes and 2 lines give 3 * 10 + 40 * 2 = 110.
        assertEquals(30 + 2 * 40, estimatePeakBytes(10, 2));
        // Results that would overflow are expected to saturate at Long.MAX_VALUE, and negative
        // inputs to give 0.
        assertEquals(Long.MAX_VALUE, estimatePeakBytes(Long.MAX_VALUE / 2));
        assertEquals(Long.MAX_VALUE, estimatePeakBytes(Long.MAX_VALUE / 3, Long.MAX_VALUE / 40));
        assertEquals(0, estimatePeakBytes(-5, -5));
    }

    @Test
    void fileEstimateSamplesLineBreaks() throws Exception {
        // 16-byte blocks with one LF, one CR and one CRLF: 3 breaks each.
        File script = Files.write(dir.resolve("a.sql"), "SELECT 12;\nx\ry\r\n".repeat(512 * 1024).getBytes()).toFile();
        // 8 MiB of 16-byte blocks with 3 breaks each gives 1,572,864 breaks, plus one for the last
        // line.
        long lines = 1 + 8 * MIB * 3 / 16;
        assertEquals(3 * 8 * MIB + 40 * lines, estimatePeakBytes(script, 8 * MIB));
    }

    @Test
    void fileEstimateFallsBackToSize() throws Exception {
        File small = Files.write(dir.resolve("b.sql"), "SELECT 1;\n".repeat(100_000).getBytes()).toFile();
        // A file no larger than the sample, and a missing file, both match the size-only estimate.
        assertEquals(estimatePeakBytes(small.length()), estimatePeakBytes(small, small.length()));
        assertEquals(estimatePeakBytes(16 * MIB), estimatePeakBytes(dir.resolve("missing.sql").toFile(), 16 * MIB));
    }

    @Test
    void usableHeap() {
        // 2 GiB, 1 GiB and 256 MiB are expected to leave 768 MiB, and a second figure equal to the
        // first leaves 0.
        assertEquals(768 * MIB, availableBytes(2 * GIB, GIB, 256 * MIB));
        assertEquals(256 * MIB, availableBytes(512 * MIB, 0, 0));
        assertEquals(0, availableBytes(GIB, GIB, 0));
    }

    @Test
    void warnDecision() {
        assertFalse(shouldWarn(0, 0, 0, 0, Long.MAX_VALUE));
        assertTrue(shouldWarn(Integer.MAX_VALUE + 1L, Long.MAX_VALUE, 0, 0, 0));
        // With these heap figures, 256 MiB stays quiet and one MiB more warns.
        assertFalse(shouldWarn(256 * MIB, 2 * GIB, GIB, 256 * MIB));
        assertTrue(shouldWarn(257 * MIB, 2 * GIB, GIB, 256 * MIB));
        // A fifth argument of 769 MiB, one MiB over the 768 MiB expected from the same figures,
        // makes even a 1-byte file warn.
        assertTrue(shouldWarn(1, 2 * GIB, GIB, 256 * MIB, 769 * MIB));
    }
}
