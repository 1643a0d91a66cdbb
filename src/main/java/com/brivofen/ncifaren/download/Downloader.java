/*
 * Downloads one URL in parallel byte ranges. getFileSize must run first, since it sets fileSize
 * and the static filename that download uses. download preallocates the file in saveDir, starts up
 * to threadNum threads that each request one Range and write it at its offset, and sums progress
 * in a shared counter. It then waits for every thread and rethrows the first recorded failure. The
 * server must answer HEAD with 200 and a positive length, and each range with 206.
 */
package com.brivofen.ncifaren.download;

import android.content.Context;

import com.brivofen.ncifaren.utils.L;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程分段下载：每个线程取文件的一段字节，写入saveDir下的同名文件
 */
public class Downloader {
	/** 最近一次getFileSize解析出的文件名 */
	public static String filename;

	private String url;
	private File saveDir;
	private int threadNum;
	/**
	 * Set by getFileSize; download relies on it being positive.
	 */
	private int fileSize;

	public Downloader(Context context, String url, File saveDir, int threadNum) {
		this.url = url;
		this.saveDir = saveDir;
		this.threadNum = threadNum;
	}

	/** 以HEAD请求读取服务器返回的文件长度，并从地址中取得文件名 */
	public int getFileSize() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the header is missing, which is rejected below
			// together with 0.
			fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				throw new Exception("unknown file size");
			}
		} finally {
			conn.disconnect();
		}
		String path = new URL(url).getPath();
		// The name is the last path segment, URL-decoded, e.g. /files/a%20b.pdf gives "a b.pdf";
		// getPath leaves out any query string.
		filename = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
		L.d("Downloader", "fileSize=" + fileSize + " filename=" + filename);
		return fileSize;
	}

	/** 在getFileSize之后分段并行下载，listener收到已下载的总字节数；任一段失败则抛出异常 */
	public void download(final DownloadProgressListener listener) throws Exception {
		saveDir.mkdirs();
		final File file = new File(saveDir, filename);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Preallocating the full length lets each thread seek to its own offset and write on its
		// own.
		raf.setLength(fileSize);
		raf.close();
		final AtomicInteger total = new AtomicInteger();
		final List<Exception> errors = new ArrayList<Exception>();
		// Ceiling division: fileSize 10 with 3 threads gives block 4 and the ranges 0-3, 4-7 and
		// 8-9.
		int block = (fileSize + threadNum - 1) / threadNum;
		List<Thread> threads = new ArrayList<Thread>();
		// The second condition skips threads that would get no bytes, e.g. fileSize 2 with 4
		// threads gives block 1 and only two threads.
		for (int i = 0; i < threadNum && i * block < fileSize; i++) {
			final int start = i * block;
			// end is inclusive, as the Range header expects.
			final int end = Math.min(fileSize, start + block) - 1;
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						downloadRange(file, start, end, total, listener);
					} catch (Exception e) {
						// Several threads may fail at once, so adding to the shared list is
						// synchronized.
						synchronized (errors) {
							errors.add(e);
						}
					}
				}
			};
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			// Joining every thread ensures all ranges are finished and their errors recorded
			// before the list is checked.
			thread.join();
		}
		if (!errors.isEmpty()) {
			throw errors.get(0);
		}
	}

	private void downloadRange(File file, int start, int end, AtomicInteger total,
			DownloadProgressListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			// A 200 would mean the server ignored Range and sent the whole file, which would then
			// be written at this range's offset, so only 206 is accepted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			raf.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int remaining = end - start + 1;
			int n;
			// Each read is capped at remaining, so no more than the range is written even if the
			// server sends extra.
			while (remaining > 0 && (n = in.read(buf, 0, Math.min(buf.length, remaining))) > 0) {
				raf.write(buf, 0, n);
				remaining -= n;
				// total is shared by every thread, and the listener gets the running sum from
				// whichever download thread wrote last.
				int size = total.addAndGet(n);
				if (listener != null) {
					listener.onDownloadSize(size);
				}
			}
			in.close();
			// A stream that ends early leaves remaining above zero and fails this range.
			if (remaining > 0) {
				throw new Exception("incomplete range " + start + "-" + end);
			}
		} finally {
			raf.close();
			conn.disconnect();
		}
	}
}
