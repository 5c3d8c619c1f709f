// Stand-in for com.reacg.lib.Decompress (a native library, not served): decompresses an .xz file
// (the film database download, see updatedb/UnzipDB) into one file, handing on to the served xz
// package, and reports the bytes written as it goes.
package com.reacg.lib;

import org.tukaani.xz.XZInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Decompress {

    public interface OnSubProgressListener {
        /** completedItem: bytes written so far; totalItem: bytes of the compressed source. */
        int onProgressChange(long completedItem, long totalItem);

        int errorMsg(String error);
    }

    /** True when srcPath was decompressed into destPath; else the listener hears the error. */
    public static boolean decompress(String srcPath, String destPath, OnSubProgressListener listener) {
        long sourceSize = new java.io.File(srcPath).length();
        try (InputStream in = new XZInputStream(new BufferedInputStream(new FileInputStream(srcPath)));
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[64 * 1024];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                written += read;
                listener.onProgressChange(written, sourceSize);
            }
            return true;
        } catch (IOException e) {
            listener.errorMsg(e.getMessage() != null ? e.getMessage() : e.toString());
            return false;
        }
    }
}
