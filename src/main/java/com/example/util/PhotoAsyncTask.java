/*
 * Downloads an image over HTTP off the UI thread, decodes it into a Bitmap and, when external
 * storage is mounted, also copies the same raw bytes into a numbered JPEG file on that storage.
 * doInBackground runs getBitmapFromURL on its first parameter, and onPostExecute hands the result,
 * which may be null, to the InterfacePhoto callback. setInterfacePhoto must therefore be called
 * before execute.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PhotoAsyncTask extends AsyncTask<String, Void, Bitmap>{
	private InterfacePhoto interfacePhoto;
	private String TAG="PhotoAsyncTask";
	private File sdCard;
	private File photoFile;
	/**
	 * Suffix for the saved file name; it grows by one after each file this instance writes, so
	 * successive calls produce myphoto0.jpg, myphoto1.jpg and so on.
	 */
	private int fileIndex = 0;

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = getBitmapFromURL(params[0]);
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Receives null when the URL was malformed, the download failed or the bytes could not be
		// decoded.
		interfacePhoto.setPhoto(result);
	}

	/**
	 * 功能：设置接口<br/>
	 *
	 */
	public void setInterfacePhoto(InterfacePhoto interfacePhoto){
		this.interfacePhoto = interfacePhoto;
	}

	/**
	 * 功能：根据URL获取bitmap<br/>
	 *
	 */
	public Bitmap getBitmapFromURL(String urlString) {  
		Bitmap bitmap;  
		InputStream is = null;  
		try {  
			URL url = new URL(urlString);  
			HttpURLConnection connection = (HttpURLConnection) url  
					.openConnection();  
			is = new BufferedInputStream(connection.getInputStream());  
			// The unbounded read limit lets the buffer keep every byte that decoding consumes, so
			// reset can rewind without a second request; with a smaller limit, reset would throw
			// once decoding read past it.
			is.mark(Integer.MAX_VALUE); // 解码后回到开头，再写入文件
			bitmap = BitmapFactory.decodeStream(is); 
			is.reset();
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // 获得存储卡的路径
				sdCard = Environment
						.getExternalStorageDirectory();
				photoFile = new File(sdCard, "myphoto"+fileIndex+".jpg");
				if (!photoFile.exists()) {
					photoFile.createNewFile();
				}
				LogUtils.d(TAG,"getBitmapFromURL urlString:"+urlString);
				LogUtils.d(TAG,"getBitmapFromURL path:"+photoFile.getAbsolutePath());
				fileIndex++;
				FileOutputStream fileOutputStream = new FileOutputStream(photoFile);// 文件写入流
				byte[] buffer = new byte[2048];
				int byteread = 0;// 每次读取的byte
				while ((byteread = is.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, byteread);
				}
				fileOutputStream.close();
			}
			// The connection is closed on the success path only; on an exception it is skipped and
			// only the stream is closed in the finally block.
			connection.disconnect();   

			if (bitmap != null) {
				LogUtils.i(TAG, "return bitmap:" + bitmap.getByteCount());  
			}
			return bitmap;  
		} catch (MalformedURLException e) {  
			e.printStackTrace();
			LogUtils.e(TAG,"MalformedURLException:"+e.toString());
		} catch (IOException e) {  
			e.printStackTrace();
			LogUtils.e(TAG,"IOException:"+e.toString());
		} finally {  
			if (is != null) {
				try {  
					is.close();  
				} catch (Exception e) {  
					LogUtils.e(TAG,"Exception:"+e.toString());
				}  
			}
		}  
		// Reached only after a caught exception, so the caller gets null instead of an exception.
		return null;  
	} 
}
