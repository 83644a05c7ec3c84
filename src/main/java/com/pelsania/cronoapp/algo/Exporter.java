/*
 * Writes a list of exportable rows to a CSV file in the external storage root, replacing any file
 * of that name.
 */
package com.pelsania.cronoapp.algo;

import android.os.Environment;

import com.pelsania.common.log.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class Exporter {
    private static final String TAG = "Exporter";

    /**
     * The header comes from the first row only, so all rows should share one column layout, and an
     * empty list leaves an empty file. IOExceptions are printed, not rethrown, and the finally
     * block closes the writer even when a write fails.
     */
    public static void exportData(String filename, ArrayList<? extends ExportInterface> dataList) {
        Log.i(TAG,"Exporting " + filename);
        File externalStorageDir = Environment.getExternalStorageDirectory();
        File csvFile = new File(externalStorageDir, filename);
        if (csvFile.exists()) {
            csvFile.delete();
        }

        try {
            FileWriter out = new FileWriter(csvFile);
            try {
                if (dataList.size() > 0) {
                    String titles = dataList.get(0).getExportTitles();
                    out.write(titles + "\n");
                    for (ExportInterface row : dataList) {
                        out.write(row.getExportData() + "\n");
                    }
                }

                out.flush();
            } finally {
                out.close();
            }
            Log.i(TAG,"Exported " + filename);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
