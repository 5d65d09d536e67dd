/*
 * Computes the language pack's storage paths under the app's files directory and extracts a zip
 * there. init must run before the three path fields are read, as they start empty.
 */
package com.renlavel.localization;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where a downloaded language pack is kept (ZipFilePath inside ZipFolder) and unpacked
 * (UnZipFolder), under the app's files directory.
 */
public class MLanguagesFileManager {

    public static String ZipFolder = "";
    public static String ZipFilePath = "";
    public static String UnZipFolder = "";

    public static void init(Context context) {
        File filesDir = context.getApplicationContext().getFilesDir();
        ZipFolder = new File(filesDir, "mlanguage").getAbsolutePath();
        ZipFilePath = new File(ZipFolder, "language.zip").getAbsolutePath();
        UnZipFolder = new File(filesDir, "mlanguage_files").getAbsolutePath();
    }

    /**
     * Extracts every entry of the zip into destDir; an entry whose path would leave destDir is
     * skipped. Returns false when the zip cannot be read.
     */
    public static boolean unzip(String zipPath, String destDir) {
        try {
            File dest = new File(destDir);
            dest.mkdirs();
            // The trailing separator makes the prefix check below exact: with dest
            // /files/mlanguage_files, an entry resolving to /files/mlanguage_files2/x would
            // otherwise match.
            String destPath = dest.getCanonicalPath() + File.separator;
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    File out = new File(dest, entry.getName());
                    // getCanonicalPath resolves .. segments, so an entry named ../x resolves
                    // outside destPath and fails this test.
                    if (!out.getCanonicalPath().startsWith(destPath)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // The parent is never null here, since the entry resolved inside dest. Files
                    // listed without a directory entry still get their folders.
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        // read returns -1 at the end of the current entry, not of the whole zip.
                        // An existing file of the same name is overwritten.
                        while ((n = zis.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                zis.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
