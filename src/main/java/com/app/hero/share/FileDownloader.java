/*
 * Downloads one URL to a file, resuming from whatever is already on disk, and reports progress,
 * completion, failure and corrected sizes to a DownManagerUpdateListener. start checks storage and
 * network, clears the cancel flag and then runs downloadFile on the calling thread, so the call
 * blocks until the transfer ends. downloadFile keeps its open HttpURLConnection in a field so that
 * cancel, called from another thread, can set the flag and disconnect it. The read loop stops on
 * the flag, and the catch block reports nothing once cancelled.
 */
package com.app.hero.share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.app.hero.context.MyApplication;
import com.app.hero.log.LogNetworkManager.APNNet;
import com.app.hero.model.manager.DownManagerUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class FileDownloader
{
	private final String failMessage = "连接失败，请检查您的网络！";
	/**
	 * Set by cancel and read by the download loop and its catch block; start resets it to false
	 * before each download.
	 */
	private boolean cancelled = false;// 是否cancel
	private DownManagerUpdateListener listener = null;
	private int connectTimeout = 30 * 1000;// 连接超时时间
	private int readTimeout = 30 * 1000;// 读取连接时间
	private File targetFile = null;
	private HttpURLConnection connection = null;
	private Proxy proxy = null;
	private int expectedSize = 0;
	
	public FileDownloader(DownManagerUpdateListener listener)
	{
		this.listener = listener;
	}

	
	/**
	 * When the target exists, its length becomes the start offset and is sent as a Range header. A
	 * 206 answer is then appended to the file, while a 200 answer rewrites it from byte 0.
	 * fileSize is the expected total: it is the Range end and is compared with the length the
	 * server reports.
	 */
	private void downloadFile(String downLoadUrlStr, final String savePathStr, int fileSize)
	{

		int currPos = 0;
		InputStream fis = null;
		FileOutputStream fos = null;

		try
		{

			// The system default proxy is only remembered here; it is used below only on the three
			// listed WAP access points.
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null)
			{
				InetSocketAddress addr = new InetSocketAddress(host, port);
				proxy = new Proxy(Proxy.Type.HTTP, addr);
			}

			ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();

			String extraInfo = null;

			// Extra info names the access point. A network without one is labelled wifi, and no
			// active network gets a placeholder text, so neither matches an APN constant and the
			// direct connection is chosen.
			if (info != null)
			{
				extraInfo = info.getExtraInfo();
				if (extraInfo == null)
				{
					extraInfo = "wifi";
				}
			}
			else
			{
				extraInfo = "取不到网络信息";
			}
			
			byte[] buffer = new byte[1024];
			int len = 0;
			
			URL url = new URL(downLoadUrlStr);
			targetFile = new File(savePathStr);
			
			// WAP access points go through the system proxy
			if ((proxy != null && extraInfo != null)&& (extraInfo.equals(APNNet.CMWAP) || extraInfo.equals(APNNet.GWAP_3) || extraInfo.equals(APNNet.UNIWAP)))
			{
				connection = (HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
				connection = (HttpURLConnection) url.openConnection();
			}
			

			connection.setDoInput(true);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Accept", "*/*");
			connection.setConnectTimeout(this.connectTimeout);
			connection.setReadTimeout(this.readTimeout);
			
			

			// resume from the part already on disk
			if (targetFile.exists())
			{
				// Example: 4096 bytes already on disk with fileSize 10000 gives the header
				// bytes=4096-10000, and the listener sees 4096 as progress before the response is
				// read.
				currPos = (int) targetFile.length();
				connection.setRequestProperty("Range", "bytes=" + currPos + "-" + fileSize);
				listener.onDownIng(currPos);
			}
			
			
			System.out.println("*********************down3 currPos:"+currPos);
			// getResponseCode sends the request. HttpURLConnection returns -1 when the reply is
			// not valid HTTP, and that case is reported as finished at the bytes already on disk.
			int rc = connection.getResponseCode();
			System.out.println("*************************rc:"+rc);
			switch(rc)
			{
			case -1:
				{
					System.out.println("***********************down song file again1");
					listener.onDownOver(currPos);
					break;
				}
			case HttpURLConnection.HTTP_OK:// 200
			case HttpURLConnection.HTTP_PARTIAL:// 206 
			{
				// a whole answer (200) starts the file again; only 206 continues the part on disk
				if (rc == HttpURLConnection.HTTP_OK)
				{
					currPos = 0;
				}
				// When starting from zero and the server's length differs from fileSize, the
				// listener gets the real size. The callback is picked by whether the save path
				// contains the lrc, kr or song directory; any other path gets no size update.
				int contentLength = connection.getContentLength();
				if(currPos == 0 && contentLength != fileSize && listener != null)
				{
					if(savePathStr.contains("heroOK_lenovo/lrc"))
					{
						listener.onUpdateLrcSize(contentLength);
					}
					else if(savePathStr.contains("heroOK_lenovo/kr"))
					{
						listener.onUpdateKrSize(contentLength);
					}
					else if(savePathStr.contains("heroOK_lenovo/song"))
					{
						listener.onUpdateMp3Size(contentLength);
					}
				}
				
				fis = connection.getInputStream();// 获得读取的内容
				// Appends only when resuming; with currPos 0 the existing file is truncated.
				fos = new FileOutputStream(targetFile, currPos > 0);// 获得写入对象
				int lastPos = 0;

				// Each pass writes up to 1024 bytes and reports the grown position; end of stream
				// reports onDownOver and leaves the loop. When cancelled, the loop ends with no
				// callback.
				while (!cancelled)
				{
					len = fis.read(buffer);
					if(len > 0)
					{
						fos.write(buffer, 0,len);
					}
					currPos += len;

					if(len == -1)
					{
						System.out.println("***********************down song fileover currPos:"+currPos);
						listener.onDownOver(currPos);
						break;
					}
					
					if(currPos > lastPos)
					{
						listener.onDownIng(currPos);
					}
					
					if(len == -1)
					{
						break;
					}
					
					lastPos = currPos;
				}

				break;
			}
			// These listed server errors and any unlisted code all report onDownFail with nothing
			// written.
			case HttpURLConnection.HTTP_NOT_FOUND://404
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_FORBIDDEN://403
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_INTERNAL_ERROR://500
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_BAD_GATEWAY://502
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT://504
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_UNAVAILABLE://503
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			case HttpURLConnection.HTTP_REQ_TOO_LONG://414
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			// 416 means the requested range cannot be served, which is treated as the file being
			// complete, so the size on disk is reported as done.
			case 416:
			{
				
				System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
				System.out.println("***********************down song fail3");
				listener.onDownOver(currPos);
				break;
			}
			default:
				{
					System.out.println("***********************down song fail1 currPos:"+currPos+",fileSize:"+fileSize);
					System.out.println("***********************down song fail4");
					listener.onDownFail();	
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("**********************down song fail2 ");
			// Disconnecting from cancel makes the blocked read throw; the flag keeps that from
			// being reported as a failure.
			if (!cancelled)
			{
				listener.onDownFail();
			}
		}
		finally
		{

			// Both streams are closed before the connection is dropped, and the field is cleared
			// so a later cancel does nothing.
			try
			{
				if (fis != null)
				{
					fis.close();
				}

				if (fos != null)
				{
					fos.close();
				}
				
				if(connection != null)
				{
					connection.disconnect();
					this.connection = null;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the flag before disconnecting, so the exception caused by the disconnect already finds
	 * cancelled true.
	 */
	public final void cancel()
	{
		this.cancelled = true;
		
		if(this.connection != null)
		{
			this.connection.disconnect();
			this.connection = null;
		}
	}

	/**
	 * Throws without touching the listener when external storage is not mounted or no network is
	 * available; the exception messages are user-facing text.
	 */
	public final void start(String downLoadUrlStr, String savePathStr, int fileSize) throws Exception
	{
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd是否插入

		if (!exist)
		{
			throw new Exception("请插入SD卡");
		}
		
		
		ConnectivityManager cManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		
		boolean networkConnected = false;

		if (info != null && info.isAvailable())
		{
			networkConnected = true;
			System.out.println("********************network is  available");
		}
		else 
		{
			System.out.println("********************network is no available");
		}

		if(!networkConnected)
		{
			throw new Exception(failMessage);
		}
		
		this.cancelled = false;
		
		downloadFile(downLoadUrlStr, savePathStr,fileSize);
	
	}

}
