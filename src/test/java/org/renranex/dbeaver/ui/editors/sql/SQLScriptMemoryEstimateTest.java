package org.renranex.dbeaver.ui.editors.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SQLScriptMemoryEstimateTest {
    private static final long MIB = 1024 * 1024;

    @Test
    void sizeOnlyEstimateIsThreeTimesTheFile() {
        assertEquals(300 * MIB, SQLScriptMemoryEstimate.estimatePeakBytes(100 * MIB));
    }
}
