/*
 * Static file helpers for name and extension parsing, grouping types by extension, HTTP download
 * to a file, and a SharedPreferences record that maps each downloaded URL to its local path.
 * downloadFile ties these together: it downloads to a ".temp" sibling, renames it over the final
 * file, then records the URL so lookupFileByUrl can find it later.
 */
package com.beltanex.android.framework.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 文件工具类
 */
public class FileUtils {

	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * 记录已下载文件（远程地址 -> 本地路径）的SharedPreferences
	 */
	private static final String DOWNLOAD_RECORD = "file_download_record";

	private static final Random RANDOM = new Random();

	/**
	 * 取文件扩展名（不含"."），没有时返回""
	 */
	public static String getFileFormat(String url) {
		if (StringUtil.isEmpty(url)) {
			return "";
		}
		String name = url;
		// The query string is cut off first, so a dot inside it is not taken as the extension:
		// "a/b.mp3?v=1.2" gives "mp3".
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = getFileName(name);
		int dot = name.lastIndexOf('.');
		// A name with no dot, or one ending in a dot, has no extension; "x." gives "".
		if (dot < 0 || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1);
	}

	/**
	 * 根据扩展名取文件类型：picture、audio、video、apk，其它返回""
	 */
	public static String getContentType(String ext) {
		if (StringUtil.isEmpty(ext)) {
			return "";
		}
		// Matching ignores case, so "JPG" counts as a picture.
		String e = ext.toLowerCase(Locale.US);
		if ("jpg".equals(e) || "jpeg".equals(e) || "png".equals(e) || "gif".equals(e)
				|| "bmp".equals(e) || "webp".equals(e)) {
			return "picture";
		} else if ("amr".equals(e) || "mp3".equals(e) || "wav".equals(e) || "aac".equals(e)
				|| "m4a".equals(e) || "ogg".equals(e)) {
			return "audio";
		} else if ("mp4".equals(e) || "3gp".equals(e) || "avi".equals(e) || "rmvb".equals(e)
				|| "mkv".equals(e) || "flv".equals(e) || "wmv".equals(e) || "mov".equals(e)) {
			return "video";
		} else if ("apk".equals(e)) {
			return "apk";
		}
		return "";
	}

	/**
	 * 查找已下载到本地的文件路径，没有下载记录时返回null
	 */
	public static String lookupFileByUrl(Context context, String url) {
		if (context == null || StringUtil.isEmpty(url)) {
			return null;
		}
		SharedPreferences sp = context.getSharedPreferences(DOWNLOAD_RECORD, Context.MODE_PRIVATE);
		// Returns the recorded path without checking that the file still exists.
		return sp.getString(url, null);
	}

	/**
	 * 同步下载文件（须在后台线程调用），完成后记录本地路径
	 * @return 本地路径
	 */
	public static String downloadFile(Context context, String url) throws IOException {
		String localPath = DownLoadUtil.getLocalFileName(url);
		File local = new File(localPath);
		File temp = new File(localPath + ".temp");
		// An incomplete transfer discards the temp file, so a later call starts from scratch.
		if (!downloadToFile(url, temp)) {
			temp.delete();
			throw new IOException("下载不完整：" + url);
		}
		// The existing file is removed first because File.renameTo can fail when the target
		// exists.
		if (local.exists()) {
			local.delete();
		}
		if (!temp.renameTo(local)) {
			throw new IOException("重命名失败：" + localPath);
		}
		// commit writes synchronously, so the record is stored before the path is returned.
		context.getSharedPreferences(DOWNLOAD_RECORD, Context.MODE_PRIVATE).edit()
				.putString(url, localPath).commit();
		MyLog.i(TAG, "---->from: " + url + " to " + localPath + " 下载完成");
		return localPath;
	}

	/**
	 * 把url的内容下载到file（须在后台线程调用），服务器返回非200时抛IOException
	 * @return 是否收全了服务器给出的长度（没给出长度时为true）
	 */
	public static boolean downloadToFile(String url, File file) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(AppEnvironmentConfig.HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(AppEnvironmentConfig.HTTP_SOKET_READER_TIMEOUT);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("服务器返回状态码" + status + "：" + url);
			}
			long total = conn.getContentLength();
			long len = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					out.write(b, 0, n);
					len += n;
				}
			} finally {
				out.close();
				in.close();
			}
			// getContentLength is -1 when the server sends no length, so an unknown size counts as
			// complete; if 1000 bytes are expected but 600 are read, the result is false.
			return total <= 0 || len == total;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 取路径中的文件名
	 */
	public static String getFileName(String path) {
		if (StringUtil.isEmpty(path)) {
			return "";
		}
		// lastIndexOf returns -1 for a bare name, so adding 1 keeps the whole string.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * 文件重命名（移动）
	 */
	public static boolean renameFile(String from, String to) {
		if (StringUtil.isEmpty(from) || StringUtil.isEmpty(to)) {
			return false;
		}
		File dest = new File(to);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		return new File(from).renameTo(dest);
	}

	/**
	 * 在目录下生成新的文件名（不创建文件），如 dir/20140101120000123_4567.jpg
	 */
	public static String createFileName(String dir, String ext) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		String name;
		File file;
		do {
			// The name is a timestamp to the millisecond plus a random number below 10000; the
			// loop draws again only while that exact file already exists.
			name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "_" + RANDOM.nextInt(10000) + "." + ext;
			file = new File(folder, name);
		} while (file.exists());
		return file.getAbsolutePath();
	}
}
