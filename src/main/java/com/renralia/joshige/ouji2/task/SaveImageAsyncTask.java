/*
 * Downloads an image from a URL in the background, saves it as a JPEG to shared storage, then
 * shows a dialog saying whether that worked. doInBackground stores the outcome in a field that
 * onPostExecute reads on the UI thread; the returned Long carries nothing. Below Android Q the
 * file goes into an "images" folder under the external storage root and is passed to the media
 * scanner. From Q on it is inserted through MediaStore. Each file is named from the current time
 * in milliseconds.
 */
package com.renralia.joshige.ouji2.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.R;
import com.renralia.joshige.ouji2.dialog.alert.SaveImageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveImageAsyncTask extends AsyncTask<String, Integer, Long> {
	String _dlImageUrl;	//URLを受け取る
	Activity _mContext;
	/**
	 * Written by doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work finishes.
	 */
	boolean _isSaved;
	public SaveImageAsyncTask(Activity context, String dlImageUrl) {
		_dlImageUrl = dlImageUrl;
		_mContext = context;
	}

	@Override
	protected Long doInBackground(String... params) {
		// The params argument is ignored; the URL comes from the constructor.
		_isSaved = saveImage();
		return Long.valueOf(0);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Long result) {
		String message;
		if (_isSaved) {
			message = _mContext.getString(R.string.image_saved_message);
		} else {
			message = _mContext.getString(R.string.image_failed_message);
		}
		SaveImageDialog dialog = new SaveImageDialog(_mContext, message);
		dialog.show();
	}


	/**
	 * A failed download (no bitmap) ends as false before any file is made; any exception ends as
	 * false.
	 */
	private boolean saveImage() {
		boolean isSuccess = false;
		try {
			// url → bitmap
			Bitmap b = getBitmapImage();
			if (b == null) {
				return false;
			}

			// This check comes after the download, so the network fetch happens even when storage
			// is not mounted.
			if(!sdcardWriteReady()){
				return false;
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				String dirPath = "";
				File appFileDir = null;

				dirPath = android.os.Environment.getExternalStorageDirectory().getPath() + "/images/";
				appFileDir = new File(dirPath);
				if (!appFileDir.exists()) {
					// mkdir makes only the last folder. If the folder still does not exist, the
					// FileOutputStream below throws and the method returns false.
					appFileDir.mkdir();
				}
				String fPath = appFileDir.getAbsolutePath() + "/" + System.currentTimeMillis() +".jpg";
				FileOutputStream out = null;//保存先ファイル

				out = new FileOutputStream(fPath);
				// Quality 100 is the highest JPEG setting, giving the most detail and the largest
				// file.
				b.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();

				String filePaths[] = {fPath};
				String mimeTypes[] = {"image/jpeg"};
				// The scan makes the new file visible to gallery apps; with a null callback
				// nothing waits for it to finish.
				MediaScannerConnection
						.scanFile(_mContext.getApplicationContext(), filePaths, mimeTypes, null);

//			以下、アンドロイドQ対応の記述
			} else {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis()+ ".jpg");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				// VOLUME_EXTERNAL_PRIMARY exists from API 29, which matches the Q branch it sits
				// in.
				Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				ContentResolver contentResolver = App.getInstance().getContentResolver();


				Uri item = contentResolver.insert(collection, values);
				// If insert returned null, this call throws and the method returns false.
				ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(item, "w", null);

				FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor());
				b.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				pfd.close();
			}

			// 成功
			isSuccess = true;
		} catch (Exception e) {
			/* NOP */
		}

		return isSuccess;
	}

	private Bitmap getBitmapImage(){
		HttpURLConnection http = null;
		try {
			Bitmap bi = null;
			//HttpURLConnectionクラスを生成
			URL url = new URL(_dlImageUrl);

			http = (HttpURLConnection) url.openConnection();

			//リクエスト設定
			http.setRequestMethod("GET");

			//接続（ここまではデータは送られない）
			http.connect();

			// Only 200 is decoded. Other codes, and a body that BitmapFactory cannot decode, give
			// null.
			if (http.getResponseCode()==HttpURLConnection.HTTP_OK){
				bi = BitmapFactory.decodeStream(http.getInputStream());
			}
			return bi;
		} catch (Throwable e) {
			return null;
		} finally {
			if(http != null) {
				http.disconnect();
			}
		}
	}

	//writableのチェック
	private boolean sdcardWriteReady(){
		String state = Environment.getExternalStorageState();
		// Only a read-write mount counts; a read-only mount returns false.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			return true;
		} else {
			return false;
		}
	}
}
