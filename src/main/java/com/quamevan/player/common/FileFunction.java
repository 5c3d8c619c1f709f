/*
 * Static Android file helpers: hashing, existence checks, copying, zip and base64 conversion,
 * folder size sums, and archive extraction through an external 7z binary. Bundled raw resources
 * become usable files through getSharedDataPath, which tries an internal files path and then an
 * external-storage path, writes the resource with WriteFile and applies SetFilePermissions.
 * decompressfor7Z gets its executable that way via getShared7ZPath, runs it, reads progress from
 * its standard output, and returns a result code plus the output text. fileIsExpire combines
 * fileIsExists and MD5 to tell whether a file is missing, empty or differs from an expected hash.
 * Failures are mostly logged and turned into return values such as -1, false, "" or null; the
 * base64 helpers and the three-argument decompress let exceptions reach the caller.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.quamevan.player.common.download.FunctionReturnObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * All members except copyFolder are static, so callers use the class without an instance;
 * copyFolder needs an instance.
 */
public class FileFunction {

    /**
     * 文件解压进度回调接口
     */
    public interface progressCallback{
        /**
         * decompressfor7Z calls this with a whole-number percentage each time the parsed value
         * changes, and once more with 90 after the output has been classified.
         */
        public void progress(int percent);
    }

