/*
 * Writes a line of text to the end of a named text file on storage, showing numbered toasts as the
 * steps go by. doTest builds the path and creates the file if needed, then hands it to
 * writeFileContent. writeFileContent reads the whole file into memory, adds the new line and
 * writes everything back. Most failures are logged and not rethrown.
 */
package com.quamevan.player.common.utils;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TestUtil
{
	public static void doTest(String sdcardPath, String folder)
	{
		ToastUtils.show("---------1");
		
		// Path parts are joined with no separator, so "/sdcard/" and "logs" give
		// "/sdcard/logs.txt"; sdcardPath must end with a slash.
		String file = sdcardPath + folder + ".txt";
		File f = new File(file);
		try
		{
			if (!f.exists())
			{
				// The file has to exist because writeFileContent opens it for reading first, and a
				// missing file would make FileInputStream throw.
				f.createNewFile();
			}
			writeFileContent(file, "ali baba");
		} catch (IOException e)
		{
			e.printStackTrace();
			LogUtil.e(e, e.getMessage());
		}
		
	}
	
	public static boolean writeFileContent(String filePath, String content) throws IOException
	{
		boolean isSuccess = false;
		// "\r\n" is fixed here, while the existing lines below are rejoined with the platform line
		// separator.
		content = content + "\r\n";
		FileInputStream fin = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null;
		String line;
		
		File file = new File(filePath);
		PrintWriter fout = null;
		FileOutputStream fos = null;
		try
		{
			fin = new FileInputStream(file);
			inputreader = new InputStreamReader(fin);
			buffreader = new BufferedReader(inputreader);

			// 追加文件内容
			StringBuffer sb = new StringBuffer();
			//读取文件原有内容
			while ((line = buffreader.readLine()) != null)
			{
				sb.append(line);
				sb.append(System.getProperty("line.separator"));
			}
			//数据最后添加换行符
			sb.append(content);
			
			// Opening a FileOutputStream truncates the file, which is why the old content is read
			// completely before this point.
			fos = new FileOutputStream(file);
			fout = new PrintWriter(fos);

			fout.write(sb.toString().toCharArray());

			fout.flush();
			// PrintWriter never throws on write errors, so checkError is the only way to detect a
			// failed flush.
			if (fout.checkError())
			{
				throw new IOException("write failed: " + filePath);
			}

			isSuccess = true;
			ToastUtils.show("---------2");
		} catch (Exception e)
		{
			ToastUtils.show("---------4");
			e.printStackTrace();
			LogUtil.e(e, e.getMessage());
		}
		finally
		{
			if (fout != null)
			{
				fout.close();
			}
			if (fos != null)
			{
				fos.close();
			}
			if (buffreader != null)
			{
				buffreader.close();
			}
			if (inputreader != null)
			{
				inputreader.close();
			}
			if (fin != null)
			{
				fin.close();
			}
		}
		ToastUtils.show("---------3");
		return isSuccess;
	}
}
