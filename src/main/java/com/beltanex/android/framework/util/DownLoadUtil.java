/*
 * Maps remote file paths to local file paths and starts DownloadService for files not yet on disk.
 * Each downloadFile variant turns a relative path into a full URL by prefixing
 * AppEnvironmentConfig.SERVER_URL and names the local file by MD5-hashing that URL. It then sends
 * a DownloadFileInfo to the service unless DownloadService.isDownloading reports the URL or the
 * local file already exists. The same URL always hashes to the same name, so repeated calls find
 * the earlier download. The local path is returned at once, before the download finishes.
 */
package com.beltanex.android.framework.util;

import android.content.Context;
import android.content.Intent;

import com.beltanex.android.framework.dto.DownloadFileInfo;
import com.beltanex.android.framework.environment.AppEnvironmentConfig;
import com.beltanex.android.framework.service.DownloadService;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载工具类
 */
public class DownLoadUtil {
	/**
	 * 对字符串计算MD5
	 * 
	 * @param str 需要计算的明文字符串
	 * @return 16进制的MD5字符串
	 */
	public static String MD5(String str) {
		MessageDigest md5 = null;
		String encryptStr = null;

		try {
			if (!StringUtil.isEmpty(str)) {
				md5 = MessageDigest.getInstance("MD5");
				// The digest is taken over the UTF-8 bytes, giving 16 bytes and so 32 hex
				// characters.
				byte[] bytes = md5.digest(str.getBytes("UTF-8"));
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < bytes.length; i++) {
					// OR-ing with 0x100 forces three hex digits so that a leading zero survives:
					// byte 0x0A becomes "10a", and substring(1, 3) keeps "0a".
					sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100)
									.substring(1, 3));
				}
				encryptStr = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is null when StringUtil.isEmpty accepts str or when digesting throws.
		return encryptStr;
	}

	/**
	 * 根据传入的远程文件路径，计算本地文件路径，如果文件已经存在本地，不需要启动下载
	 * 
	 * @param mContext
	 * @param remotePath
	 * @return
	 */
	public static String downloadFile(Context mContext, String remotePath) {
		String localFileName = "";
		if (StringUtil.isEmpty(remotePath)) {
			// An empty remote path returns "" and starts nothing.
			return localFileName;
		} else {
			String downloadPath = remotePath;
			// Only paths without an http or https scheme get the server prefix, so "/files/a.png"
			// becomes SERVER_URL + "/files/a.png".
			if (!downloadPath.startsWith("http://") && !downloadPath.startsWith("https://")) {
				downloadPath = AppEnvironmentConfig.SERVER_URL
						+ downloadPath;
			}
			// 根据下载文件的文件来源（文件夹），来获取不同的本地路径
			localFileName = getLocalFileName(downloadPath);
			// 判断文件是否正在下载
			boolean isDownloading = DownloadService.isDownloading(downloadPath);
			// isDownloading is checked with the same full URL that becomes the service's queue
			// key, so the two match.
			if (!isDownloading) {
				File localfiel = new File(localFileName);
				if (!localfiel.exists()) {
					// 文件尚未下载
					DownloadFileInfo fileInfo = new DownloadFileInfo();
					fileInfo.setRemotePath(downloadPath);
					fileInfo.setLocalPath(localFileName);
					Intent intent = new Intent(mContext, DownloadService.class);
					// This key must match the one DownloadService.onStartCommand reads, or the
					// service ignores the intent.
					intent.putExtra("FILE_DOWNLOAD_PARAM", fileInfo);
					mContext.startService(intent);
				}
			}
		}
		return localFileName;
	}

	/**
	 * 根据传入的远程文件路径List，计算本地文件路径List，如果文件已经存在本地，不需要启动下载
	 * 
	 * @param mContext
	 * @param remotePathList
	 * @return
	 */
	public static List<String> downloadFile(Context mContext,
			List<String> remotePathList) {
		List<String> localFileList = new ArrayList<String>();
		// The result keeps the input order with one entry per input path, including "" for an
		// empty path, and a null list gives an empty list.
		if (remotePathList == null || remotePathList.size() < 0) {
		} else {
			for (String remotePath : remotePathList) {
				String localPath = downloadFile(mContext, remotePath);
				localFileList.add(localPath);
			}
		}
		return localFileList;
	}
	
	/**
	 * 根据远程文件路径，计算得到对应的本地文件存放路径
	 * 
	 * @param remotePath
	 * @return
	 */
	public static String getLocalFileName(String remotePath) {
		// 计算文件名
		StringBuffer sb = new StringBuffer();

		//获取扩展名
		String attFormat = FileUtils.getFileFormat(remotePath);
		//通过扩展名得到文件类型（文件来源分类）
		String fileType = FileUtils.getContentType(attFormat);

		// 根据文件类型（文件来源分类）选择文件目录
		if (StringUtil.isEmpty(fileType)) {
			// The directory depends on the category that FileUtils.getContentType returns, and an
			// empty or unmatched category falls back to the general file directory.
			sb.append(AppEnvironmentConfig.getFileDir());
		} else if ("apk".equals(fileType)) {
			sb.append(AppEnvironmentConfig.getApkDir());
		} else if ("audio".equals(fileType)) {
			sb.append(AppEnvironmentConfig.getAudioDir());
		} else if ("picture".equals(fileType)) {
			sb.append(AppEnvironmentConfig.getPictureDir());
		} else if ("video".equals(fileType)) {
			sb.append(AppEnvironmentConfig.getVideoDir());
		} else {
			sb.append(AppEnvironmentConfig.getFileDir());
		}
		
		// 文件名由远程文件路径作MD5后得到
		sb.append(MD5(remotePath));
		
		// 文件名加上后缀
		sb.append(".");
		// The name joins the directory string, the 32-character hash, a dot and this extension,
		// and no separator is inserted between the directory and the hash.
		sb.append(attFormat);
 		return sb.toString();
	}

	/**
	 * 根据传入的远程文件路径List，计算本地文件路径List，如果文件已经存在本地，不需要启动下载
	 * 
	 * @param mContext
	 * @param remotePathList
	 * @param localParentPath
	 * @return
	 */
	public static List<String> downloadFile(Context mContext,
			List<String> remotePathList, String localParentPath) {
		// This works like the other list variant, except that every file is placed under
		// localParentPath.
		List<String> localFileList = new ArrayList<String>();
		if (remotePathList == null || remotePathList.size() < 0) {
		} else {
			for (String remotePath : remotePathList) {
				String localPath = downloadFile(mContext, remotePath, localParentPath);
				localFileList.add(localPath);
			}
		}
		return localFileList;
	}

	/**
	 * 根据传入的远程文件路径，计算本地文件路径，如果文件已经存在本地，不需要启动下载
	 * 
	 * @param mContext
	 * @param remotePath
	 * @param localParentPath
	 * @return
	 */
	public static String downloadFile(Context mContext, String remotePath, String localParentPath) {
		String localFileName = "";
		if (StringUtil.isEmpty(remotePath)) {
			return localFileName;
		} else {
			String downloadPath = remotePath;
			if (!downloadPath.startsWith("http://") && !downloadPath.startsWith("https://")) {
				downloadPath = AppEnvironmentConfig.SERVER_URL
						+ downloadPath;
			}
			// 根据指定的本地父目录，来获取本地路径
			localFileName = getLocalFileName(downloadPath, localParentPath);
			// 判断文件是否正在下载
			boolean isDownloading = DownloadService.isDownloading(downloadPath);
			// Unlike the one-argument variant, the local name here comes from localParentPath
			// rather than from a directory chosen by file type.
			if (!isDownloading) {
				File localfiel = new File(localFileName);
				if (!localfiel.exists()) {
					// 文件尚未下载
					DownloadFileInfo fileInfo = new DownloadFileInfo();
					fileInfo.setRemotePath(downloadPath);
					fileInfo.setLocalPath(localFileName);
					Intent intent = new Intent(mContext, DownloadService.class);
					intent.putExtra("FILE_DOWNLOAD_PARAM", fileInfo);
					mContext.startService(intent);
				}
			}
		}
		return localFileName;
	}

	/**
	 * 根据远程文件路径，计算得到对应的本地文件存放路径
	 * 
	 * @param remotePath
	 * @param localParentPath
	 * @return
	 */
	public static String getLocalFileName(String remotePath, String localParentPath) {
		// 计算文件名
		StringBuffer sb = new StringBuffer();
		
		// 本地父目录
		sb.append(localParentPath);
		
		// 文件名由远程文件路径作MD5后得到
		sb.append(MD5(remotePath));
 		// This variant appends no extension, so the result is localParentPath followed directly by
 		// the hash.
 		return sb.toString();
	}
}
