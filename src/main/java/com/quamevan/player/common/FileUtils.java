/*
 * Reads and writes whole files as bytes or UTF-8 text, copies raw resources to disk, and splits
 * paths into parent, name and extension with java.io.File. Reads go through a private read that
 * drains a stream into memory with copy and then closes it; writes go through a private write that
 * replaces the file's content. readFileBytes and writeBytesTo log an IOException and return null
 * or nothing, while readFile, writeStringTo and copyRawTo throw it. Stream writes, deletes and
 * existence checks go to FileFunction.
 */
package com.quamevan.player.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and path helpers; checks and deletes hand on to FileFunction.
 */
public class FileUtils {

    public static String readFile(String path) throws IOException {
        // The whole file is held in memory, then decoded as UTF-8; a missing file throws
        // FileNotFoundException, an IOException.
        return new String(read(new FileInputStream(path)), "UTF-8");
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileBytes(String path) {
        try {
            // A missing file lands here too, so null covers both absent and unreadable files.
            return read(new FileInputStream(path));
        } catch (IOException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /**
     * Owns the stream it is given: it is closed in finally even when copying fails, so callers
     * must not reuse it.
     */
    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which stops the loop; with a non-empty buffer
        // it never returns 0.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    public static void writeStringTo(String path, String text) throws IOException {
        write(path, text.getBytes("UTF-8"));
    }

    public static void writeBytesTo(String path, byte[] data) {
        try {
            write(path, data);
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    private static void write(String path, byte[] data) throws IOException {
        // Replaces any existing content; the parent directory must already exist, as nothing here
        // creates it.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void writeStreamTo(String path, InputStream in) {
        FileFunction.WriteFile(path, in);
    }

    /** Copies a raw resource to the file, appending or replacing it. */
    public static void copyRawTo(Context context, int rawId, String path, boolean append) throws IOException {
        // mkdirs returns false when the directories already exist, so its result is not checked.
        makeDirs(getParentPath(path));
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            // With append true the resource is added after the file's current bytes; with false it
            // replaces them.
            OutputStream out = new FileOutputStream(path, append);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            // The output is closed before the input, and each close runs even if the copy or the
            // inner close fails.
            in.close();
        }
    }

    public static void deleteFile(String path) {
        FileFunction.deleteFile(path);
    }

    /** False for a missing or empty file, as FileFunction.fileIsExists. */
    public static boolean fileIsExists(String path) {
        return FileFunction.fileIsExists(path);
    }

    public static boolean isDirecotry(String path) {
        return new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        return new File(path).mkdirs();
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static String getParentPath2(String path) {
        return getParentPath(path);
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** "a/b.mp4" gives "b". */
    public static String getFileNameNoExt(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The last dot counts: "a/x.tar.gz" gives "x.tar", and ".nomedia" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** "a/b.mp4" gives "mp4"; "" without an extension. */
    public static String getExtName(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // "a/x.tar.gz" gives "gz"; a name ending in a dot gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getExtNameNoFile(String path) {
        return getExtName(path);
    }
}
