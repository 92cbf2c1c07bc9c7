/*
 * Static file and storage helpers: path joining, extension lookup, existence test, whole-file text
 * and byte reads, text write, HTTP download to a file, single-file delete, external storage check
 * and file copy. Most methods report failure by returning false or null and printing the stack
 * trace rather than throwing. deleteFile is also what ZBDirectoryUtil uses for each file during
 * recursive deletion. Every method closes the streams it opens.
 */
package com.welraria.common;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ZBFileUtil {

	public static String combine(String basePath, String appendPath) {
		// Separators already present are not checked, so combine("a/", "b") yields "a//b".
		return basePath + File.separator + appendPath;
	}

	/**
	 * 获取文件扩展名
	 *
	 * @param filePath
	 * @return
	 */
	public static String getExtension(String filePath) {
		// The result keeps the dot: "x/photo.jpg" gives ".jpg". The last dot anywhere counts, so
		// "a.b/c" gives ".b/c". With no dot, lastIndexOf returns -1 and substring(-1) throws
		// StringIndexOutOfBoundsException.
		return filePath.substring(filePath.lastIndexOf("."));
	}

	public static boolean isExist(String srcPath)
	{
		if (!TextUtils.isEmpty(srcPath)) {
			File file = new File(srcPath);
			// A directory at the path returns false; only regular files count.
			if (file.exists() && file.isFile()) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 写入内容
	 *
	 * @param path
	 * @param content
	 * @return
	 */
	public static boolean writeAllText(String path, String content) {
		boolean success = false;
		FileWriter writer = null;
		try {
			// The false argument means the file is overwritten, not appended to. Text is written
			// in the platform default charset.
			writer = new FileWriter(path, false);
			writer.write(content);
			// success is set only once write returns. A later failure in close is printed but does
			// not change the returned value.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}


	/**
	 * 读出所有文本内容
	 * @param path
	 * @return
	 */
	public static String readAllText(String path) {
		long starttime = System.currentTimeMillis();
		String result = null;
		File file = new File(path);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			StringBuilder builder = new StringBuilder();
			BufferedReader breader = new BufferedReader(new InputStreamReader(
					inputStream));
			String strLine;

			// readLine drops line terminators and lines are joined without them, so "a\nb" reads
			// back as "ab".
			while ((strLine = breader.readLine()) != null) {
				builder.append(strLine);
			}
			result = builder.toString();

		} catch (IOException e) {
			// A missing file raises FileNotFoundException, which is an IOException, so this path
			// returns null.
			e.printStackTrace();
			result = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		// The elapsed read time in milliseconds is logged whether the read succeeded or not.
		Log.d("openStringFileIO", "openStringFileIO "
				+ (System.currentTimeMillis() - starttime));

		return result;
	}

	/***
	 * 读出所有内容
	 * @param path
	 * @return
	 */
	public static byte[] readAllBytes(String path) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream ins = null;
		try {
			ins = new FileInputStream(path);
			// The file is read in 1024-byte chunks. read returns -1 at end of stream, which ends
			// the loop.
			byte[] bytes = new byte[1024];
			while (true) {
				int len = ins.read(bytes);
				if (len == -1) {
					break;
				}
				bos.write(bytes, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		// This never returns null: on error it returns whatever was read so far, which may be an
		// empty array.
		return bos.toByteArray();
	}
	/**
	 * 下载文件
	 * @param urlPath
	 * @param saveFilePath
	 * @return
	 */
	public static File downloadFile(String urlPath, String saveFilePath) {
		Log.e("urlPath", ""+ urlPath);
		Log.e("saveFilePath", ""+ saveFilePath);
		// Null arguments return null before any connection is made.
		if (urlPath == null || saveFilePath == null) {
			return null;
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		// Null is returned when the download fails.
		File file = null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			urlConnection.connect();
			// getContentLength gives -1 when the server sends no length. The value is only printed
			// and does not limit the copy.
			int length = urlConnection.getContentLength();
			String tempFileName = urlConnection.getURL().getFile();
			// 文件名称
			tempFileName = tempFileName
					.substring(tempFileName.lastIndexOf(File.separatorChar) + 1);
			System.out.println("file length---->" + length);


			url.openConnection();

			inputStream = new BufferedInputStream(urlConnection.getInputStream());
			file = new File(saveFilePath);
			// An existing file is kept here, but the FileOutputStream opened below truncates it
			// before writing.
			if (!file.exists()) {
				file.createNewFile();
			}

			outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[1024 ];
			int count = 0;
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}

			// On this path the streams are closed after a complete copy; the catch blocks below
			// close them when something fails.
			inputStream.close();
			outputStream.close();

		} catch (Exception e) {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				e.printStackTrace();
			} catch (Throwable e1) {
			}
			// On any exception null is returned, but bytes already written stay on disk at
			// saveFilePath.
			file = null;
		} catch (Throwable e) {
			// errors are swallowed; the partly written file is not returned
			file = null;
		}
		return file;
	}

	/***
	 * 删除单个文件
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isSdCardExist() {
		// Only the MEDIA_MOUNTED state counts, so read-only mounted storage also returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 复制文件到目标路径
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int byteRead;
			File oldFile = new File(oldPath);
			// Three checks on the source each log a reason and return false before any output file
			// is created.
			if (!oldFile.exists()){
				Log.e("--Method--", "copyFile:  oldFile not exist.");
				return false; //文件不存在时
			}
			else if (!oldFile.isFile()){
				Log.e("--Method--", "copyFile:  oldFile not file.");
				return false; //不是文件
			}
			else if (!oldFile.canRead()){
				Log.e("--Method--", "copyFile:  oldFile cannot read.");
				return false; //文件不能读取
			}
			// Try-with-resources closes both streams even when copying fails. FileOutputStream
			// creates newPath or truncates it if it exists.
			try (FileInputStream fileInputStream = new FileInputStream(oldPath);     //读入原文件
				 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
				byte[] buffer = new byte[1024];
				while ((byteRead = fileInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, byteRead);
				}
				fileOutputStream.flush();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
