/*
 * Runs file downloads in the background for a started Android service. onStartCommand takes a
 * DownloadFileInfo from the intent extra "FILE_DOWNLOAD_PARAM" and starts at most one
 * DownloadAsyncTask per remote URL, tracking it in the static taskQueue map. The task fetches the
 * URL over HttpURLConnection into a temporary file and resumes from that file's current length
 * with an HTTP Range request. When the byte count matches the expected total, it renames the file
 * to the local path. onPostExecute then removes the URL from taskQueue, which is the map
 * isDownloading checks, and notifies the most recent activity if it is an AppFragmentActivity.
 */
package com.beltanex.android.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.beltanex.android.framework.activity.AppFragmentActivity;
import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.dto.DownloadFileInfo;
import com.beltanex.android.framework.log.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

/**
 * 文件下载的服务
 */
public class DownloadService extends Service{
	private static final String TAG = DownloadService.class.getSimpleName();
 	/**
 	 * Shared by all service instances and keyed by remote URL; isDownloading reads it. An entry
 	 * exists from onStartCommand until onPostExecute removes it; every access holds the map's lock.
 	 */
 	private static LinkedHashMap<String, DownloadAsyncTask> taskQueue =  new  LinkedHashMap<String,DownloadAsyncTask>();
 	 
	@Override
	public IBinder onBind(Intent intent) {
		 // Returning null means clients cannot bind, so the service is driven only through
		 // startService intents.
		 return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// A null intent or an extra of another type throws inside this try and is only logged,
			// so no task starts.
			Serializable s = intent.getSerializableExtra("FILE_DOWNLOAD_PARAM");
			if(s != null){
				DownloadFileInfo downloadFile= (DownloadFileInfo) s;
				// The lookup and the insert happen under one lock, so two intents for the same URL
				// still create only one task, and a repeat request while the first is running is
				// dropped.
				synchronized (taskQueue) {
					DownloadAsyncTask task = taskQueue.get(downloadFile.getRemotePath());
					if(task == null ){
						task = new DownloadAsyncTask();
						taskQueue.put(downloadFile.getRemotePath(), task);
						task.execute(downloadFile);
					} 
				}
			}  
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e.getCause());
		}
		return super.onStartCommand(intent, flags, startId);
	}
 	
	/**
	 * 判断文件是否正在下载
	 * @param remoteFile 远程文件的路径
	 * @return
	 */
	public static boolean isDownloading(String remoteFile){
		synchronized (taskQueue) {
			return ( taskQueue != null && taskQueue.get(remoteFile) != null); 
		}
	}
	
	/**
	 * 可序列化的 RandomAccessFile 包装类
	 *
	 */
	private class MyRandomAccessFile implements Serializable{
		private static final long serialVersionUID = -3098082431745345995L;
 		private static final String MODE = "rw"; 
		
	    private RandomAccessFile raf = null;
		
		/**
		 * "rw" mode creates the file if it is absent, and seeking to position makes writes
		 * continue after the bytes already on disk; for example, position 1000 writes from byte
		 * 1000 onward.
		 */
		public MyRandomAccessFile (String fileName, Long position) throws IOException
		{
			raf = new RandomAccessFile(fileName, MODE);
			raf.seek(position);
		}
		
		/**
		 * synchronized同步写入，写入失败时返回-1
		 */
		public synchronized int write(byte [] b, int nStart, int nLen)
		{
			// Returning -1 instead of throwing lets the read loop in doInBackground stop when a
			// write fails.
			int n = -1;
			try {
				raf.write(b, nStart, nLen);
				n = nLen;
			} catch (IOException e ) {
				e.printStackTrace();
			}
			return n;
		}
		
		public void close() throws IOException {
			if(raf != null){
				raf.close();
			}
		}
	}
	
 /**
  * 异步任务进行文件下载
  *
  */
private class DownloadAsyncTask extends AsyncTask<DownloadFileInfo, Integer, Boolean>{
	  
	 private DownloadFileInfo downloadFile; 

