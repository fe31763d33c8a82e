/*
 * With no media only onExportEnd is called; otherwise start comes first, then progress, then end.
 */
package com.rd.vecore.listener;

/**
 * Hears how an export goes.
 */
public interface ExportListener {
    void onExportStart();

    /**
     * @return false to cancel the export
     */
    boolean onExporting(int progress, int max);

    void onExportEnd(int result);
}
