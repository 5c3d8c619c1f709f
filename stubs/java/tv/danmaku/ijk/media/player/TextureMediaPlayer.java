// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.TextureMediaPlayer (not served; a renderer).
// It decodes nothing: open() checks that the source can be opened (an http(s) URL that answers, or
// an existing file) and reads the duration from the source's head (HLS #EXTINF lines or an MP4
// mvhd box; 0 when unknown), and the position is a clock that runs while started.
package tv.danmaku.ijk.media.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextureMediaPlayer implements IMediaPlayer {

    /** Error "extra" when the source can't be read (Android's MEDIA_ERROR_IO). */
    public static final int ERROR_IO = -1004;

    private long duration;
    private long tcpSpeed;
    private long basePosition;
    private long startedNanos;
    private boolean playing;
    private float speed = 1f;

    /**
     * Opens the source and reads its head. Returns 0 when it opened, else the HTTP status of a
     * refused URL or ERROR_IO.
     */
    public int open(String source, Map<String, String> headers) {
        long begin = System.nanoTime();
        byte[] head = new byte[256 * 1024];
        int length = 0;
        try {
            InputStream in;
            if (source.startsWith("http://") || source.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    return code;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(source.startsWith("file:") ? new File(URI.create(source)) : new File(source));
            }
            try {
                int read;
                while (length < head.length && (read = in.read(head, length, head.length - length)) > 0) {
                    length += read;
                }
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            return ERROR_IO;
        }
        tcpSpeed = length * 1000000000L / Math.max(1, System.nanoTime() - begin);
        duration = readDuration(head, length);
        return 0;
    }

    private static long readDuration(byte[] head, int length) {
        String text = new String(head, 0, length, StandardCharsets.ISO_8859_1);
        if (text.startsWith("#EXTM3U")) {
            double seconds = 0;
            Matcher segment = Pattern.compile("#EXTINF:([0-9.]+)").matcher(text);
            while (segment.find()) {
                seconds += Double.parseDouble(segment.group(1));
            }
            return (long) (seconds * 1000);
        }
        int box = text.indexOf("mvhd");
        if (box < 0 || box + 36 > length) {
            return 0;
        }
        boolean version1 = head[box + 4] == 1;
        long timescale = readNumber(head, box + (version1 ? 24 : 16), 4);
        long units = readNumber(head, box + (version1 ? 28 : 20), version1 ? 8 : 4);
        return timescale > 0 ? units * 1000 / timescale : 0;
    }

    private static long readNumber(byte[] bytes, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xff);
        }
        return value;
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized long getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long position = basePosition + (long) ((System.nanoTime() - startedNanos) / 1000000.0 * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void start() {
        if (!playing) {
            startedNanos = System.nanoTime();
            playing = true;
        }
    }

    public synchronized void pause() {
        basePosition = getCurrentPosition();
        playing = false;
    }

    public synchronized void seekTo(long position) {
        basePosition = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        startedNanos = System.nanoTime();
    }

    public synchronized void setSpeed(float speed) {
        basePosition = getCurrentPosition();
        startedNanos = System.nanoTime();
        this.speed = speed;
    }

    /** Milliseconds of playing left at the current speed, or -1 when the duration is unknown. */
    public synchronized long getRemainingMillis() {
        return duration > 0 ? (long) ((duration - getCurrentPosition()) / speed) : -1;
    }

    /** Bytes per second measured while the source's head was read. */
    public long getTcpSpeed() {
        return tcpSpeed;
    }
}