	@Override
	protected void onPreExecute() {
 		  
	}

	
	/**
	 * 该方法会由AsyncTask自动在后台线程中进行调度
	 */
	@Override
	protected Boolean doInBackground(DownloadFileInfo... params) {
		downloadFile = params[0];  
		boolean isOk = false; 
		HttpURLConnection conn = null;
		MyRandomAccessFile accessFile = null; 
		InputStream inputStream = null;
 		try {
 			
 			File local = new File(downloadFile.getLocalPath());
 			// An existing final file counts as success without any network access, and
 			// onPostExecute still runs and clears the queue entry.
 			if(local.exists()){
 				return true;
 			}
			URL url =new URL(downloadFile.getRemotePath());
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "sampleclient");
			// Both the connect timeout and the read timeout are 30 seconds.
			conn.setConnectTimeout(30*1000);
			conn.setReadTimeout(30*1000);
			
 			 /*
 			  * 临时文件不存在，则重头开始进行文件下载
 			  */
			File tempFile = new File(downloadFile.getLocalTempFile());
			if(!tempFile.exists()){ 
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
			}
			//当前文件大小
			long currUploadlen = tempFile.length();
 			// This is the resume request: with 1000 bytes already in the temp file the header is
 			// "bytes=1000-", asking only for the remainder.
 			String sProperty = "bytes=" + currUploadlen + "-";
			conn.setRequestProperty("RANGE", sProperty);
			accessFile = new MyRandomAccessFile(downloadFile.getLocalTempFile(), currUploadlen);
			long totalLen = 0;
			try{
				inputStream = conn.getInputStream();
				//服务器未按范围返回时，从头重新写入临时文件
				if(currUploadlen > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL){
					accessFile.close();
					tempFile.delete();
					currUploadlen = 0;
					accessFile = new MyRandomAccessFile(downloadFile.getLocalTempFile(), currUploadlen);
				}
				//文件总大小
				totalLen = conn.getContentLength() + currUploadlen;
			}catch(Exception e){
				//获取输入流失败时，总大小未知，不视为下载完成
				MyLog.e(TAG, e.getMessage());
				totalLen = 0;
			}
			if(inputStream != null){
				int nRead = -1;
		        byte[] b1 = new byte[1024*4];
		        while(  (nRead = inputStream.read(b1, 0, b1.length)) > 0 ){
		        	// A cancel leaves the partial temp file in place, so a later request resumes
		        	// from its length.
		        	if(isCancelled()){
		        		break;
		        	}
		        	int nWritten = accessFile.write(b1, 0, nRead);
		        	if(nWritten < 0){
		        		break;
		        	}
		        	currUploadlen += nWritten;
		        	//ProgressBar的进度最大为100
		        	int progress = (int) ((((float)currUploadlen)/totalLen)*100); 
		        	publishProgress(progress);
 		        } 
			}
			
			// Only an exact match with a positive total counts as complete. A failed stream, where
			// the total is 0, or a cut-off transfer leaves the temp file in place for resuming.
			if(currUploadlen == totalLen && totalLen > 0){
 				if(tempFile.renameTo(new File(downloadFile.getLocalPath())) ){
					tempFile.deleteOnExit();
				}
 				isOk = true;
 				MyLog.i(TAG, "---->from: " + downloadFile.getRemotePath() + " to " + downloadFile.getLocalPath() + " 下载完成"); 
			}
			
		} catch (Exception e) {
 			MyLog.e(TAG, e.getMessage(), e.getCause());
		}  finally{
			// Cleanup runs on every exit path, including the early return for an existing file,
			// where all three resources are still null.
			try {
				if(conn != null){
					conn.disconnect();
				} 
				
				if(inputStream != null){
					inputStream.close();
				}
				if(accessFile != null){
					accessFile.close();
				}
			
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
		return isOk;
	}

	/**
	 * 进度更新，此处不做处理
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
 
    }

	/**
	 * 下载结束后移出队列并通知界面
	 */
	@Override
	protected void onPostExecute(Boolean result) { 
		// This runs on the main thread after doInBackground, and removing the entry lets a later
		// downloadFile call start the same URL again.
		synchronized (taskQueue) {
			taskQueue.remove(downloadFile.getRemotePath());
		}
		if(EveryoneApplication.getLastActivity() instanceof AppFragmentActivity){
			AppFragmentActivity fragmentActivity = (AppFragmentActivity)EveryoneApplication.getLastActivity();
 			fragmentActivity.sendMessagesFileDownloadDone(); 
		}
	}
	 
	
   }
}