    /**
     * 将byte[]转换成可读的MD5文本
     */
    public static String toHexString(byte[] b) {
        // Each byte becomes two uppercase hex digits, high nibble first, so a 16-byte MD5 digest
        // gives 32 characters.
        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  'A', 'B', 'C', 'D', 'E', 'F' };
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The byte is sign-extended to int, so masking before the shift keeps the index in
            // 0..15; e.g. byte -1 gives 0xF0 >>> 4 = 15, which is 'F'.
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);     //高位4位
            sb.append(hexChar[b[i] & 0x0f]);                  //低位4位
        }
        return sb.toString();
    }

    /**
     * 获得文件的MD5值
     * @param inputfile 文件路径
     */
    public static String MD5(String inputfile){
        // A null or empty path returns "" without opening anything; any failure, such as a missing
        // file, also yields "", which never equals a non-empty expected hash.
        if(inputfile ==null || inputfile.length() < 1) return "";

        try {
            byte[] buffer = new byte[1024];
            InputStream fis =new FileInputStream(inputfile);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // Reads in 1 KB chunks, so large files are hashed without loading them whole; the
            // result is uppercase hex from toHexString.
            while((numRead=fis.read(buffer))>0) {
                md5.update(buffer,0,numRead);
            }
            fis.close();
            return toHexString(md5.digest());

        } catch (Exception e) {
            LogUtil.d("error");
            return "";
        }
    }

    /**
     * 获取16进制的MD5值
     * @param input 输入
     * @return 返回16进制的MD5值
     */
    public static String MD5String(String input){
        // Hashes the UTF-8 bytes of the text and returns 32 lowercase hex digits, unlike MD5 which
        // returns uppercase. Returns null if MD5 or UTF-8 is unavailable; a null input throws on
        // getBytes.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(input.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            LogUtil.e( e,e.getMessage());
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.e( e,e.getMessage());
            return null;
        }

        byte[] encryption = messageDigest.digest();

        StringBuilder strBuf = new StringBuilder(encryption.length * 2);
        for(int a : encryption) {
            // Masking with 0xff maps negative bytes to 0..255, and the leading zero pads values
            // below 16 so every byte gives two digits; e.g. byte -6 gives 250, which is "fa", and
            // byte 10 gives "0a".
            int b = a & 0xff ;
            if (b < 0x10) {strBuf.append("0"); }
            strBuf.append(Integer.toHexString( b));
        }
        return strBuf.toString();
    }

    public static int SaveText2File(String FileName,String Contents){
        // Returns 0 on success and -1 on an I/O failure. The file is overwritten, and the text is
        // encoded with the platform default charset.
        int ret = 0;

        try {
            FileOutputStream outputStream = new FileOutputStream(FileName);
            byte[] bytes = Contents.getBytes();
            outputStream.write(bytes,0,bytes.length);
            outputStream.flush();
            outputStream.close();
        }catch (IOException  e) {
            Log.e("error", e.getMessage());
            ret = -1;
        }
        return ret;
    }

    /**
     * Copies the stream into the file, overwriting it, and closes the input stream after a
     * complete copy. Returns 0 on success or -1 on an I/O failure.
     */
    public static int WriteFile(String FileName,InputStream InputResource){
        int ret = 0;
        try {
            FileOutputStream fos = new FileOutputStream(FileName);
            byte[] buff = new byte[1024];
            int readcnt = 0;
            // The loop ends on any read that returns 0 or -1.
            while ((readcnt = InputResource.read(buff)) > 0) {
                fos.write(buff, 0, readcnt);
            }
            InputResource.close();
            fos.flush();
            fos.close();
        }catch (IOException  e){
            Log.e("error", e.getMessage());
            ret = -1;
        }
        return ret;
    }

    public static void SetFilePermissions(String FilePath,int Permissions){
        try {
            // Passing an argument array runs chmod without a shell, so a path with spaces stays
            // one argument. The mode is the decimal text of Permissions.
            String[] cmd = {"chmod", Integer.toString(Permissions), FilePath};
            Process process = Runtime.getRuntime().exec(cmd);
            InputStream e = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(e);
            BufferedReader br = new BufferedReader(isr);
            StringBuffer sb = new StringBuffer();

            String line;
            // Drains chmod's standard output and logs each line. The method does not wait for
            // chmod to exit and ignores its exit status.
            while ((line = br.readLine()) != null) {
                Log.i("p7zip", line);
                sb.append(line + "\n");
            }

            br.close();
            isr.close();
            e.close();
        }catch (IOException  e) {
            Log.e("error", e.getMessage());
        }
    }

    /**
     * 判断文件是否过期
     * @param path 文件路径
     * @param md5 文件md5值
     * @return 过期:true  没过期:false
     */
    public static boolean fileIsExpire(String path,String md5){
        // True when the file is missing or empty, or when its hash differs from md5. Case is
        // ignored because MD5 returns uppercase hex, so a lowercase value such as MD5String output
        // still matches.
        return !fileIsExists(path) || MD5(path).compareToIgnoreCase(md5) != 0;
    }

    /**
     * 判断文件是否存在
     * @param strFile 文件路径
     */
    public static boolean fileIsExists(String strFile){
        boolean  Result = false;
        try{
            File  f=new File(strFile);
            long Size = f.length();
            // A zero-length file counts as absent, so getSharedDataPath rewrites an empty leftover
            // instead of reusing it.
            if (f.exists() && Size > 0) Result = true;
        } catch (Exception e) {
            return  Result;
        }
        return  Result;
    }

    /**
     * 判断文件夹是否存在
     * @param strFile 文件夹路径
     */
    public static boolean dirIsExists(String strFile){
        boolean  Result = false;
        try{
            File  f=new File(strFile);
            // True only for an existing directory; a regular file at the path gives false.
            if (f.isDirectory() && f.exists()) Result = true;
        } catch (Exception e) {
            return  Result;
        }
        return  Result;
    }

    /**
     * 将文件转成base64 字符串
     * @param path 文件路径
     */
    public static String encodeBase64File(String path) throws Exception {
        // Allocates a buffer the size of the file and fills it with one read call. NO_WRAP keeps
        // the output on a single line with no newlines.
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    //将base64字符解码保存文件
    public static void decoderBase64File(String base64Code,String targetPath) throws Exception {
        // DEFAULT decoding accepts the single-line text produced by encodeBase64File. The target
        // file is overwritten.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(targetPath);
        out.write(buffer);
        out.close();
    }

    /**
     * zip 压缩
     */
    public static final byte[] compress(String str) {
        // Stores the text as one zip entry named "0", encoded with the platform default charset.
        // decompress(byte[]) reads back the first entry with the same charset. A null input
        // returns null.
        if (str == null)
            return null;
        ByteArrayOutputStream bos = null;
        ZipOutputStream zos = null;
        byte[] compressed = null;
        try {
            bos = new ByteArrayOutputStream();
            zos = new java.util.zip.ZipOutputStream(bos);
            ZipEntry entry = new ZipEntry("0");
            zos.putNextEntry(entry);
            zos.write(str.getBytes());
            zos.closeEntry();
            compressed = bos.toByteArray();
        } catch (IOException e) {
            compressed = null;
        } finally {
            if (zos != null){
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
            if (bos != null){
                try {
                    bos.close();
                } catch (IOException e) {

                }
            }
        }
        return compressed;
    }

    //删除文件夹下面的缓存文件
    public static void deleteDir(File dir) {
        // Recursively deletes files and subfolders, then the folder itself. A folder whose
        // absolute path ends with DataSuperPlayerCache is left untouched, together with its
        // contents.
        if(dir!=null) {
            if (dir.exists() && dir.isDirectory()) {
                String strPath = dir.getAbsolutePath();
                String splitSign = "/DataSuperPlayerCache/";
                String splitSignPre = splitSign.replace("/","");
                String[] FilterChar= {splitSign,splitSignPre};
                // Compares the tail of the path against both forms of the marker. For
                // "/sdcard/DataSuperPlayerCache" (28 chars), the slash-free marker has 20 chars,
                // so substring(8) is compared, it matches, and the method returns. The 22-char
                // slashed form compares "d/DataSuperPlayerCache" instead and does not match.
                int StartPos = strPath.length();
                for(int i=0;i<FilterChar.length;i++){
                    String strSign = FilterChar[i];
                    int CurrentPos = StartPos- strSign.length();
                    if(CurrentPos>=0){
                        String strSubText = strPath.substring(CurrentPos);
                        if(strSign.equals(strSubText)) return;
                    }
                }
                if (dir.listFiles().length > 0) {
                    for (File item : dir.listFiles()) {
                        if (item.isFile() && item.exists()) {
                            item.delete();
                        } else if (item.isDirectory()) {
                            deleteDir(item);
                        }
                    }
                }
                // If a protected cache folder survives inside dir, this delete fails on the
                // non-empty parent and File.delete simply returns false.
                dir.delete();
            }
        }
    }
    /**
     * 解压
     * @param filename 要解压的文件
     * @param destinationlist 解压完成的文件列表
     * @return 解压成功 true 解压失败 false
     */
    public static final boolean decompress(String filename,ArrayList<String> destinationlist) throws Exception {
        boolean success = false;
        // Always extracts into a fixed folder under external storage. The folder is deleted first,
        // so files from an earlier extraction do not remain.
        String destinationname = Environment.getExternalStorageDirectory() + "/com.quamevan.player.common";
        File tempfile = new File(destinationname);
        if(tempfile.isDirectory() && tempfile.exists()) {
            deleteDir(tempfile);
        }

        try {
            // If mkdirs returns false, the archive is never opened and false is returned. This
            // happens when the folder cannot be made, or still exists because deleteDir left
            // something. Exceptions from the extraction are caught here and also give false.
            success = tempfile.mkdirs();
            if(success)
                success = decompress(filename,destinationname,destinationlist);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e( e,e.getMessage());
        }
        return success;
    }

    /**
     * 解压缩zip包
     * @param zipFileString  待解压zip文件名
     * @param outPathString  待解压输出路径
     * @return 解压成功 true 解压失败 false
     */
    public static final boolean decompress(String zipFileString, String outPathString,ArrayList<String> destinationlist) throws Exception {
        // Returns true once every entry has been read. An I/O error closes the stream and then
        // propagates to the caller.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
        ZipEntry zipEntry;
        String szName = "";
        // entries resolving outside the output folder are skipped
        String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;

        // The separator appended to the canonical root makes the prefix test exact. With root
        // /a/out, a name such as ../outx resolves to /a/outx, which does not start with /a/out/,
        // so it is skipped.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();


            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Directory entry names end in "/", so the last character was dropped above; e.g.
                // "img/" becomes "img".
                File folder = new File(outPathString + File.separator + szName);
                if (!folder.getCanonicalPath().startsWith(outCanonical)) continue;
                folder.mkdirs();
            } else {

                String destfilename =outPathString + File.separator + szName;
                File file = new File(destfilename);
                if (!file.getCanonicalPath().startsWith(outCanonical)) continue;
                // Parent folders are created because an archive may list a file before its
                // directory entry, or without one.
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                try {
                // inZip.read returns -1 at the end of the current entry, not of the whole archive,
                // so each loop copies exactly one entry.
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    out.close();
                }
                // Only regular-file entries are listed. Each uses the path built from
                // outPathString, not the canonical one.
                destinationlist.add(destfilename);
            }
        }
        } finally {
            inZip.close();
        }
        return true;
    }

    /**
     * zip 解压
     */
    public static final String decompress(byte[] resource) {
        // Only the first entry is read. A null input or any I/O error yields null, and the text is
        // decoded with the platform default charset to match compress.
        if (resource == null)
            return null;
        ByteArrayOutputStream out = null;
        ZipInputStream zin = null;
        String decompressed = null;
        ByteArrayInputStream in = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(resource);
            zin = new ZipInputStream(in);
            zin.getNextEntry();
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = zin.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            decompressed = out.toString();
        } catch (IOException e) {
            decompressed = null;
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ioe) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }
        return decompressed;
    }

    /**
     * 删除文件
     * @param strDeleteFileName 要删除的文件路径
     */
    public static void deleteFile(String strDeleteFileName){
        File file=new File(strDeleteFileName);
        // A missing path or a directory is silently ignored, and the result of delete is
        // discarded.
        if(file.exists() && file.isFile()) file.delete();
    }

    /**
     * 检测某个应用是否安装
     * @param packagename 应用包名
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // A successful lookup means installed, and NameNotFoundException means not; the
            // returned PackageInfo itself is not used.
            pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
            installed =true;
        } catch(PackageManager.NameNotFoundException e) {
            installed =false;
        }
        return installed;
    }

    /**
     * Returns null when the resource cannot be opened, so callers must check the result before
     * reading.
     */
    public static InputStream getInputStream4Raw(Context context,int RawID){
        try {
            return context.getResources().openRawResource(RawID);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            return  null;
        }
    }

    public static String getPackageNameFromFile(Context context,String path)
    {
        String PackageName="";

        PackageManager pm = context.getPackageManager();
        // Parses the package archive at path; "" is returned when it cannot be read as a package.
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);

        if(info != null)
        {
            PackageName= info.applicationInfo.packageName;
        }
        return PackageName;
    }

    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Returns true only when the source exists and the whole copy finished. A missing source
        // or any exception gives false, and the target is overwritten.
        boolean isok = false;

        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()){ //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                try {
                FileOutputStream fs = new FileOutputStream(newPath);
                try {
                byte[] buffer = new byte[1444];
                while ( (byteread = inStream.read(buffer)) != -1) {
                    // The running byte total is logged after each chunk of up to 1444 bytes.
                    bytesum += byteread; //字节数 文件大小
                    LogUtil.d(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                } finally {
                    fs.close();
                }
                } finally {
                    inStream.close();
                }
                return isok = true;
            }

        }
        catch (Exception  e) {
            LogUtil.d("复制单个文件操作出错");
            e.printStackTrace();
        }

        return isok;

    }

    /**
     * 复制整个文件夹内容
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     */
    public void copyFolder(String oldPath, String newPath) {

        // Recurses into subfolders. Any exception stops the whole copy and is only logged, and
        // items copied before it stay in place.
        try {
            (new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
            File a=new File(oldPath);
            // list() gives null when oldPath is not a readable directory; the resulting exception
            // is caught below.
            String[] file=a.list();
            File temp=null;
            for (int i = 0; i < file.length; i++)
            {
                // Avoids a doubled separator when oldPath already ends with one.
                if(oldPath.endsWith(File.separator)){
                    temp=new File(oldPath+file[i]);
                }
                else{
                    temp=new File(oldPath+File.separator+file[i]);
                }

                if(temp.isFile()){
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" +
                            (temp.getName()).toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ( (len = input.read(b)) != -1)
                    {
                        output.write(b, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                if(temp.isDirectory()){//如果是子文件夹
                    copyFolder(oldPath+"/"+file[i],newPath+"/"+file[i]);
                }
            }
        }
        catch (Exception e) {
            LogUtil.d("复制整个文件夹内容操作出错");
            e.printStackTrace();
        }

    }
    /**
     * The size comes from available(), which for a freshly opened FileInputStream on a regular
     * file is the bytes remaining, i.e. its length. A missing file is created empty, and 0 is
     * returned.
     */
    public static long getFileSize(File f) {
        long size = 0;
        try {
            if (f.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(f);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
            }
            else{
                f.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e( e,e.getMessage());
        }
        return size;
    }

    /**
     * Sums the sizes of files whose absolute path ends with Filetype, e.g. ".mp4", recursing into
     * subfolders. A path that is not a directory returns its own size without the suffix check.
     */
    public static long getFolderSize(String folderPath,String Filetype) {
        File f = new File(folderPath);
        long size = 0;
        if (f.isDirectory()) {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i].getAbsolutePath(),Filetype);
                }
                else {
                    if(flist[i].getAbsolutePath().endsWith(Filetype) ) size = size + getFileSize(flist[i]);
                }
            }
        } else {
            size = getFileSize(f);
        }
        return  size;
    }

    /**
     * Extracts SrcFile into DestinationPath with the external 7z binary and returns a
     * FunctionReturnObject. It holds a result code and either the text 7z printed or an exception
     * message. The code is 0 for output containing Everything is Ok, 2 for Can't open as archive,
     * 3 for Archives with Errors, 4 otherwise, and 9 if starting or reading the process threw.
     */
    public static FunctionReturnObject decompressfor7Z(Context context,String SrcFile,int RawResourceId,String DestinationPath, ArrayList<String >destinationlist,progressCallback Callback){
        File outDir = new File(DestinationPath);
        if(!outDir.exists()){
            boolean ret = true;
            int attempts = 0;
            // Retries every 100 ms until the folder exists, for at most 10 attempts; a folder that
            // cannot be made then fails the 7z run below.
            do {
                ret = false;
                try {
                    ret = outDir.mkdirs();
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e( e,e.getMessage());
                }
            } while (!ret && !outDir.exists() && ++attempts < 10);
        }
        String SevenZipPath=null;
        // Likewise waits in 100 ms steps until the 7z binary exists at the returned path, or no
        // path could be provided.
        do {
            // getShared7ZPath returns "" when the binary could neither be found nor written. The
            // loop then stops, the exec below has no program to start, and the result stays 9.
            SevenZipPath=getShared7ZPath(context,RawResourceId);
            if(!new File(SevenZipPath).exists()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    LogUtil.e( e,e.getMessage());
                }
            }
        }while (SevenZipPath.length() > 0 && !new File(SevenZipPath).exists());

        // command is only logged, while exec receives commandArgs. x extracts with full paths,
        // -bsp1 sends progress to standard output, -y answers yes to prompts such as overwriting,
        // and -o must be joined to the folder with no space.
        String command = String.format("%s x -bsp1 -mt=off %s -y -o%s",SevenZipPath,SrcFile ,DestinationPath);
        String[] commandArgs = {SevenZipPath, "x", "-bsp1", "-mt=off", SrcFile, "-y", "-o" + DestinationPath};
        // 9 remains only when an exception skips the classification below.
        int res=9;
        String extractinfo="";
        Process process = null;
        InputStream stdout = null;
        InputStream stderr = null;
        try {
            LogUtil.d( "decompressfor7Z->p7zip cmd= " + command);
            process = Runtime.getRuntime().exec(commandArgs);
            stdout = process.getInputStream();
            stderr = process.getErrorStream();
            StringBuffer sb = new StringBuffer();
            byte[] bytebuff=new byte[512];
            // Matches progress text such as "37% - movie.mkv", capturing 37. Output arrives in raw
            // 512-byte chunks, so a chunk may hold several updates or part of one, and only the
            // first match in each chunk is used.
            Pattern progressPattern=Pattern.compile("(\\d{1,2})% - (.*?)");
            int progressValue,progressPercentageOld=0;
            while(true){
               int cnt=stdout.read(bytebuff);
               if(cnt==-1) break;
               LogUtil.d( "decompressfor7Z->read(byteRead) size =" + Integer.toString(cnt));

               String strReadLine=new String(bytebuff,0,cnt);
               LogUtil.d( "decompressfor7Z->strReadLine=" + strReadLine);
               sb.append(strReadLine + "\n");
               Matcher m=progressPattern.matcher(strReadLine);
               boolean progressfound=m.find();
               if(progressfound){
                   String strPercentage=m.group(1);
                   try {
                       progressValue = Integer.parseInt(strPercentage);
                       // A percentage is reported only when it differs from the last one reported.
                       // The old value starts at 0, so an initial 0% is not sent.
                       if (Callback!=null && progressPercentageOld!=progressValue){
                           Callback.progress(progressValue);
                           progressPercentageOld=progressValue;
                       }
                   } catch(Exception extNoNum){

                   }
               }


            }

            // waitFor runs after standard output reaches its end. Its exit code is only logged,
            // and the result is decided from the printed text.
            LogUtil.d( "decompressfor7Z->Process exitValue: " + process.waitFor());
            extractinfo= sb.toString();
            if (sb.indexOf("Everything is Ok")  >= 0) {
                res = 0;
            } else if (sb.indexOf("Can't open as archive")  >= 0) {
                res = 2;
            } else if (sb.indexOf("Archives with Errors")  >= 0) {
                res = 3;
            } else {
                res = 4;
            }
            if (res == 0) {
                // On success, only regular files lying directly in DestinationPath are listed;
                // files extracted into subfolders are not added.
                File[] outlist=outDir.listFiles();
                for(int i = 0;i<outlist.length;i++){
                    if(outlist[i].isFile()) destinationlist.add(outlist[i].getAbsolutePath());
                }
            }
            stdout.close();
            stderr.close();

            // Evaluates to 90: 100.0*20 = 2000.0, then /20 = 100.0, then *0.9 = 90.0. Callers
            // therefore see 90 after every run whose output was classified, whatever its code.
            int progressPercentageIni=(int)(100.0*20/20*0.9);
            if(Callback!=null) Callback.progress(progressPercentageIni);
        } catch (Throwable e1) {
            extractinfo= e1.getMessage();
            LogUtil.e(e1);
            e1.printStackTrace();
        } finally {
            try {
                if (stdout != null) stdout.close();
                if (stderr != null) stderr.close();
            } catch (IOException e2) {
            }
            // destroy ends the 7z process if it is still running, for example after an exception
            // while reading.
            if (process != null) process.destroy();
        }
        return  new FunctionReturnObject(res,extractinfo);
    }

    public static void postLog(String strMsg){
        // Shortcut that tags messages with this class name and decompressfor7Z.
        postLog("FileFunction","decompressfor7Z",strMsg);
    }
    public static void postLog(String strName,String strTag,String strMsg){
        // Sends nothing unless UtilBase.isDebug() returns true. Otherwise it posts tag and msg as
        // form fields asynchronously, with 10-second connect and read timeouts, to a path ending
        // in strName. Failures are ignored, and the response body is logged and closed.
        if(UtilBase.isDebug()){
            OkHttpClient httpClient=new OkHttpClient();
            OkHttpClient client = new OkHttpClient
                    .Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10,TimeUnit.SECONDS)
                    .build();
            FormBody formBody = new FormBody.Builder()
                    .add("tag", strTag)
                    .add("msg", strMsg)
                    .build();
            String  strTempPushAddr="http://log.example/gm202/report/wm/v1/logsStrName/"+strName;
            Request request = new Request.Builder()
                    .url(strTempPushAddr)
                    .post(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.d( response.body());
                    response.body().close();
                }
            });
        }
    }
    public static String getShared7ZPath(Context context,int RawResourceId){
        // Candidates are tried in order: the app's internal files folder, then data/Sevenza on
        // external storage. Without forceDelete, an existing non-empty binary is reused.
        String[] Paths={
                new File(context.getFilesDir().getAbsolutePath(),"Sevenza").getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(),"data/Sevenza").getAbsolutePath()
        };

        String SevenZPath=getSharedDataPath(context, Paths,RawResourceId);

        return SevenZPath;
    }
    public static String getSharedDBPath(Context context,int RawResourceId){
        // Passes forceDelete, so both candidates are deleted first and the raw resource is written
        // again on every call.
        String[] Paths={
                new File(context.getFilesDir().getAbsolutePath(),"filmscrapy.7z").getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(),"data/filmscrapy.7z").getAbsolutePath()
        };

        String DBPath=getSharedDataPath(context, Paths,RawResourceId,true);

        return DBPath;
    }
    public static String getSharedDBPathXZ(Context context,int RawResourceId){
        // Same as getSharedDBPath, with the .xz file names.
        String[] Paths={
                new File(context.getFilesDir().getAbsolutePath(),"filmscrapy.xz").getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(),"data/filmscrapy.xz").getAbsolutePath()
        };

        String DBPath=getSharedDataPath(context, Paths,RawResourceId,true);

        return DBPath;
    }
    public static String getSharedJsonPath(Context context,int RawResourceId){
        // Same as getSharedDBPath, with the .json file names.
        String[] Paths={
                new File(context.getFilesDir().getAbsolutePath(),"filmscrapy.json").getAbsolutePath(),
                new File(Environment.getExternalStorageDirectory(),"data/filmscrapy.json").getAbsolutePath()
        };

        String DBPath=getSharedDataPath(context, Paths,RawResourceId,true);

        return DBPath;
    }
    public static String getSharedDataPath(Context context,String[] PathList,int RawResourceId){
        return getSharedDataPath(context,PathList,RawResourceId,false);
    }
    /**
     * Returns the first candidate that already holds a non-empty file. Otherwise it returns the
     * first candidate the raw resource can be written to, or "" if none works. Either way, the
     * chosen file is passed to SetFilePermissions with 3565.
     */
    public static String getSharedDataPath(Context context,String[] PathList,int RawResourceId,boolean forceDelete){
        String DataPath="";
        for(int i=0;i<PathList.length;i++) {
            String testPath = PathList[i];
            // With forceDelete, every candidate is removed before the check, so none is found and
            // the resource is always copied fresh.
            if(forceDelete) deleteFile(testPath);
            if (fileIsExists(testPath)) {
                DataPath = testPath;
                break;
            }
        }
        if(DataPath.length()>0){
            SetFilePermissions(DataPath,3565);
        }
        else{
            try {
                InputStream inputStream = getInputStream4Raw(context, RawResourceId);
                for (int i = 0; i < PathList.length; i++) {
                    // A failed WriteFile may have consumed the stream, so each later candidate
                    // gets a freshly opened resource stream.
                    if (i > 0) {
                        inputStream.close();
                        inputStream = getInputStream4Raw(context, RawResourceId);
                    }
                    String testPath = PathList[i];
                    File dir=new File(testPath);
                    // Parent folders, such as data on external storage, must exist before
                    // FileOutputStream can create the file.
                    File parent = new File(dir.getParent());
                    if (!parent.exists()) {
                      parent.mkdirs();
                    }
                    int cpyFileRet = FileFunction.WriteFile(testPath, inputStream);
                    if (cpyFileRet == 0) {
                        SetFilePermissions(testPath, 3565);
                        DataPath = testPath;
                        break;
                    }

                }
                // Closes the last stream opened; after a successful WriteFile it is already
                // closed.
                inputStream.close();
            }catch (IOException  e) {
                e.printStackTrace();
                LogUtil.e( e,e.getMessage());
            }
        }
        return DataPath;
    }
}
