/*
 * Reads and writes files under the device's external storage or the app's private files, and
 * checks storage state. Item and record lists are saved as binary files: a 10-byte header built by
 * buildHeader holds the content length, and fixed-size records follow. readItems and readRecords
 * read back what writeItems and writeRecords write. They trust the header length only as far as
 * the bytes left in the file allow. Text files can be decrypted through PacketCipher before
 * decoding, and hasEnoughStorage warns the user with a toast.
 */
package com.app.file;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.app.hero.context.MyApplication;
import com.app.hero.model.Dimensions;
import com.app.hero.model.TypeWeight;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class FileUtils{
	private String basePath = null;
	public FileUtils(){
		// Null when external storage is not mounted at construction time.
		basePath = getStoragePath();
	}
	
	/**
	 * Returns the number of bytes copied, -1 if fewer bytes were read than expected, -2 if a file
	 * cannot be opened, or -3 on another I/O error.
	 */
	public final static int copyFile(final String srcFilePath, 
			final String destFilePath){
		int rst=0;
		FileInputStream fsFrom=null; 
		FileOutputStream fsTo=null;
        try{ 
            fsFrom = new FileInputStream(srcFilePath); 
            // The whole source is read in one buffer sized by available(), so the copy is a single
            // read and write.
            byte[] buffer = new byte[fsFrom.available()];
            int fileSize = buffer.length;
            // Any old destination is removed before it is opened for writing.
            deleteFile(destFilePath);
            fsTo = new FileOutputStream(destFilePath); 
            int len = fsFrom.read(buffer, 0, buffer.length); 
            fsTo.write(buffer, 0, buffer.length); 
            Log.d("FileUtils", "copyFile--拷贝文件内部错误！");
            rst=fileSize;
            if(fileSize!=len) rst=-1;
        } catch (java.io.FileNotFoundException e) { 
        	 Log.d("FileUtils", "copyFile--"+e.getMessage());
        	 rst=-2;
        } catch (java.io.IOException e) { 
        	 Log.d("FileUtils", "copyFile--"+e.getMessage());
        	 rst=-3;
        } finally{
        	try{fsFrom.close();}catch(Exception e){}
        	try{fsTo.close();}catch(Exception e){}
        } 
        return rst;
	}
	
	/**
	 * Parent directories are created only when the path itself does not exist yet.
	 */
	public static void createParentDirs(final String path){
		File f = new File(path);
		if(!f.exists()){
			File parent = f.getParentFile();
			if(!parent.exists())
				parent.mkdirs();
		}
	}
	
	public static void writeItems(final String path, 
			ArrayList<TypeWeight> list){
		if(list != null){
			FileOutputStream fos = null;
			try {
				File f = new File(path);
				if(!f.exists()){
					f.createNewFile();
				}
				
				fos = new FileOutputStream(f);
				int size = list.size();
				// Each item takes 8 bytes, so the header length is size * 8; for example, 3 items
				// give 24.
				fos.write(buildHeader(size * 8));
				
				for(int i=0; i<size; i++){
					fos.write(ByteUtils.intToBytes(list.get(i).getTime()));
					// Only the first of these 4 bytes carries the pitch; the rest stay zero to
					// keep records 8 bytes long, which readItems expects.
					byte[] w = new byte[4];
					w[0] = (byte)list.get(i).getPitch();
					fos.write(w);
				}
				
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Small-screen records take 5 bytes (a 4-byte time plus 1 value byte); otherwise they take
	 * 8. For example, 3 records give a header length of 15 or 24.
	 */
	public static void writeRecords(final String path, ArrayList<Dimensions> list, boolean isSmallScreen){
		if(list != null){
			FileOutputStream fos = null;
			try {
				File f = new File(path);
				if(!f.exists()){
					f.createNewFile();
				}
				
				fos = new FileOutputStream(f);
				int size = list.size();
				System.out.println("****************wirite org len:"+size);
				if(isSmallScreen){
					fos.write(buildHeader(size * 5));
					System.out.println("****************wirite end len:"+size * 5);
				}else{
					fos.write(buildHeader(size * 8));
					System.out.println("****************wirite end len:"+size * 8);
				}
				
				for(int i=0; i<size; i++){
					fos.write(ByteUtils.intToBytes(list.get(i).getTime()));
					if(isSmallScreen){
						// OutputStream.write(int) keeps only the low 8 bits of the value.
						fos.write(list.get(i).getValue());
					}else{
						// Large-screen records store the value as a full 4-byte int after the
						// time.
						fos.write(ByteUtils.intToBytes(list.get(i).getValue()));
					}
				}
				
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isSdCardMounted(){
		boolean rst = false;
        // Storage counts as mounted only when the state is exactly MEDIA_MOUNTED; read-only or
        // other states return false.
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
        	rst = true;
        }else{
        	Log.d("FileUtils", "---without SDCard");
        }
        return rst;
	}
	
	public static String getStoragePath(){
		String rst = null;
		if(isSdCardMounted()){
			File internal = Environment.getExternalStorageDirectory();
	        Log.d("FileUtils", "---"+internal.getName()); 
			// The trailing slash lets callers append relative paths directly.
			rst = internal.getAbsolutePath().concat("/");
		}
		return rst;
	}
	
	public static String readTextFile(final String filePath, String charset){
		charset = charset.trim();
		FileInputStream in=null;
		StringBuffer sb = new StringBuffer("");
		String rst = "";
		BufferedReader reader=null;
		try{
			in = new FileInputStream(filePath);
			byte[] data = new byte[in.available()];
			in.read(data, 0, data.length);
			
			// Files shorter than 16 bytes give null rather than text.
			if(data.length < 16)
				return null;
			
			// When the first two bytes form the cipher marker, the data is decrypted before
			// decoding; otherwise the raw bytes are decoded with the given charset.
			if(PacketCipher.getInstance().isMarker(data[0], data[1])){
				data = PacketCipher.getInstance().decrypt(data);
				reader = new BufferedReader(new CharArrayReader(ByteUtils.decodeToChars(data, charset)));
			}
			else{
				reader = new BufferedReader(new CharArrayReader(ByteUtils.decodeToChars(data, charset)));
			}
			
			String tempLine;
			try {
				while((tempLine = reader.readLine()) != null){
					// Every line, including the last, gets a CRLF ending, whatever ending the file
					// used.
					sb.append(tempLine + "\r\n");
				}
			} catch (Exception e) {
				sb.append(e.toString());
			}
			rst = sb.toString();
		}
		catch(IOException ex){}
		finally{
			try{in.close();}catch(Exception e){}
		}
		return rst;
	}
	
	public static boolean hasSongAndLyric(final String song){
		// The song path goes through AppHelper.resolveMp3Path; the lyric file is the song name
		// plus ".lrc". Both must exist for true.
		File mmfile = new File(AppHelper.resolveMp3Path(getStoragePath()+"heroOK_lenovo/song"+"/"+song));
		File lrcfile = new File(getStoragePath()+"heroOK_lenovo/lrc"+"/"+song+".lrc");
		return (mmfile.exists() && lrcfile.exists());
	}
	
	// 10-byte header: 0xFFFF marker, 4-byte content length, 4 zero bytes
	private static byte[] buildHeader(int contentLen){
		byte[] header = new byte[10];
		header[0] = (byte)0xFF;
		header[1] = (byte)0xFF;

		byte[] lenBytes = ByteUtils.intToBytes(contentLen);
		// Length bytes fill offsets 2 to 5, which the read methods copy back out and convert with
		// ByteUtils.bytesToInt.
		System.arraycopy(lenBytes, 0, header, 2, lenBytes.length);
		
		header[6] = 0x00;
		header[7] = 0x00;
		header[8] = 0x00;
		header[9] = 0x00;
		return header;
	}
	
	public static TypeWeight[] readItems(final String path){
		TypeWeight[] rst = null;
		byte[] temp = new byte[4];
		byte[] header = new byte[10];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			//read header
			fis.read(header, 0, header.length);
			System.arraycopy(header, 2, temp, 0, temp.length);
			int len = ByteUtils.bytesToInt(temp)/8;
			// The record count is capped by the bytes actually left. For example, a header of 24
			// with 16 bytes remaining gives min(3, 2) = 2 records.
			len = Math.min(len, fis.available()/8);
			
			//read content
			if(len > 0){
				rst = new TypeWeight[len];
				for(int i=0; i<len; i++){
					fis.read(temp, 0, temp.length);
					int typeId = ByteUtils.bytesToInt(temp);
					fis.read(temp, 0, temp.length);
					// Only the first byte of the second word holds the weight; the other three are
					// read and ignored.
					byte weight = temp[0];
					// A stored byte of -128 is turned into 128, while other negative bytes stay
					// negative.
					rst[i] = new TypeWeight(typeId, (short) (weight == -128 ? 128 : weight));
				}
			}
		} catch (IOException e) {
			rst = null;
		} finally {
			try {fis.close();} catch (Exception e) {}
		}
		return rst;
	}
	
	
	public static Dimensions[] readRecords(final String path, boolean isSmallScreen){
		Dimensions[] rst = null;
		byte[] temp = new byte[4];
		byte[] header = new byte[10];
		byte[] tmpShort = new byte[1];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			//read header
			fis.read(header, 0, header.length);
			System.arraycopy(header, 2, temp, 0, temp.length);
			int expectedLen = ByteUtils.bytesToInt(temp);
			System.out.println("****************read org len:"+expectedLen);
			int len = 0;
			int remaining = fis.available();
			if(isSmallScreen){
				// For example, a header of 15 with 12 bytes remaining gives min(3, 2) = 2 records
				// on a small screen.
				len = Math.min(expectedLen/5, remaining/5);
			}else{
				len = Math.min(expectedLen/8, remaining/8);
			}
			System.out.println("****************read end len:"+len);
			//read content
			if(len > 0){
				rst = new Dimensions[len];
				for(int i=0; i<len; i++){
					fis.read(temp, 0, temp.length);
					int width = ByteUtils.bytesToInt(temp);
					int height = 0;
					if(isSmallScreen){
						fis.read(tmpShort, 0, 1);
						// The single byte is sign-extended, so stored values above 127 read back
						// as negative heights.
						height = tmpShort[0];
					}else{						
						fis.read(temp, 0, temp.length);
						height = ByteUtils.bytesToInt(temp);
					}
					rst[i] = new Dimensions(width, height);
				}
			}
		} catch (IOException e) {
			rst = null;
		} finally {
			try {fis.close();} catch (Exception e) {}
		}
		return rst;
	}
	
	public static boolean hasEnoughStorage(){
		boolean haveSpace = false;
		if(isSdCardMounted()){
			File root = Environment.getExternalStorageDirectory();
			if(root != null && root.getPath() != null){
				StatFs fsInfo = new StatFs(root.getPath());
			    long blockSize = fsInfo.getBlockSize();
			    long nBlocks = fsInfo.getAvailableBlocks();
			    long fsAvailableMemory = blockSize * nBlocks;
			    // Free space is block size times available blocks, in whole megabytes. For
			    // example, 4096-byte blocks times 5120 blocks is 20 MB.
			    int availableMermory=(int)(fsAvailableMemory/1024/1024);
			    System.out.println("&&&&&&&&&&&&&&&&&&&&&&&&&&availableMermory:"+availableMermory+"M");
			    // At least 10 MB must be free; otherwise the user sees a toast and false is
			    // returned.
			    haveSpace = availableMermory >= 10; 
			}
		}
		
		if(!haveSpace){
			final String showTip = "存储空间不足,请删除部分文件,然后再试";
			AppHelper.showToast(MyApplication.getInstance(), showTip);
		}
		
		return haveSpace;
	}
	
	public static boolean deleteFile(final String filePath){
		boolean delResult=false;
		try {
			if(filePath!=null){
				File file = new File(filePath);
				// Returns false for a null path, a missing file or a directory.
				if (file.exists() && !file.isDirectory()) {
					delResult = file.delete();
				}
			}
		} catch (Exception ex) {
			Log.d("FileUtils",ex.getMessage());
		}
		return delResult;
	}
	
	public static String createFolder(String unionPath){
		String rst = getStoragePath()+unionPath;
		try {
			File folder = new File(rst);
			if(!folder.exists()){
				// mkdir creates only the last folder level, so the parent must already exist.
				folder.mkdir();
			}
		} catch (Exception e) {
			Log.d("FileUtils", "---createFolder Error");
		}
		
		return rst;
	}
	
	public static void renameFile(final String orgPath, final String destPath){
		File orgFile = new File(orgPath);
		File destFile = new File(destPath);
		if(orgFile.exists()){
			if(destFile.exists()){
				// An existing destination is deleted first so renameTo can take its name.
				destFile.delete();
			}
			orgFile.renameTo(destFile);
		}
	}
	
	public static byte[] readInternalFile(final String path){
		FileInputStream in=null;
		ByteArrayOutputStream out=null;
		int len=0;
		byte[] buffer=new byte[1024];
		
		try {
			in = MyApplication.getInstance().openFileInput(path);
			out = new ByteArrayOutputStream();
			// Copies in 1024-byte chunks until end of stream, so the whole file ends up in memory;
			// any error returns null.
			while((len=in.read(buffer, 0, 1024))!=-1){
				out.write(buffer, 0, len);
			}
			
			buffer = out.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			buffer = null;
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		} finally {
			if(in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return buffer;
	}
}
