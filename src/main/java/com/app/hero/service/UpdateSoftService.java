/*
 * Started service that downloads an app update. onStart takes the DownloadTask stored under
 * softUpdate and runs an ApkDownloadThread. That thread calls downloadApk and then signals
 * UpdateSoftHandler, whose call to finalize stops the service. downloadApk keeps the connection
 * and any proxy on the service instance, and resumes an existing partial file with a Range
 * request.
 */
package com.app.hero.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.app.file.Preferences;
import com.app.hero.context.MyApplication;
import com.app.hero.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;

public class UpdateSoftService extends Service {

	/**
	 * Set once a mobile connection with a system proxy is seen, and kept for later downloads by
	 * this instance.
	 */
	Proxy proxy = null;
	HttpURLConnection connection = null;
	Handler handler = new UpdateSoftHandler(this);

	/**
	 * Returns without downloading when no network is active. Any exception, or a reply other than
	 * 200 or 206, also ends it quietly and leaves whatever was already written on disk.
	 */
	static void downloadApk(final UpdateSoftService service, final String apkAddr, File apkFile, final int fileSize) {

		ConnectivityManager connectMgr = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
		boolean networkAvailable = false;
		if (netInfo != null && netInfo.isAvailable()) {
			networkAvailable = true;
			System.out.println("********************network is  available");
		} else {
			System.out.println("********************network is no available");
		}

		if (!networkAvailable) {
			return;
		}

		try {
			NetworkInfo info = ((ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			// On a mobile network the system default proxy, if one is set, is used for the
			// request.
			if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (host != null) {
					SocketAddress sa = new InetSocketAddress(host, port);
					service.proxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}

			URL url = new URL(apkAddr);
			if (service.connection != null) {
				service.connection = null;
			}

			if (service.proxy != null) {
				service.connection = (HttpURLConnection) url.openConnection(service.proxy);

			} else {
				service.connection = (HttpURLConnection) url.openConnection();
			}
			service.connection.setDoInput(true);

			byte[] buffer = new byte[1024];
			int len = 0;
			int startPos = 0;

			// 设置请求方式
			service.connection.setRequestMethod("GET");
			service.connection.setRequestProperty("Accept", "*/*");

			// 随机访问
			if (!apkFile.exists()) {
				apkFile.createNewFile();
				startPos = 0;

			} else {
				// A file already on disk is treated as a partial download. With 300000 bytes on
				// disk and a fileSize of 1000000, the header is bytes=300000-1000000.
				startPos = (int) apkFile.length();

				// 设置开始位置和结束位置
				service.connection.setRequestProperty("Range", "bytes=" + startPos + "-" + fileSize);
				System.out.println("*********startPos = " + startPos);

			}

			// 获得服务器响应码
			int respCode = service.connection.getResponseCode();

			if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
				// a whole answer (200) starts the file again; only 206 continues the part on disk
				if (respCode == HttpURLConnection.HTTP_OK) {
					startPos = 0;
				}
				// getFileSize
				if (startPos == 0) {
					System.out.println("*******************************update apk len:" + service.connection.getContentLength());
					// Only a download from byte 0 records the size, since a 206 reply's content
					// length covers just the remaining range.
					Preferences.setInt(Preferences.apkSizeKey, service.connection.getContentLength());
				}

				InputStream is = service.connection.getInputStream();
				// Appends after a 206 resume and truncates after a 200 or a fresh file.
				OutputStream os = new FileOutputStream(apkFile, startPos > 0);

				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				do {
					len = is.read(buffer);
					if (len > 0) {
						System.out.println("**************************apk len = " + len);
						os.write(buffer, 0, len);
					}
				} while (len != -1);

				is.close();
				os.close();
			} else {
				throw new Exception("服务器无响应");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Called through UpdateSoftHandler when the download thread finishes. After Object.finalize it
	 * stops this service through the application context.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

		MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), UpdateSoftService.class));
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each start with extras launches a new download thread, and a start without extras does
	 * nothing. The extras must hold softUpdate, because the thread reads its URL and size.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		System.out.println("&&&&&&&&&&&&&&&&&&&&&&& UpdateSoftService start ");
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				DownloadTask softUpdate = (DownloadTask) extras.getSerializable("softUpdate");
				new ApkDownloadThread(this, softUpdate).start();
			}
		}
	}

}
