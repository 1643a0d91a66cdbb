/*
 * Downloads one file over an HTTP POST using Apache HttpClient. Here path is the request URL and
 * dir is the local file written. getFileSize sends its own POST just to read the response entity's
 * length. download sends another POST and streams the body to disk, reporting cumulative byte
 * counts to a listener. getFileName takes a response and reads its Content-Disposition filename.
 * Each request method builds its own client and shuts it down, so nothing is kept between calls.
 */
package com.brivofen.ncifaren.download;

import com.brivofen.ncifaren.utils.L;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * 文件流下载
 */
public class FileStreamDownload {
	/**
	 * Passed straight to File as the full output file path, not as a folder.
	 */
	private String dir;
	private String path;
	/**
	 * Set by getFileSize to -1 on a non-200 status or an I/O error. It can also be negative when
	 * the entity does not state a length.
	 */
	public long fileSize;

	public FileStreamDownload(String dir, String path) {
		super();
		this.dir = dir;
		this.path = path;
	}
	/* 获取文件流大小*/
	 public int getFileSize(){
		 HttpClient httpClient=new DefaultHttpClient(new BasicHttpParams());
		 HttpPost httpRequest = new HttpPost(path);
		 try {
			HttpResponse response =httpClient.execute(httpRequest);
			outHeaders(response);
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_OK)
			{
				fileSize = -1;
			} else if (response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				HttpEntity resEntity = response.getEntity(); 
				 fileSize= resEntity.getContentLength();//根据文件流计算长度
				}
		} catch (ClientProtocolException e) {
			 fileSize = -1;
		} catch (IOException e) {
			 fileSize = -1;
		}
		 httpClient.getConnectionManager().shutdown();//关闭连接池
		 L.d("fileSize=======", fileSize+"");
		// Lengths above Integer.MAX_VALUE wrap when cast to int.
		return (int)fileSize;
	 }
   
	 
	//获取返回的所有请求头属性
	public static void outHeaders(HttpResponse response) {
			Header headers[]= response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				L.d("headers===="+headers[i].toString());
			}
		}

	/**
	 * 下载文件文件流
	 * @param listener
	 * @throws Exception
	 */
	public void download(DownloadProgressListener listener) throws Exception {
			BufferedInputStream bis = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            HttpClient httpClient = null;
            File newFile;
        try {
			    httpClient = new DefaultHttpClient(new BasicHttpParams());
				HttpPost httpRequest = new HttpPost(path);
			    HttpResponse response = httpClient.execute(httpRequest);
				// A non-200 status throws, and the finally block still closes whatever was opened.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new Exception("请求失败");
				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity resEntity = response.getEntity();       
					InputStream is = resEntity.getContent();
					bis = new BufferedInputStream(is);
					newFile = new File(dir);
					fos = new FileOutputStream(newFile);
					bos = new BufferedOutputStream(fos);
					byte[] bytes = new byte[1024];
					int downloadfilesize = 0;
					boolean isFirst=true;
				while (true) {
					int numread = is.read(bytes);
					// read returns -1 at end of stream. If the very first read ends it, the
					// listener is told 0 bytes, so an empty download still reports completion.
					if (numread <= 0) {
						//未收到任何数据时上报大小0
						if(isFirst && listener!=null){
							listener.onDownloadSize(downloadfilesize);
						}
						break;
					}
					fos.write(bytes, 0, numread);
					isFirst=false;
					// The count only grows when a listener exists. For example, reads of 1024,
					// 1024 and 300 bytes report 1024, 2048 and 2348.
					if(listener!=null){
						downloadfilesize += numread;
					 	listener.onDownloadSize(downloadfilesize);
					}
				}
			   bos.flush();
			}
		} finally {
			if (bis != null)
				bis.close();

			if (bos != null)
				bos.close();

			if (fos != null)
				fos.close();
			
			httpClient.getConnectionManager().shutdown();//关闭连接池
		}
	}
    /**
     * 通过http响应头获取的文件名
     */
	public String getFileName(HttpResponse response) {
		String filename = null;
		Header contentHeader = response
				.getFirstHeader("Content-Disposition");
		if (contentHeader != null) {
			HeaderElement[] values = contentHeader.getElements();
			// Only a header with a single element is read, and its filename is URL-decoded as
			// UTF-8. The result is null when the header is missing, has several elements or has no
			// filename parameter.
			if (values.length == 1) {
				NameValuePair param = values[0].getParameterByName("filename");
				if (param != null) {
					try {
						filename = URLDecoder
								.decode(param.getValue(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return filename;
	}
}
