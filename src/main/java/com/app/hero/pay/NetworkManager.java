/*
 * Wraps HTTP access for the app, mostly through HttpURLConnection. Before connecting, each method
 * except downloadFile reads the system default proxy, and uses it only when the active network's
 * extra info equals one of three APNNet WAP names; it also applies the 30-second timeouts.
 * download posts device fields and parses a length-prefixed binary reply into static AppHelper URL
 * bases. It saves those bases encrypted to a private file and appends an encrypted XML block to
 * the target file. The GET and POST helpers return the body as UTF-8 text and turn failures into
 * Exceptions with fixed messages. mProxy and weiboConnection are instance state shared across
 * calls, and disconnet can clear weiboConnection while shareWeibo runs.
 */
package com.app.hero.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.file.AppHelper;
import com.app.file.ByteUtils;
import com.app.file.PacketCipher;
import com.app.hero.context.MyApplication;
import com.app.hero.log.SystemInfo;
import com.app.hero.log.LogNetworkManager.APNNet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class NetworkManager {

	/**
	 * Message of the Exception thrown by the send methods when the network is unavailable or an
	 * IOException occurs; shareWeibo also shows it as a toast.
	 */
	private final String INTENET_EXCEPTION = "连接失败，请检查您的网络！";
	/**
	 * Message of the Exception thrown when the URL string cannot be parsed.
	 */
	private final String URL_NO_EXIT = "请求的地址不存在！";
	
	/**
	 * Both timeouts are in milliseconds and are set on every HttpURLConnection opened here;
	 * downloadFile's Apache client does not use them.
	 */
	private int connectTimeout = 30*1000; // 连接超时时间，默认30秒
	private int readTimeout = 30*1000; // 读取超时时间，默认30秒
	
	/**
	 * Kept across calls: detectProxy assigns it only when a default host exists, so an earlier
	 * proxy remains when the host later reads as null.
	 */
	private Proxy mProxy = null;

    /**
     * Held as a field rather than a local so disconnet can reach the connection of a running
     * shareWeibo call; shareWeibo sets it and clears it in finally.
     */
    private HttpURLConnection weiboConnection = null;
    /**
     * Message of the Exception shareWeibo throws when the connection field was cleared before the
     * response is read.
     */
    public static final String STOP_EXCEPTION = "STOP_EXCEPTION";
    
    /**
     * 检测代理,wap网络需要设置代理服务器
     */
    private void detectProxy() {
        // Reads the system-wide default proxy host and port; when no proxy is configured the host
        // is null and mProxy keeps its previous value.
        String proxyHost = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if(null != proxyHost) {
            // Builds an HTTP-type proxy, which the request methods use only on the WAP networks.
            SocketAddress  sa = new InetSocketAddress(proxyHost, port);
            mProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
        }   
    }
    
    /**
     * Uses the same proxy and timeout setup as the public methods and returns the raw response
     * stream; any exception is printed and becomes null, so callers must check for null and close
     * the stream.
     */
    private InputStream getInputStream(String url) { 
		try {
			detectProxy();
			URL mURL = new URL(url); 
			String netType = getNetworkType();
			HttpURLConnection conn = null;
			// getNetworkType returns a placeholder string instead of null when no info exists, and
			// that placeholder matches no WAP name, so such requests go direct.
			if ((null != mProxy) && (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
							.equals(APNNet.UNIWAP)))
				conn = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				conn = (HttpURLConnection) mURL.openConnection();

			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// getInputStream sends the request; an error status makes it throw, which the catch
			// turns into a null return.
			return conn.getInputStream(); 
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return null; 
	}
    
    /**
     * Only 0x01 counts as success; download checks the first byte of the reply with it.
     */
    private boolean isSuccOfRequest(byte b){
    	if(b==(byte)0x01){
    		return true;
    	}
    	return false;
    }
    
    public boolean checkNetworkIsAvailable() {
        // Used as the gate at the start of download and the send methods.
        ConnectivityManager cm = (ConnectivityManager) MyApplication
                .getInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        boolean stateNet = false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network means offline, so false is returned before isAvailable is consulted.
        if (networkInfo == null) {
            System.out.println("********************network is no available");
            return false;
        }else{
            stateNet = networkInfo.isAvailable();
            if(stateNet==true)
                System.out.println("********************network is  available");
            else
                System.out.println("********************network is no available");
        }
        
        return stateNet;
    }
    
    /**
     * Aborts the connection shareWeibo is using, if any, and nulls the field; shareWeibo sees the
     * null after writing its body and throws STOP_EXCEPTION.
     */
    public void disconnet(){
        if(weiboConnection!=null){
            weiboConnection.disconnect();
            weiboConnection = null;
        }
    }
    
	/**
	 * 下载文件
	 */
	public boolean download(String url, File targetFile) {
		// Returns false without any request when no network is active.
		if(!checkNetworkIsAvailable()){
			return false;
		}
		InputStream inputStream = null;
		FileOutputStream fos_Local = null;
		try {
		
			detectProxy();
			URL mURL = new URL(url); 
			String netType = getNetworkType();
			HttpURLConnection conn = null;
			if ((null != mProxy) && (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
							.equals(APNNet.UNIWAP)))
				conn = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				conn = (HttpURLConnection) mURL.openConnection();

			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			// Builds the POST body as key=value pairs joined by &, with values appended as they
			// are.
			StringBuffer sb = new StringBuffer();
			sb.append("channelId=").append(SystemInfo.currChannelId);
			sb.append("&imei=").append(SystemInfo.getIMEI());
			sb.append("&platform=android");
			sb.append("&version=").append(SystemInfo.getVersionName());
			sb.append("&listVersion=").append(AppHelper.songListVersion);
			// getBytes() encodes with the platform default charset.
			byte[] data = sb.toString().getBytes();
			System.out.println("********************getsongList"+"  listversion:"+AppHelper.songListVersion+",imei:"+SystemInfo.getIMEI());
			
			// The body must be written before getResponseCode, which is what sends the request.
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			
			// Only 200 and 206 are accepted; other codes throw inside the try, and the catch
			// prints the exception before the method returns false.
			if (conn.getResponseCode() == 200
					|| conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				
				inputStream = conn.getInputStream();
				byte[] bt = new byte[1024];
				ByteArrayOutputStream received = new ByteArrayOutputStream();
				int i = 0;
				// Opened in append mode before parsing, so the encrypted XML goes after any
				// existing content of targetFile, and the file exists even if parsing later fails.
				fos_Local = new FileOutputStream(targetFile, true);
				// The whole reply is buffered in memory because it is parsed by offset afterwards.
				while ((i = inputStream.read(bt)) != -1) {
					received.write(bt, 0, i);
				}
				byte[] response = received.toByteArray();
				// Replies of 8 bytes or fewer are rejected; byte 0 is the status, and the 8-byte
				// header is skipped. Example: a 40-byte reply gives a 32-byte payload copied from
				// response[8].
				if(response.length > 8)
				{
					if(!isSuccOfRequest(response[0]))
						return false;
					
					byte[] payload = new byte[response.length-8];
					System.arraycopy(response, 8, payload, 0, payload.length);
					byte[] plain = null;
					// If the first two payload bytes form the cipher's marker, the payload is
					// decrypted; otherwise its first 16 bytes are dropped and the rest is used as
					// is.
					if(PacketCipher.getInstance().isMarker(payload[0], payload[1]))
						plain = PacketCipher.getInstance().decrypt(payload);
					else 
						{
						     plain = new byte[payload.length-16];
						     System.arraycopy(payload, 16, plain, 0, plain.length);
						}
					// plain holds six strings, each one length byte followed by that many UTF-8
					// bytes, then a 4-byte XML length and the XML. Example: if plain starts with
					// 5, offset moves 0 -> 1 -> 6, where the next length byte is read.
					int offset = 0;
					
					byte[] bgMusicUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, bgMusicUrl, 0, bgMusicUrl.length);
					// plain[offset-1] is the length byte just consumed, so offset moves past the
					// string bytes.
					offset+=plain[offset-1];
					// The decoded bases go into static AppHelper fields right away, so they stay
					// in effect even if a later step returns false.
					AppHelper.BGMUSIC_URL_BASE = new String(bgMusicUrl,"UTF-8");
					
					byte[] leadUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, leadUrl, 0, leadUrl.length);
					offset+=plain[offset-1];
					AppHelper.LEAD_URL_BASE = new String(leadUrl,"UTF-8");
					
					byte[] iconUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, iconUrl, 0, iconUrl.length);
					offset+=plain[offset-1];
					AppHelper.ICON_URL_BASE = new String(iconUrl,"UTF-8");
					
					byte[] cfUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, cfUrl, 0, cfUrl.length);
					offset+=plain[offset-1];
					AppHelper.CF_URL_BASE = new String(cfUrl,"UTF-8");
					
					byte[] krUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, krUrl, 0, krUrl.length);
					offset+=plain[offset-1];
					AppHelper.KR_URL_BASE = new String(krUrl,"UTF-8");
					
					byte[] lyricUrl = new byte[plain[offset]];
					offset++;
					System.arraycopy(plain, offset, lyricUrl, 0, lyricUrl.length);
					offset+=plain[offset-1];
					AppHelper.LYRIC_URL_BASE = new String(lyricUrl,"UTF-8");
					
					// Joins the six bases with & in the same order they were parsed.
					StringBuffer buffer = new StringBuffer();
					buffer.append(AppHelper.BGMUSIC_URL_BASE).append("&");
					buffer.append(AppHelper.LEAD_URL_BASE).append("&");
					buffer.append(AppHelper.ICON_URL_BASE).append("&");
					buffer.append(AppHelper.CF_URL_BASE).append("&");
					buffer.append(AppHelper.KR_URL_BASE).append("&");
					buffer.append(AppHelper.LYRIC_URL_BASE);
					
					byte[] urlBases = buffer.toString().getBytes("UTF-8");
					
					// A key index is picked from PacketCipher just before encrypting the joined
					// bases.
					short keyIndex = PacketCipher.getInstance().pickRandomKeyIndex();
					
					byte[] encryptedUrlBases = PacketCipher.getInstance().encrypt(keyIndex, urlBases);
					
					FileOutputStream fout = null;
					try {
						// Overwrites the app-private file hero_ok_dt with the encrypted bases;
						// write errors are only printed, and parsing goes on to the XML block.
						fout = MyApplication.getInstance().openFileOutput("hero_ok_dt", Context.MODE_PRIVATE);
						fout.write(encryptedUrlBases);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fout != null) {
							try {
								fout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					
					// The 4-byte XML length sits right after the sixth string and is converted
					// with ByteUtils.bytesToInt.
					byte[] xmlLengthBytes = new byte[4];
					System.arraycopy(plain, offset, xmlLengthBytes, 0, xmlLengthBytes.length);
					int xmlLength = ByteUtils.bytesToInt(xmlLengthBytes);
					
					System.out.println("***************xml len:"+xmlLength);
					
					// Rejects a zero or negative length, or one longer than the bytes left after
					// the 4-byte field. Example: with a 100-byte plain and offset 60, at most 36
					// XML bytes are allowed.
					if(xmlLength<=0 || xmlLength > plain.length - offset - 4){
	    				return false;
	    			}
					
					byte[] xml = new byte[xmlLength];
					System.arraycopy(plain, offset+4, xml, 0, xml.length);
					
					// The XML is encrypted under a newly picked key index before being appended to
					// targetFile.
					byte[] encryptedXml = PacketCipher.getInstance().encrypt(PacketCipher.getInstance().pickRandomKeyIndex(), xml);
					fos_Local.write(encryptedXml, 0, encryptedXml.length);
					fos_Local.flush();
				}
				else
				{
					return false;
				}
				return true;
			} else {
				throw new Exception("服务器无响应");
			}
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			// Each close has its own try, so a stream that was never opened throws a
			// NullPointerException that is swallowed without skipping the other close.
			try{inputStream.close();}catch(Exception e){}
			try{fos_Local.close();}catch(Exception e){}
		}
		return false;
	}

	/**
	 * Posts channel, IMEI, platform and version as a UTF-8 form through Apache DefaultHttpClient
	 * and writes a 200 response body to targetFile. It skips the connectivity check, the proxy and
	 * the timeouts, and returns nothing, so success shows only in the file.
	 */
	public void downloadFile(String url, File targetFile) {
		FileOutputStream fos = null;
		try {
			// The target file is created or truncated before the request, so it exists even when
			// the request fails.
			fos = new FileOutputStream(targetFile);
			HttpPost httpPost = new HttpPost(url);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); // 设置参数
			params.add(new BasicNameValuePair("channelId", ""
					+ SystemInfo.currChannelId));
			params.add(new BasicNameValuePair("imei", SystemInfo
					.getIMEI()));
			params.add(new BasicNameValuePair("platform",
					"android"));
			params.add(new BasicNameValuePair("version",
					SystemInfo.getVersionName()));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);
			// 接收返回状态，200:成功，
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				entity.writeTo(fos);
			} else {
				// On a non-200 status the empty file is only scheduled for deletion at VM exit,
				// while an exception deletes it at once.
				targetFile.deleteOnExit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			targetFile.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 从网络取得Bitmap
	public Bitmap getNetBitmap(String url) {
		// Stays null when the stream cannot be opened or when BitmapFactory cannot decode the
		// data.
		Bitmap result = null;
		InputStream inStream = getInputStream(url); 
		if(inStream == null) 
			return result; 

		result = BitmapFactory.decodeStream(inStream); 
		try {
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result; 
	}

	// 从网络取得Drawable
	public Drawable getNetDrawable(String url) {
		// Same flow as getNetBitmap, but builds a Drawable; "src" is only the source name passed
		// to createFromStream.
		InputStream inStream = getInputStream(url); 
		if(inStream == null) 
			return null; 

		Drawable result = Drawable.createFromStream(inStream, "src"); 
		try {
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取网络类型
	 */
	public String getNetworkType() {
		// The returned string is compared with the APNNet constants by the request methods.
		ConnectivityManager conn = (ConnectivityManager) MyApplication
				.getInstance().getSystemService(
						android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// When there is no active network or no extra info, a fixed placeholder string is returned
		// instead of null.
		if (info != null) {
			String networkinfo = info.getExtraInfo();
			if (networkinfo == null) {
				networkinfo = "取不到移动网络信息";
			}
			return networkinfo;
		} else {
			return "取不到网络信息";
		}
	}
	
	
    /**
     * 获取网络数据
     * 
     * @param url
     *            需要get数据的URL
     * @return String
     * @throws Exception
     */
    public String sendGet(String url) throws Exception {

        // Reads the whole body and decodes it as UTF-8. A malformed URL or an IOException is
        // printed and rethrown as an Exception with a fixed message, and the original cause is not
        // attached.
        InputStream is = null;
        // Fails fast with the network message before any connection is attempted.
        if (!this.checkNetworkIsAvailable()) {
            throw new Exception(INTENET_EXCEPTION);
        }
        try {
        	detectProxy();
			URL mURL = new URL(url); 
			String netType = getNetworkType();
			HttpURLConnection conn = null;
			if ((null != mProxy) && (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
							.equals(APNNet.UNIWAP)))
				conn = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				conn = (HttpURLConnection) mURL.openConnection();

			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			is =conn.getInputStream();
            ByteArrayOutputStream bs = new ByteArrayOutputStream(); 
            // getContentLength gives -1 when the server sends no length; it is only logged here.
            System.out.println("*******************len:"+conn.getContentLength());
            byte[] bt = new byte[1024];
			int i = 0;
			while ((i = is.read(bt)) != -1) {
				System.out.println("**********************lenth:"+i);
				bs.write(bt, 0, i);
			}
			return new String(bs.toByteArray(),"utf-8");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new Exception(URL_NO_EXIT);
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(INTENET_EXCEPTION);
        } finally {
            if (is != null)
                is.close();
        }

    }
    
	/**
	 * 获取网络数据
	 * 
	 * @param url
	 *            需要get数据的URL
	 * @return String
	 * @throws Exception
	 */
	public String sendGetOfLenovo(String url) throws Exception {
		System.out.println("********************url:"+url);
		// Same request as sendGet, but the data goes into a byte array that starts at 4096 bytes
		// and grows as needed.
		InputStream is = null;
		if (!this.checkNetworkIsAvailable()) {
			throw new Exception(INTENET_EXCEPTION);
		}
		try {
			detectProxy();
			URL mURL = new URL(url);
			String netType = getNetworkType();
			HttpURLConnection conn = null;
			if ((null != mProxy)
					&& (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
								.equals(APNNet.UNIWAP)))
				conn = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				conn = (HttpURLConnection) mURL.openConnection();

			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			
			is = conn.getInputStream();
			byte[] bs = new byte[4096];
			System.out.println("*******************len:"
					+ conn.getContentLength());
			byte[] bt = new byte[1024];
			int i = 0;
			int index = 0;
			while ((i = is.read(bt)) != -1) {
				System.out.println("**********************lenth:" + i);
				// Grows to double the size or to exactly what is needed, whichever is larger.
				// Example: 3500 bytes held plus 1024 more needs 4524, so a 4096-byte buffer
				// becomes 8192.
				if (index + i > bs.length)
					bs = Arrays.copyOf(bs, Math.max(bs.length * 2, index + i));
				System.arraycopy(bt, 0, bs, index, i);
				index += i;
			}
			// Decoding only the first index bytes leaves out the unused zero tail of the buffer.
			return new String(bs, 0, index, "utf-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new Exception(URL_NO_EXIT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(INTENET_EXCEPTION);
		} finally {
			if (is != null)
				is.close();
		}

	}

	/**
	 * Post数据至网络
	 * 
	 * @param url
	 *            URL
	 * @param bytes
	 *            发送的数据
	 * @return
	 * @throws Exception
	 */
	public String sendPost(String url, byte[] bytes)
			throws Exception {

		// Posts bytes, if given, and returns the response body as UTF-8; with null bytes no body
		// is written, and opening the input stream sends the request.
		InputStream is = null;
		OutputStream os = null;
		if (!this.checkNetworkIsAvailable()) {
			throw new Exception(INTENET_EXCEPTION);
		}
		try {
			detectProxy();
			URL mURL = new URL(url);
			String netType = getNetworkType();
			HttpURLConnection conn = null;
			if ((null != mProxy) && (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
								.equals(APNNet.UNIWAP)))
				conn = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				conn = (HttpURLConnection) mURL.openConnection();

			conn.setDoOutput(true);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);

			// Content-length is set before the output stream is opened, since request headers
			// cannot change after the connection is made.
			if (bytes != null) {
				// set post head
				conn.setRequestProperty("Content-length",
						bytes.length + "");
				os = conn.getOutputStream();
				os.write(bytes);
				os.flush();
			}

			is = conn.getInputStream();
			System.out.println("********************content len:"+conn.getContentLength());
			ByteArrayOutputStream resultData = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = is.read(buf)) != -1) {
				resultData.write(buf, 0, count);
			}
			return new String(resultData.toByteArray(), "UTF-8");
		} catch (MalformedURLException e) {
			// Unlike the IOException branch, this branch does not print the exception before
			// rethrowing.
			throw new Exception(URL_NO_EXIT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(INTENET_EXCEPTION);
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}

	}
	
	public String shareWeibo(String url, byte[] bytes)
			throws Exception {

		// Same POST as sendPost, but on the shared connection field so disconnet can cut it off;
		// when offline it also shows a toast before throwing.
		InputStream is = null;
		OutputStream os = null;
		if (!this.checkNetworkIsAvailable()) {
			AppHelper.showToast(MyApplication.getInstance(),INTENET_EXCEPTION);
			throw new Exception(INTENET_EXCEPTION);
		}
		try {
			detectProxy();
			URL mURL = new URL(url);
			weiboConnection = null;
			String netType = getNetworkType();
			
			if ((null != mProxy) && (null != netType)
					&& (netType.equals(APNNet.CMWAP)
							|| netType.equals(APNNet.GWAP_3) || netType
								.equals(APNNet.UNIWAP)))
				weiboConnection = (HttpURLConnection) mURL.openConnection(mProxy);
			else
				weiboConnection = (HttpURLConnection) mURL.openConnection();

			weiboConnection.setDoOutput(true);
			weiboConnection.setConnectTimeout(connectTimeout);
			weiboConnection.setReadTimeout(readTimeout);

			if (bytes != null) {
				weiboConnection.setRequestProperty("Content-length",
						bytes.length + "");
				os = weiboConnection.getOutputStream();
				os.write(bytes);
				os.flush();
			}

			// disconnet() may have cleared the connection meanwhile
			if( weiboConnection == null)
				throw new Exception(STOP_EXCEPTION);
			is = weiboConnection.getInputStream();
			// Reads the full reply into memory before decoding it as UTF-8.
			ByteArrayOutputStream resultData = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int count = 0;
			while ((count = is.read(buf)) != -1) {
				resultData.write(buf, 0, count);
			}
			return new String(resultData.toByteArray(), "UTF-8");
		} catch (MalformedURLException e) {
			throw new Exception(URL_NO_EXIT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(INTENET_EXCEPTION);
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
			// Clearing the field in finally keeps a later disconnet from acting on a finished
			// connection.
			weiboConnection = null;
		}

	}



}
