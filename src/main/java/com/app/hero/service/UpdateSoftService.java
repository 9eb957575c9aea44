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

	Proxy proxy = null;
	HttpURLConnection connection = null;
	Handler handler = new UpdateSoftHandler(this);

	static void downloadApk(final UpdateSoftService s, final String apkAddr, File apkFile, final int fileSize) {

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
			if ((info != null) && (info.getType() == 0)) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();
				if (host != null) {
					SocketAddress sa = new InetSocketAddress(host, port);
					s.proxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}

			URL url = new URL(apkAddr);
			if (s.connection != null) {
				s.connection = null;
			}

			if (s.proxy != null) {
				s.connection = (HttpURLConnection) url.openConnection(s.proxy);

			} else {
				s.connection = (HttpURLConnection) url.openConnection();
			}
			s.connection.setDoInput(true);

			byte[] buffer = new byte[1024];
			int len = 0;
			int startPos = 0;

			// 设置请求方式
			s.connection.setRequestMethod("GET");
			s.connection.setRequestProperty("Accept", "*/*");

			// 随机访问
			if (!apkFile.exists()) {
				apkFile.createNewFile();
				startPos = 0;

			} else {
				startPos = (int) apkFile.length();

				// 设置开始位置和结束位置
				s.connection.setRequestProperty("Range", "bytes=" + startPos + "-" + fileSize);
				System.out.println("*********startPos = " + startPos);

			}

			// 获得服务器响应码
			int respCode = s.connection.getResponseCode();

			if (respCode == HttpURLConnection.HTTP_OK || respCode == HttpURLConnection.HTTP_PARTIAL) {
				// a whole answer (200) starts the file again; only 206 continues the part on disk
				if (respCode == HttpURLConnection.HTTP_OK) {
					startPos = 0;
				}
				// getFileSize
				if (startPos == 0) {
					System.out.println("*******************************update apk len:" + s.connection.getContentLength());
					Preferences.setInt(Preferences.apkSizeKey, s.connection.getContentLength());
				}

				InputStream is = s.connection.getInputStream();
				OutputStream os = new FileOutputStream(apkFile, startPos > 0);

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

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

		MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), UpdateSoftService.class));
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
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

	@Override
	public void onStart(Intent paramIntent, int paramInt) {
		super.onStart(paramIntent, paramInt);

		System.out.println("&&&&&&&&&&&&&&&&&&&&&&& UpdateSoftService start ");
		if (paramIntent != null) {
			Bundle localBundle = paramIntent.getExtras();
			if (localBundle != null) {
				DownloadTask softUpdate = (DownloadTask) localBundle.getSerializable("softUpdate");
				new ApkDownloadThread(this, softUpdate).start();
			}
		}
	}

}
