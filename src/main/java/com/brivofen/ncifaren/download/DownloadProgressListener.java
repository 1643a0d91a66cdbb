/*
 * Callback that receives the running count of bytes written during a download.
 */
package com.brivofen.ncifaren.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
