/*
 * Reads an M3U8 playlist as UTF-8 to collect its segment lines and key values, then writes a copy
 * that points at local files. Parser fills the inherited mExtXKey, mSecretKeyIndex and mSecretKey
 * fields and returns the segment entries in file order. Replace rewrites the key URI to
 * mExtXKeyLocalUrl and swaps each segment line for the file name of the list entry at the same
 * position. It therefore expects a list in the same order that Parser produced.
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

public class M3U8Parser extends BaseParser {
	@Override
    public ArrayList<String> Parser(String strFilePath)
    {
    	ArrayList<String> leafList=new ArrayList<String>();
    	File file=new File(strFilePath);
    	if(file.exists()){
    		try {
				InputStreamReader isr=new InputStreamReader(new FileInputStream(file),"UTF-8");
				BufferedReader br=new BufferedReader(isr);
			
				String line;
				// Blank lines are skipped, so charAt(0) below never sees an empty line. Lines
				// starting with # other than the three key tags are dropped.
				while((line=br.readLine())!=null){
					if(line.length()<=0)
						continue;
					if(line.indexOf("#EXT-X-KEY:")>=0){
						try {
							String strKeyStart="URI=\"";
							String strKeyEnd="\"";
							int nStartPos=line.indexOf(strKeyStart);
							if(nStartPos>=0){
								int nEndPos=line.indexOf(strKeyEnd,nStartPos+strKeyStart.length());
								if(nEndPos>nStartPos)
								{
									// Example: #EXT-X-KEY:METHOD=AES-128,URI="k.key" stores k.key.
									// When several key lines appear, the last one wins.
									String strExtXKeyValue=line.substring(nStartPos+strKeyStart.length(),nEndPos);
									mExtXKey = strExtXKeyValue;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(e, e.getMessage());
						}
					}else if(line.indexOf("#EXT-SECRET-KEY-INDEX:")>=0){
						try {
							String strKeyStart="#EXT-SECRET-KEY-INDEX:";
							int nStartPos=line.indexOf(strKeyStart);
							if(nStartPos>=0){
								// Everything after the tag is kept as is, including any trailing
								// spaces.
								String strExtXKeyValue=line.substring(nStartPos+strKeyStart.length());
								mSecretKeyIndex = strExtXKeyValue;
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(e, e.getMessage());
						}
					}else if(line.indexOf("#EXT-SECRET-KEY:")>=0){
						try {
							String strKeyStart="#EXT-SECRET-KEY:";
							int nStartPos=line.indexOf(strKeyStart);
							if(nStartPos>=0){
								String strExtXKeyValue=line.substring(nStartPos+strKeyStart.length());
								mSecretKey = strExtXKeyValue;
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(e,e.getMessage());
						}
					}else if(line.charAt(0)!='#'){
						leafList.add(line);
					}
				}
				br.close();
				isr.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(e,e.getMessage());
			}
	    	
    	} else {
    		Log.i("M3U8Parser", "parse failed!");
    	}
    	return leafList;
    }
    @Override
    public boolean Replace(String strFileFromPath,String strFileToPath,ArrayList<String> leafList){
		boolean bRet = false;
		File fileFrom = new File(strFileFromPath);
		if(fileFrom.exists()){
			try {
				File fileTo = new File(strFileToPath);
				OutputStreamWriter osw=new OutputStreamWriter(new FileOutputStream(fileTo),"UTF-8");
				InputStreamReader isr=new InputStreamReader(new FileInputStream(fileFrom),"UTF-8");
				BufferedReader br=new BufferedReader(isr);
				
				String line;
				int nLineNum = 0;
				while((line=br.readLine())!=null){
					// When no local key URL is set, key lines fall through to the next branch and
					// are copied unchanged.
					if(line.length()>0 && line.indexOf("#EXT-X-KEY:")>=0 && mExtXKeyLocalUrl.length()>0)
					{
						try {
							String strKeyStart="URI=\"";
							String strKeyEnd="\"";
							int nStartPos=line.indexOf(strKeyStart);
							if(nStartPos>=0){
								int nEndPos=line.indexOf(strKeyEnd,nStartPos+strKeyStart.length());
								if(nEndPos>nStartPos)
								{
									String strExtXKeyValue=line.substring(nStartPos+strKeyStart.length(),nEndPos);
									// String.replace swaps every occurrence of the old URI in the
									// line, not only the one inside the quotes.
									line = line.replace(strExtXKeyValue,mExtXKeyLocalUrl);
									osw.write(line);
									osw.write('\n');
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(e, e.getMessage());
						}
					}else if(line.length()==0 || line.charAt(0)=='#'){
						osw.write(line);
						osw.write('\n');
					}else {
						// Example: if the first segment line is paired with leafList entry
						// /data/v/seg0.ts, it is written as seg0.ts. Segment lines beyond the list
						// size are left out of the output.
						if(nLineNum>=0&&nLineNum<leafList.size()){
							String strNameOnly = new File(leafList.get(nLineNum)).getName();
							osw.write(strNameOnly);
							osw.write('\n');
						}
						nLineNum++;
					}					
				}
				br.close();
				osw.flush();
				osw.close();				
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(e,e.getMessage());
			}
		}
		// False when the source file is missing or any read or write throws. The output file may
		// then be partly written.
		return bRet;
    }
}
