/*
 * Downloads one fixed-size byte block of a file on its own thread and writes it at that block's
 * offset in a local file, so several threads can fill one file side by side. Other threads can
 * poll the volatile byte count and completion flag while it runs.
 */
package com.tortelix.ad.util.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads block threadId (1-based) of blockSize bytes of url into its place in file.
 */
public class FileDownloadThread extends Thread {
    private final String url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private volatile int downloadLength;
    private volatile boolean completed;

    public FileDownloadThread(String url, File file, int blockSize, int threadId) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // Blocks are numbered from 1: blockSize 1000 and threadId 3 ask for bytes 2000-2999.
        long start = (long) blockSize * (threadId - 1);
        long end = start + blockSize - 1;
        try {
            URLConnection conn = url.startsWith("https") ? HttpsURLConnectionHelp.getHttpsConnection(url) : new URL(url).openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            // Identity encoding keeps the server from compressing the body, so the range counts
            // raw file bytes.
            conn.setRequestProperty("Accept-Encoding", "identity");
            int code = ((HttpURLConnection) conn).getResponseCode();
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // A server without ranges sends the whole file: skip to this block.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    long skipped = 0;
                    while (skipped < start) {
                        long n = in.skip(start - skipped);
                        // skip may return 0 before the end; one read then decides between stepping
                        // a byte and stopping at end of stream.
                        if (n <= 0) {
                            if (in.read() == -1) break;
                            n = 1;
                        }
                        skipped += n;
                    }
                }
                out.seek(start);
                byte[] buffer = new byte[8192];
                int len;
                // Each read is capped at the bytes the block still lacks, so even a whole-file
                // response never writes past this block.
                while (downloadLength < blockSize && (len = in.read(buffer, 0, (int) Math.min(buffer.length, blockSize - downloadLength))) != -1) {
                    out.write(buffer, 0, len);
                    downloadLength += len;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after an exception as well, so completion alone doesn't mean the block arrived;
        // compare getDownloadLength with the block size.
        completed = true;
    }

    public int getDownloadLength() {
        return downloadLength;
    }

    public boolean isCompleted() {
        return completed;
    }
}
