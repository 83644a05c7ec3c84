/*
 * Supplies one CSV header line and one data row per object.
 */
package com.pelsania.cronoapp.algo;

public interface ExportInterface {
    String getExportTitles();
    String getExportData();
}
