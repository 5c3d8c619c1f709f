/*
 * Reads and rewrites ffmpeg concat list files. Parser returns, in order, the text after "file " on
 * each line that starts with that prefix. Replace copies the source to the target, swapping the
 * n-th such line for "file " plus the last path component of urls[n], and keeping other non-empty
 * lines. Both read UTF-8 and skip empty lines. On error they log and return the entries collected
 * so far or false.
 */
package com.quamevan.player.common.download;

import android.util.Log;

import com.quamevan.player.common.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class FFConcatParser extends BaseParser{
    private static final String FILE_HEADER = "file ";
    @Override
    public ArrayList<String> Parser(String sourceFile)
    {
        ArrayList<String> urls = new ArrayList<>();
        File sFile = new File(sourceFile);
        if( sFile.exists() ) {
            try {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(sFile), "UTF-8");
                BufferedReader reader = new BufferedReader(read);
                String line;
                while ((line = reader.readLine()) != null) {
                    if( line.length() > 0 ) {
                        // Only lines starting exactly with "file " match; "file seg1.ts" yields
                        // "seg1.ts", and quotes around a path are kept as written.
                        int nPos = line.indexOf(FILE_HEADER);
                        if( nPos == 0 ) {
                            line = line.substring(FILE_HEADER.length());
                            urls.add(line);
                        }
                    }
                }
                reader.close();
                read.close();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e( e, e.getMessage() );
            }
        }
        else{
            // A missing source file yields an empty list.
            Log.i(FFConcatParser.class.getSimpleName(), "parse failed!");
        }
        return urls;
    }

    @Override
    public boolean Replace(String sourceFile, String targetFile, ArrayList<String> urls) {
        boolean bRet = false;
        File sFile = new File(sourceFile);
        if(sFile.exists()) {

            try {
                File target = new File(targetFile);

                // The target is created or truncated before the source is read, so a failure
                // midway leaves a partial target.
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(target),"UTF-8");

                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(sFile), "UTF-8");
                BufferedReader reader = new BufferedReader(read);
                String line;
                int index = 0;
                while ((line = reader.readLine()) != null) {

                    if( line.length() > 0 ) {
                        int nPos = line.indexOf(FILE_HEADER);
                        if( nPos == 0 ) {
                            // index counts "file " lines, so the n-th one uses urls.get(n). Lines
                            // beyond urls.size() are left out, and index still advances.
                            if( index >=0 && index < urls.size() ) {
                                // Only the name is written: "/cache/abc/0001.ts" becomes "file
                                // 0001.ts".
                                File file = new File(urls.get(index));
                                osw.write("file " + file.getName());
                                osw.write("\n");
                            }
                            index++;
                        }
                        else
                        {
                            // Non-file lines are copied with a "\n" ending, and empty lines are
                            // dropped.
                            osw.write(line);
                            osw.write("\n");
                        }
                    }
                }
                reader.close();


                osw.flush();
                osw.close();

                // True only when the whole copy and close completed without an exception.
                bRet = true;

            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e( e, e.getMessage() );
            }

        }
        return bRet;
    }
}
