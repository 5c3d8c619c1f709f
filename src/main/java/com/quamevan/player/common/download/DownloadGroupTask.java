/*
 * Tracks one segmented video download: a playlist (HLS m3u8 or ffconcat text) is fetched into a
 * local folder and parsed into an ordered list of absolute segment URLs, and the numbered .dat
 * files already saved beside it are counted. A parse method must run first, because it fills
 * mAllFiles, mSrcLocalPath and mLocalParentPath, which curUrl, curLocalName, isExist and
 * generatePlay read. Callers then walk the list through mDownloadIndex with curUrl, curLocalName
 * and nextDownload. When the play URL ages out (isTimeout), resetUrl fetches a fresh playlist and
 * resumes at the number of files already on disk. generatePlay finally writes a "_play" copy of
 * the playlist through the parser's Replace, using the local segment list.
 */
package com.quamevan.player.common.download;

import android.content.Context;
import android.util.Log;

import com.quamevan.player.common.FileFunction;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.PluginMidWareManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DownloadGroupTask {
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, compared in isTimeout against the time elapsed since
     * mReqPlayUrlTime.
     */
    public static final int MAX_TIME_OUT = 1000 * 60 * 30;// 30分钟
    /**
     * Local playlist file last parsed; its parent folder becomes mLocalParentPath, where the .dat
     * segments are looked up.
     */
    public String mSrcLocalPath;
    public String mLocalParentPath;
    /*******************Thread Download**********************/
    //apply thread download
    public String mThreadDownloadLocalPath;
    public String mThreadDownloadUrl;

    /***********************************/
    public long mAutoId;//自增长ID

    /**
     * Absolute paths of the .dat files in mLocalParentPath, sorted by name; seachFiles replaces
     * the whole list, so its size also serves as the resume index.
     */
    public ArrayList<String> mDownloadFiles = new ArrayList<String>();//已经下载的文件
    /**
     * Segment URLs in playlist order; relative entries are made absolute against mStrUrl during
     * parsing.
     */
    public ArrayList<String> mAllFiles = new ArrayList<>();
    /**
     * Passed unchanged to every playlist and key download.
     */
    public Map<?, ?> mHttpHeaders = null;
    protected Context mContext;

    /**
     * Index into mAllFiles of the segment to fetch next; the same number names its local file in
     * curLocalName.
     */
    protected int mDownloadIndex = 0;// start 0;
    /**
     * Sum of the segments' Content-Length values, or -1 once any segment reports an unknown
     * length.
     */
    public long mFileTotalSize = 0;
    public long mDownloadSize = 0;

    /**
     * Current playlist URL, used as the base when resolving relative segment and key URIs.
     */
    public String mStrUrl = "";

    public long mSubGroupId = 0;
    /**
     * The MD5 of this value, not of the current URL, names the saved playlist, so the file keeps
     * its name when resetUrl switches to a fresh URL.
     */
    public String mInitUrl = "";

    public String mSavePath = "";

    /**
     * Compared with the VideoUtil source constants to choose between ffconcat and m3u8 handling.
     */
    public String mSource = "";

    public String mSecretKeyIndex = "";
    public String mSecretKey = "";

    protected M3U8Parser mParser = new M3U8Parser();
    protected FFConcatParser mFFParser = new FFConcatParser();

    /**
     * Refreshed by resetUrl after a successful refetch; while it is still 0, isTimeout returns
     * true at once.
     */
    public long mReqPlayUrlTime = 0;

    /**
     * Example: a refetch 31 minutes ago gives diff = 1,860,000 ms, which is >= 1,800,000 ms, so
     * the URL counts as expired.
     */
    public boolean isTimeout() { // 这个URL已经过时。
        long current = System.currentTimeMillis();
        long diff = current - mReqPlayUrlTime;
        return diff >= MAX_TIME_OUT;
    }

    /**
     * Compares counts, not names: 120 URLs and 120 .dat files gives true, and an empty URL list
     * always gives false.
     */
    public boolean isDone() {
        return (mAllFiles != null && mDownloadFiles != null
                && mAllFiles.size() > 0 && mAllFiles.size() <= mDownloadFiles.size());
    }

    /**
     * On failure the download returns "", and every field stays as it was. The returned value is
     * the saved playlist's path, which the parse methods read.
     */
    public void resetUrl(String newUrl) {
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI)) {
            String newContextStr = downloadFFConcat(newUrl, mSavePath, mHttpHeaders);
            if (newContextStr.length() > 0) {
                mStrUrl = newUrl;
                ParseFFConcat(newContextStr); // 重新分析
                // Resuming at the file count assumes the files on disk are the first N segments in
                // order.
                setDownloadIndex(getDownloadFileCount()); // 重新下载
                mReqPlayUrlTime = System.currentTimeMillis();// 刷新一下时间；
            }
        } else {
            String newContextStr = downloadM3U8(newUrl, mSavePath, mHttpHeaders);
            if (newContextStr.length() > 0) {
                mStrUrl = newUrl;
                ParserM3U8(newContextStr); // 重新分析
                setDownloadIndex(getDownloadFileCount()); // 重新下载
                mReqPlayUrlTime = System.currentTimeMillis();// 刷新一下时间；
            }
        }
    }

    /**
     * The argument is a local playlist path. Parsing is tried up to ten times, with a 200 ms pause
     * after each empty result, so it takes at most about two seconds.
     */
    public void ParseFFConcat(String m3u8LocalPath) {
        for (int j = 10; j > 0; j--) {
            mAllFiles = mFFParser.Parser(m3u8LocalPath);//得到下载列表
            String headerUrl = findUrlHeader(mStrUrl);
            String urlRoot = findDomainUrl(mStrUrl);
            // 非http//或http:/
            for (int i = 0; i < mAllFiles.size(); i++) {
                String url = mAllFiles.get(i);
                if (isNoHeaderUrl(url)) {
                    String realUrl;
                    if ((url.substring(0, "1".length()).equals("/"))) {
                        realUrl = urlRoot;
                    } else {
                        realUrl = headerUrl;
                    }
                    url = realUrl + url;
                    mAllFiles.set(i, url);
                }
            }
            if (mAllFiles.size() > 0) {
                break;
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(e, e.getMessage());
                }

            }
        }
        // These run even when every attempt came back empty, so paths and the .dat list are always
        // refreshed.
        this.mSrcLocalPath = m3u8LocalPath;
        mLocalParentPath = new File(mSrcLocalPath).getParent();
        mDownloadFiles = DownloadGroupTask.seachFiles(mLocalParentPath);
        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size()) + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    /**
     * Skips parsing: the list becomes the single given URL, and the local paths and .dat list are
     * refreshed as in the other parsers.
     */
    public void ParserBiliBili(String ffConcatSrcPath, String strNewPathUrl) {
        mAllFiles.clear();
        mAllFiles.add(strNewPathUrl);
        this.mSrcLocalPath = ffConcatSrcPath;
        mLocalParentPath = new File(mSrcLocalPath).getParent();
        mDownloadFiles = DownloadGroupTask.seachFiles(mLocalParentPath);
    }

    /**
     * Same retry and URL resolution as ParseFFConcat, plus copying the key fields and fetching the
     * encryption key the playlist names.
     */
    public void ParserM3U8(String m3u8LocalPath) {
        for (int j = 10; j > 0; j--) {
            mAllFiles = mParser.Parser(m3u8LocalPath);//得到下载列表
            String headerUrl = findUrlHeader(mStrUrl);
            String urlRoot = findDomainUrl(mStrUrl);
            // 非http//或http:/
            for (int i = 0; i < mAllFiles.size(); i++) {
                String url = mAllFiles.get(i);
                if (isNoHeaderUrl(url)) {
                    String realUrl;
                    if ((url.substring(0, "1".length()).equals("/"))) {
                        realUrl = urlRoot;
                    } else {
                        realUrl = headerUrl;
                    }
                    url = realUrl + url;
                    mAllFiles.set(i, url);
                }
            }

            mSecretKeyIndex = mParser.mSecretKeyIndex;
            mSecretKey = mParser.mSecretKey;
            //下载加密key
            if (mParser.mExtXKey.length() > 0) {// key存在.
                String name = String.format("URI_KEY_%d", mAutoId);//.key
                String path = FileUtils.getParentPath(m3u8LocalPath);
                ArrayList<String> lists = searchKeyFiles(path);
                if (lists != null && lists.size() > 0) {
                    mParser.mExtXKeyLocalUrl = lists.get(0);
                } else {
                    String realUrl;
                    if (mParser.mExtXKey.indexOf("http://") >= 0 || mParser.mExtXKey.indexOf("https://") >= 0) {
                        realUrl = "";
                    } else {
                        if (mParser.mExtXKey.substring(0, "1".length()).equals("/")) {
                            realUrl = urlRoot;
                        } else {
                            realUrl = headerUrl;
                        }
                    }
                    mParser.mExtXKey = realUrl + mParser.mExtXKey;
                    // 下载加密文件
                    String keyLocalUrl = downloadMedia(mParser.mExtXKey, path, name, ".key",
                            mHttpHeaders);
                    // If the key download fails, mExtXKeyLocalUrl keeps its previous value.
                    if (keyLocalUrl.length() > 0 && FileUtils.fileIsExists(keyLocalUrl)) {
                        mParser.mExtXKeyLocalUrl = keyLocalUrl;
                    }
                }
            }

            if (mAllFiles.size() > 0) {
                break;
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e(e, e.getMessage());
                }

            }
        }
        this.mSrcLocalPath = m3u8LocalPath;
        mLocalParentPath = new File(mSrcLocalPath).getParent();
        mDownloadFiles = DownloadGroupTask.seachFiles(mLocalParentPath);
        Log.i("DOWNLOAD_MAIN", "files = " + String.valueOf(mAllFiles.size()) + ", download_files = " + String.valueOf(mDownloadFiles.size()));
    }

    /**
     * Returns the path of <MD5 of strUrl>.mp4 inside the ensured folder, deleting any file already
     * there so the caller starts from scratch.
     */
    public String createBiliBiliFolder(String strUrl, String savePath) {
        String realpath = initM3U8Folder(savePath);
        // 如果生成成功
        if (realpath.length() > 0) {
            String md5Hash = FileFunction.MD5String(strUrl);
            String m3u8FilePath = md5Hash + ".mp4";
            File m3u8File = new File(realpath, m3u8FilePath);
            m3u8File.delete();
            savePath = m3u8File.getAbsolutePath();
        }
        return savePath;
    }

    /**
     * These three wrappers differ only in the extension they pass.
     */
    public String downloadM3U8(String strUrl, String savePath, Map<?, ?> headers) {
        return downloadMedia(strUrl, savePath, ".m3u8", headers);
    }

    public String downloadFFConcat(String strUrl, String savePath, Map<?, ?> headers) {
        return downloadMedia(strUrl, savePath, ".ffconcat", headers);
    }

    public String downloadM3U8Key(String strUrl, String savePath, Map<?, ?> headers) {
        return downloadMedia(strUrl, savePath, ".key", headers);
    }

    /**
     * Downloads to a temporary name built from the current milliseconds, checks the content, then
     * renames it to <MD5 of mInitUrl><ext>. It returns "" on any failure.
     */
    private String downloadMedia(String strUrl, String savePath, String fixed_ext,
                                 Map<?, ?> headers) {
        long curtime = System.currentTimeMillis();// 毫秒数
        String name = String.format("%d", curtime);
        String m3u8TempFilePath = downloadMedia(strUrl, savePath, name, fixed_ext, headers);
        String newFilePath = "";
        try {
            String fileContent = FileUtils.readFile(m3u8TempFilePath);
            // A length above 8 keeps both the 7- and the 8-character prefixes in range; the check
            // is case-insensitive against "#EXTM3U" and "ffconcat".
            if (fileContent.length() > 8) {
                boolean isValid;
                String head = fileContent.substring(0, "#EXTM3U".length());
                String head2 = fileContent.substring(0, "ffconcat".length());
                head = head.toLowerCase();
                head2 = head2.toLowerCase();
                isValid = (head.equals("#extm3u") || head2.equals("ffconcat"));
                if (isValid) {
                    // 成功,将tmp转为m3u8
                    @SuppressWarnings("deprecation")
                    String md5Hash = FileFunction.MD5String(mInitUrl);
                    String m3u8FilePath = md5Hash + fixed_ext;//m3u8
                    File tmpFile = new File(m3u8TempFilePath);
                    File m3u8File = new File(savePath, m3u8FilePath);

                    // If the rename fails, newFilePath stays "", and the caller treats that as a
                    // failed download.
                    if (tmpFile.renameTo(m3u8File)) {
                        newFilePath = m3u8File.getAbsolutePath();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        }

        // Runs on every path; after a successful rename nothing is left under the temporary name.
        FileUtils.deleteFile(m3u8TempFilePath);
        return newFilePath;
    }

    /**
     * A strUrl that names an existing local file goes to PluginMidWareManager.pullAwayConcat.
     * Otherwise up to ten GET attempts are made with 200 ms pauses, and "" is returned if all of
     * them fail.
     */
    private String downloadMedia(String strUrl, String savePath, String name,
                                 String fixed_ext, Map<?, ?> headers) {
        String filePath = "";
        String realpath = initM3U8Folder(savePath);
        // 如果生成成功
        if (realpath.length() > 0) {
            String m3u8FilePath = name + fixed_ext;// m3u8或者.key
            File m3u8File = new File(realpath, m3u8FilePath);
            // Removing any stale copy first keeps an old file from being taken as this download's
            // result.
            m3u8File.delete();
            filePath = m3u8File.getAbsolutePath();
            if (!FileUtils.fileIsExists(strUrl)) {
                //函数返回错误时重新下载
                boolean ret = false;
                int count = 10;
                while (count > 0) {
                    ret = HttpConnectionUtil.downloadFile(strUrl, filePath, "GET", headers);
                    if (!ret) {
                        try {
                            Thread.sleep(200);
                            // The decrement follows the sleep, so an interrupted sleep leaves this
                            // attempt uncounted.
                            count--;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogUtil.e(e, e.getMessage());
                        }
                    } else {
                        break;
                    }
                }
                if (!ret) {
                    filePath = "";
                }
            } else {
                PluginMidWareManager.Companion.pullAwayConcat(strUrl, filePath);
            }

        }
        return filePath;
    }

    /**
     * The mkdirs result is ignored; the absolute path is returned whether or not the folder could
     * be created.
     */
    public String initM3U8Folder(String folderPath) {
        File directory = new File(folderPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Returns Content-Length for a 200 response, 0 for any other status or an exception, and -1
     * when the server gives no length. Sending "identity" asks for an uncompressed body, so the
     * length matches the stored bytes.
     */
    public int getHttpFileSize(String strUrl) {
        URL url;
        int resultSize = 0;// 文件大小
        HttpURLConnection conn = null;

        try {
            url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(6000);
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", strUrl);
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            conn.connect();
            // 如果请求响应码是200，则请求成功
            if (conn.getResponseCode() == 200) {
                resultSize = conn.getContentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return resultSize;
    }

    /**
     * Sends one request per segment, one after another. Example: lengths 100, 200, -1 give -1 and
     * stop the loop; a non-200 segment adds 0.
     */
    public long calcM3U8TotalSize() {
        mFileTotalSize = 0;
        for (int i = 0; i < mAllFiles.size(); i++) {
            int len = getHttpFileSize(mAllFiles.get(i));
            if (len < 0) {
                mFileTotalSize = -1;
                break;
            } else {
                mFileTotalSize += len;
            }
        }
        return mFileTotalSize;
    }

    /**
     * Returns "" and logs when the index has run past the list, for example after nextDownload on
     * the last segment.
     */
    public String curUrl() {
        String url = "";
        if (mDownloadIndex >= 0 && mDownloadIndex < mAllFiles.size()) {
            url = mAllFiles.get(mDownloadIndex);
        } else {
            Log.e("error", "DownloadGroupTask->cur Url is error");
        }
        return url;
    }


    /**
     * Needs mLocalParentPath from a parse method; checks for the .dat file of the current index.
     */
    public boolean isExist() {
        String fullPath = new File(mLocalParentPath, curLocalName()).getAbsolutePath();
        File file = new File(fullPath);
        return file.exists();
    }

    /**
     * Both branches build the same name: index 7 gives "0007.dat". Because of the zero padding,
     * name order matches index order only up to 9999; "10000.dat" sorts before "1001.dat".
     */
    public String curLocalName() {
        String localName = null;
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI) || mSource.equals(VideoUtil.SOURCE_YOUKU)) {
            String fixedName = "%04d%s";
            String fixedExt = ".dat";
            localName = String.format(fixedName, getDownloadIndex(), fixedExt);
        } else {
            String fixedName = "%04d%s";
            String fixedExt = ".dat";
            localName = String.format(fixedName, getDownloadIndex(), fixedExt);
        }

        return localName;
    }

    public String LocalPath() {
        return mLocalParentPath;
    }

    public int getDownloadFileCount() {
        return mDownloadFiles.size();
    }

    /**
     * No bounds check here; curUrl guards reads past the end.
     */
    public void nextDownload() {
        mDownloadIndex++;// 进入下一下
    }

    public void setDownloadIndex(int index) {
        mDownloadIndex = index;
    }

    public int getDownloadIndex() {
        return mDownloadIndex;
    }

    static public ArrayList<String> searchKeyFiles(String root) {
        return DownloadGroupTask.seachFiles(root, ".key");
    }

    static public ArrayList<String> seachFiles(String root) {
        return DownloadGroupTask.seachFiles(root, ".dat");
    }

    /**
     * Lists the folder, sorts folders first and then by name, and keeps entries ending in suffix.
     * A root that is not a folder yields an empty list.
     */
    static public ArrayList<String> seachFiles(String root, String suffix) {
        ArrayList<String> searchFiles = new ArrayList<String>();
        File directory = new File(root);
        if (directory.isDirectory()) {
            File allFiles[] = directory.listFiles();
            // 排序
            Collections.sort(Arrays.asList(allFiles), new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    if (file.isDirectory() && file2.isFile())
                        return -1;
                    if (file.isFile() && file2.isDirectory())
                        return 1;
                    return file.getName().compareTo(file2.getName());
                }
            });
            for (int i = 0; i < allFiles.length; i++) {
                String filePath = allFiles[i].getAbsolutePath();
                if (filePath.endsWith(suffix)) {
                    searchFiles.add(filePath);
                }
            }
        }
        return searchFiles;
    }

    /**
     * Renames each *.tmp to *.dat, for example "/d/0003.tmp" to "/d/0003.dat". The renameTo result
     * is ignored, and mDownloadFiles is not rescanned.
     */
    public void renameFiles(String root) {
        File directory = new File(root);
        if (directory.isDirectory()) {
            File allFiles[] = directory.listFiles();
            for (int i = 0; i < allFiles.length; i++) {
                String filePath = allFiles[i].getAbsolutePath();
                if (filePath.endsWith(".tmp")) {
                    File oldfile = new File(filePath);
                    int pos1 = filePath.lastIndexOf('.');
                    if (pos1 > 0) {
                        String newPath = filePath.substring(0, pos1) + ".dat";
                        File newfile = new File(newPath);
                        oldfile.renameTo(newfile);
                    }
                }
            }
        }
    }

    /**
     * Bilibili and Youku use the ffconcat parser; other sources use mParser, which still holds the
     * local key path set by ParserM3U8.
     */
    public String generatePlay() {
        BaseParser parser = null;
        if (mSource.equals(VideoUtil.SOURCE_BILIBILI) || mSource.equals(VideoUtil.SOURCE_YOUKU)) {
            parser = mFFParser;
        } else {
            parser = mParser;
        }
        String localPath = mSrcLocalPath + "_play";
        FileFunction.deleteFile(localPath);
        // Rescans only when the counts differ, to pick up segments written since the last scan.
        if (mDownloadFiles.size() != mAllFiles.size()) {
            File localFile = new File(mSrcLocalPath);
            if (localFile.exists()) {
                mDownloadFiles = DownloadGroupTask.seachFiles(localFile.getParent());
            } else {
                LogUtil.d("generatePlay->mSrcLocalPath is not exist,  ", mSrcLocalPath);
            }
        }
        parser.Replace(mSrcLocalPath, localPath, mDownloadFiles);
        return localPath;
    }


    protected String findUrlHeader(String url) {
        String directory = "";
        int query = url.indexOf('?');
        int pos = url.lastIndexOf('/', query < 0 ? url.length() : query);
        if (pos > 0) {
            directory = url.substring(0, pos + 1);
        }
        return directory;
    }

    protected String findDomainUrl(String url) {
        String directory = url;
        int pos = url.indexOf('/', 9);
        if (pos > 0) {
            directory = url.substring(0, pos);
        }
        return directory;
    }

    /**
     * The scheme may appear anywhere in the lower-cased URL, not only at the start, for it to
     * count as absolute.
     */
    protected boolean isNoHeaderUrl(String url) {
        boolean isNoHeader = true;
        String urls[] = {"http://", "https://", "ftp://"};

        String strUrl = url.toLowerCase();
        for (int i = 0; i < urls.length; i++) {
            int pos = strUrl.indexOf(urls[i]);
            if (pos >= 0) {
                isNoHeader = false;
                break;
            }
        }
        return isNoHeader;
    }

    /**
     * Rebuilds the play file from disk alone: the playlist name is the MD5 of url plus the
     * source's extension, in toPath, or in its parent folder when toPath is an existing file. url
     * must be the value whose MD5 named the saved playlist.
     */
    public static String generatePlay(String source, String toPath, String url) {

        String fixed_ext = ".m3u8";
        if (source.equals(VideoUtil.SOURCE_BILIBILI) || source.equals(VideoUtil.SOURCE_YOUKU)) {
            fixed_ext = ".ffconcat";
        }

        String m3u8FilePath = FileFunction.MD5String(url) + fixed_ext;
        String savePath = "";
        File toFile = new File(toPath); // 判断是不是目录。
        if (toFile.isFile() && toFile.exists()) {// 是文件
            savePath = toFile.getParent();
        } else {
            savePath = toPath;
        }
        if (source.equals(VideoUtil.SOURCE_BILIBILI) || source.equals(VideoUtil.SOURCE_YOUKU)) {
            File m3u8File = new File(savePath, m3u8FilePath);
            String m3u8PlayFilePath = m3u8File.getAbsolutePath() + "_play";
            FileFunction.deleteFile(m3u8PlayFilePath);
            // 获取所有的文件列表。
            ArrayList<String> searchFiles = seachFiles(savePath);
            FFConcatParser parser = new FFConcatParser();
            parser.Replace(m3u8File.getAbsolutePath(), m3u8PlayFilePath, searchFiles);
            return m3u8PlayFilePath;
        } else {
            File m3u8File = new File(savePath, m3u8FilePath);
            String m3u8PlayFilePath = m3u8File.getAbsolutePath() + "_play";
            FileFunction.deleteFile(m3u8PlayFilePath);
            // 获取所有的文件列表。
            ArrayList<String> searchFiles = seachFiles(savePath);

            M3U8Parser m3u8Parser = new M3U8Parser();
            ArrayList<String> searchKeyFiles = searchKeyFiles(savePath);
            // The first .key file found is used as the local key, as ParserM3U8 does.
            if (searchKeyFiles.size() > 0) {
                m3u8Parser.mExtXKeyLocalUrl = searchKeyFiles.get(0);
            }
            m3u8Parser.Replace(m3u8File.getAbsolutePath(), m3u8PlayFilePath, searchFiles);

            return m3u8PlayFilePath;
        }


    }
}
