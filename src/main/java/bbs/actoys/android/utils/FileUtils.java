/*
 * Static helpers for files under a directory path: joining a directory and a name with
 * File.separator, writing a stream, a byte array or another file into a target file, decoding an
 * image file into a Bitmap, totalling and formatting a folder's size, and deleting. The writers
 * create missing parent directories first and overwrite the target. I/O failures are printed and
 * swallowed, so callers get no exception and must check the result on disk themselves.
 */
package bbs.actoys.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	public static String getFileNameFromUrl(String url) {
		return url.substring(url.lastIndexOf(File.separator) + 1);
	}

	public static boolean isFileExists(String path, String pathName) {
		File file = new File(path + File.separator + pathName);
		return file.exists();
	}

	public static void write2SDCard(String path, String pathName,
			InputStream inputStream) {
		// Closing inputStream stays with the caller; only the output stream is closed below.
		File file = new File(path + File.separator + pathName);
		if (!file.getParentFile().exists()) {
			// 目录不存在，创建目录
			file.getParentFile().mkdirs();

		}
		// Copies in 8 KB chunks; read returns -1 at end of stream, and only the i bytes actually
		// read are written from each chunk.
		byte[] temp = new byte[1024 * 8];
		int i = 0;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			while ((i = inputStream.read(temp)) != -1) {
				out.write(temp, 0, i);
			}
			out.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void write2SDCard(String path, byte[] bytes) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			// 目录不存在，创建目录
			file.getParentFile().mkdirs();
		}
		// Removes any old file first so the new bytes replace it.
		file.delete();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(bytes);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
			// A file that was not written whole is not left behind.
			file.delete();

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void copyFile(String file, String outfile) {
		File copyfrom = new File(file);
		File copyto = new File(outfile);
		// A missing source does nothing; an existing target is overwritten.
		if (copyfrom.exists()) {
			FileInputStream in = null;
			FileOutputStream out = null;
			try {
				byte[] temp = new byte[1024 * 8];
				int i = 0;
				in = new FileInputStream(copyfrom);
				out = new FileOutputStream(copyto);
				while ((i = in.read(temp)) != -1) {
					out.write(temp, 0, i);
				}
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Bitmap getBitmapFromFile(String path, String pathName) {
		Bitmap bitmap = null;
		Logger.logD("", "get bitmap from file - " + path + File.separator + pathName);
		try {
			// decodeFile gives null for a missing or undecodable file; an OutOfMemoryError also
			// ends in null, after a collection request.
			bitmap = BitmapFactory.decodeFile(path + File.separator + pathName);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

		return bitmap;
	}

	public static String getFolderSizeStr(File f) {
		String size = "";
		int fileSize = getFolderSize(f);
		// Bytes to KB; under 1024 KB shows KB, otherwise MB, with one decimal: 1536 bytes gives
		// "1.5 KB", 2097152 bytes is 2048 KB and shows as "2.0 MB".
		float temp = (float) fileSize / 1024;
		if (temp < 1024) {
			size = String.format("%.01f KB", temp);
		} else {
			size = String.format("%.01f MB", temp / 1024);
		}
		return size;
	}

	private static int getFolderSize(File f) {
		// listFiles is null when f is not a directory or cannot be read, which counts as 0.
		File flist[] = f.listFiles();
		if (flist == null)
			return 0;

		int size = 0;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFolderSize(flist[i]);
			} else {
				size = (int) (size + flist[i].length());
			}
		}
		return size;
	}

	public static void deleteDir(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory())
			return;

		// Only files are deleted; this directory and its subdirectories remain, emptied.
		for (File file : dir.listFiles()) {
			if (file.exists()) { // 判断是否存在
				if (file.isDirectory()) {
					deleteDir(file.getAbsolutePath()); // 递规的方式删除文件夹
				} else {
					file.delete(); // 删除文件
				}
			}
		}
	}

	public static void deleteFile(String path) {
		File dir = new File(path);
		if (!dir.exists())
			return;
		// File.delete removes a directory only when it is empty; a failed delete is not reported.
		dir.delete();

	}
}
