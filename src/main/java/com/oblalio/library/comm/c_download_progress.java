/*
 * Downloads one URL to a local file. The first request reads the content length and pre-sizes the
 * file, then a background thread fetches a byte range and writes it at the matching offset. As it
 * writes, the thread saves its offset and running total in small text files beside the target. On
 * a later call with the same path, it resumes from those files when all three exist. Progress and
 * errors go to the caller's Handler, and setIsDownloading(false) stops the loop between chunks.
 */
package com.oblalio.library.comm;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class c_download_progress {
	private Context context;
	/**
	 * Bytes written so far across the download, shared with the task thread. Updates happen under
	 * the context lock.
	 */
	private int currentSize;
	private int totalSize;
	/**
	 * This value is only stored and returned; downLoad starts one task with id 0.
	 */
	private int threadCount = 1;
	/**
	 * Polled by the task before each chunk is written; false makes the task return early.
	 */
	private boolean isDownloading = true;

	public c_download_progress(Context context) {
		this.context = context;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setIsDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;

	}

	public boolean getIsDownloading() {
		return isDownloading;
	}

	public void downLoad(String fileUrl, String filePath, Handler handler) {
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(fileUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setReadTimeout(10 * 1000);
			httpURLConnection
					.setRequestProperty(
							"User-Agent",
							"Firefox Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.1.3) Gecko/20090824 Firefox/3.5.3");
			int code = httpURLConnection.getResponseCode();
			if (code == 200) {
				// The length is used as the file size and as the denominator for the percent sent
				// to the handler.
				totalSize = httpURLConnection.getContentLength();
				File folder = new File(filePath.substring(0,
						filePath.lastIndexOf("/") + 1));
				if (!folder.exists()) {
					folder.mkdirs();
				}
				RandomAccessFile accessFile = new RandomAccessFile(new File(
						filePath), "rwd");
				// Sets the file to the full expected size so each chunk can be written at its
				// offset.
				accessFile.setLength(totalSize);
				accessFile.close();
				// The single task is given the range 0 to totalSize and the full path; it splits
				// the path again itself.
				new DownLoadTask(0, fileUrl, filePath, 0, totalSize, handler)
						.start();
				httpURLConnection.disconnect();
			} else {
				// A status other than 200 only shows a toast; the handler gets no message in this
				// case.
				Toast.makeText(context, "下载失败,错误码" + code, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a malformed URL or an I/O error, is reported to the handler
			// as what -1.
			handler.sendEmptyMessage(-1);
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	public static String getFilenName(String filePath) {
		int index;
		// With no slash, lastIndexOf gives -1, so the index is 0 and the whole string is returned.
		index = filePath.lastIndexOf("/") + 1;
		return filePath.substring(index, filePath.length());
	}

	public static byte[] getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Reads to end of stream in 1 KB chunks, then closes the stream it was given.
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		is.close();
		baos.flush();
		byte[] data = baos.toByteArray();
		return data;
	}

	class DownLoadTask extends Thread {
		private int threadid;
		private String fileUrl;
		private String filePath;
		private int startposition;
		private int endpositon;
		private Handler handler;
		private String fileName;

		public DownLoadTask(int threadid, String fileUrl, String filePath,
				int startposition, int endpositon, Handler handler) {
			this.threadid = threadid;
			this.fileUrl = fileUrl;
			this.filePath = filePath.substring(0,
					filePath.lastIndexOf("/") + 1);
			this.fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			this.startposition = startposition;
			this.endpositon = endpositon;
			this.handler = handler;
		}

		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile ra = null;
			try {
				// For example, folder "/a/" and thread id 0 give "/a/0.txt" for the resume offset
				// and "/a/total.txt" for the running byte count.
				File positionFile = new File(filePath + threadid + ".txt");
				File totalFile = new File(filePath + "total" + ".txt");
				File downloadFile = new File(filePath + fileName);
				if (positionFile.exists() && totalFile.exists()
						&& downloadFile.exists()) {
					// 已经下载过了
					byte[] data = getBytes(new FileInputStream(positionFile));
					String position = new String(data);
					if (!"".equals(position)) {
						int pos = Integer.parseInt(position);
						// The saved offset is used only if it is past the starting offset; the
						// saved total only raises currentSize.
						if (pos > startposition) {
							startposition = pos;
						}
					}
					data = getBytes(new FileInputStream(totalFile));
					String total = new String(data);
					if (!"".equals(total)) {
						int savedSize = Integer.parseInt(total);
						if (savedSize > currentSize) {
							currentSize = savedSize;
						}
					}

				} else {
					// Without a full set of resume files, the task restarts from byte 0 and
					// removes any partial target.
					startposition = 0;
					currentSize = 0;
					if (downloadFile.exists()) {
						downloadFile.delete();
					}
				}
				URL url = new URL(fileUrl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10 * 1000);
				conn.setRequestProperty(
						"User-Agent",
						"Firefox Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.1.3) Gecko/20090824 Firefox/3.5.3");
				// Requests only the bytes from the resume offset on, so the file seek and the
				// stream stay aligned.
				conn.setRequestProperty("Range", "bytes=" + startposition + "-"
						+ endpositon);
				is = conn.getInputStream();
				File folder = new File(filePath);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// The target is the same file the resume check looks at.
				ra = new RandomAccessFile(downloadFile, "rwd");
				ra.seek(startposition);
				int len = 0;
				byte[] buffer = new byte[1024];
				int currentPostion = startposition;
				while ((len = is.read(buffer)) != -1) {
					// Stopping leaves the progress files in place, so the next downLoad call with
					// the same path resumes.
					if (!isDownloading) {
						ra.close();
						return;
					}
					ra.write(buffer, 0, len);
					currentPostion += len;
					// Locks on the shared context so that the total and total.txt change together.
					synchronized (context) {
						currentSize += len;
						if (handler != null) {
							// Example: 512 of 2048 bytes gives what 25 and obj "512/2048".
							int pos = (int) (currentSize * 100.0 / totalSize);
							handler.sendMessage(handler.obtainMessage(pos,
									currentSize + "/" + totalSize));
						}
						String total = currentSize + "";
						FileOutputStream fos = new FileOutputStream(totalFile);
						fos.write(total.getBytes());
						fos.flush();
						fos.close();
					}
					// The offset file is rewritten after every chunk, so it holds the end of the
					// last written chunk.
					String str = currentPostion + "";
					FileOutputStream fos = new FileOutputStream(positionFile);
					fos.write(str.getBytes());
					fos.flush();
					fos.close();
				}
				ra.close();
				is.close();
				conn.disconnect();
				// The progress files are deleted only after the stream ends normally, so the next
				// download starts fresh.
				if (positionFile.exists()) {
					positionFile.delete();
				}
				if (totalFile.exists()) {
					totalFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-1);
			} finally {
				try {
					if (ra != null) {
						ra.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			super.run();
		}

	}

}
