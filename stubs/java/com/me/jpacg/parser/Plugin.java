// Stand-in for the page-parsing plugin the server delivers (not part of the app): the class Plugin
// of this package that PluginMidWareManager.loadPluginInJar loads by name.
package com.me.jpacg.parser;

import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.BasePluginDefault;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page-parsing plugin that PluginMidWareManager loads (class Plugin of its package): it reads
 * the film page of a source and gives the play links of each quality the page lists
 * (&lt;video data-quality="Q" src="LINK"&gt;, several of one quality being the parts of one video).
 */
public class Plugin extends BasePluginDefault {
    /** The sources the plugin parses, most preferred first. */
    private static final Object[] ORIGIN_ORDER = {"alpha", "beta"};
    private static final Pattern VIDEO = Pattern.compile("<video[^>]*data-quality=\"([^\"]+)\"[^>]*src=\"([^\"]+)\"");

    @Override
    public int getVersionCode() {
        return 1;
    }

    @Override
    public String getOriginDrawable(String origin) {
        return "alpha".equals(origin) ? "#2196F3" : "beta".equals(origin) ? "#FF9800" : null;
    }

    @Override
    public VideoUtil.VideoInfo parse(String url, String source) {
        VideoUtil.VideoInfo info = new VideoUtil.VideoInfo();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                info.code = connection.getResponseCode();
                info.error = "HTTP " + info.code;
                return info;
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) page.write(buffer, 0, n);
            }
            Matcher matcher = VIDEO.matcher(new String(page.toByteArray(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                List<String> links = info.links.get(matcher.group(1));
                if (links == null) {
                    links = new ArrayList<>();
                    info.links.put(matcher.group(1), links);
                }
                links.add(matcher.group(2));
            }
            if (info.links.isEmpty()) {
                info.code = VideoUtil.E_CODE_NO_RESULT;
                info.error = "no video on the page";
            }
        } catch (Exception e) {
            info.code = VideoUtil.E_CODE_NO_RESULT;
            info.error = String.valueOf(e.getMessage());
        }
        return info;
    }

    /** "originOrder" -> the sources in order; "headers", source -> the play request headers. */
    @Override
    public Object doSomeThing(Object... arg) {
        if (arg.length == 0) return null;
        if ("originOrder".equals(arg[0])) return ORIGIN_ORDER.clone();
        if ("headers".equals(arg[0])) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", "http://video.example/");
            return headers;
        }
        return null;
    }
}
