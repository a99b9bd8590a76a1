/*
 * Moves files in three ways: asynchronous Ion downloads, a blocking download into external
 * storage, and uploads through GoogleDriveHelper, which also fills in file metadata. Upload
 * failures propagate unchecked. computeTotalSize and uploadFiles catch everything and return null
 * to signal failure.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.http.util.ByteArrayBuffer;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.bus.GoogleDriveHelper;

public final class DownloadManager {
	private Context context;
	/**
	 * Public so that DownloadCallback can remove finished ids.
	 */
	public ArrayList<String> activeDownloads = new ArrayList<String>();
	private GoogleDriveHelper downloader = null;

	public DownloadManager(Context mContext) {
		//! Constructor
		activeDownloads = new ArrayList<String>();
		Handler eventHandler = new Handler(Looper.getMainLooper());
		context = mContext;
	}

	/**
	 * Passes a null handler, so success sends no message. The path is returned before the download
	 * finishes.
	 */
	public final String downloadFile(String remoteUrl, String localFilePath,
			Session progress, String sourceId) {
		this.downloadFile(remoteUrl, localFilePath, progress, sourceId, null);
		return localFilePath;
	}
	
	/**
	 * Starts the download and returns at once. Progress goes to DownloadProgressListener and
	 * completion to DownloadCallback under sourceId; parent folders are created first so Ion can
	 * write the file.
	 */
	public final String downloadFile(String remoteUrl, String localFilePath,
			Session progress, String sourceId, Handler.Callback handler) {
		File localFile = new File(localFilePath);
		final FutureCallback<Response<File>> completedCallback = new DownloadCallback(this, sourceId, progress, handler);
		Ion.with(context).load(remoteUrl).setLogging("ION", Log.DEBUG).progress(new DownloadProgressListener(this, progress)).write(ensureParentDirectory(localFile)).withResponse().setCallback(completedCallback);
		return localFilePath;
	}

	/**
	 * Takes everything before the last "/", so "/sdcard/a/b.txt" creates "/sdcard/a"; the mkdirs
	 * result is ignored.
	 */
	private static File ensureParentDirectory(File localFile) {
		String pathName = localFile.getAbsolutePath();
		String parentPath = pathName.substring(0, pathName.lastIndexOf("/"));
		File parentPathFile = new File(parentPath);
		parentPathFile.mkdirs();
		return localFile;
	}

	/**
	 * Blocks the calling thread. "backups" becomes "/backups/" and is prefixed with the storage
	 * root unless it already contains it. An existing file is returned without downloading, and
	 * any Throwable is rethrown unchecked.
	 */
	public static String downloadToExternalStorage(String theURL,
			String destFolder, String fileName) {
		URL url;
		try {
			if (destFolder.startsWith("/") == false)
				destFolder = "/" + destFolder;
			if (destFolder.endsWith("/") == false)
				destFolder += "/";

			String storageDir = "" + Environment.getExternalStorageDirectory();
			if (destFolder.contains(storageDir) == false)
				destFolder = storageDir + destFolder;
			File path = new File(destFolder);
			path.mkdirs();
			url = new URL(theURL);
			File file = new File(path.getAbsolutePath(), fileName);
			if (file.exists() == false) {

				long startTime = System.currentTimeMillis();

				URLConnection connection = url.openConnection();
				InputStream is = connection.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				// The whole body is buffered in memory, one byte per read, before the file is
				// written.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				try {
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
				} finally {
					bis.close();
				}

				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}

				return file.getAbsolutePath();
			} else
				return file.getAbsolutePath();

		} catch (Throwable localThrowable) {
			throw rethrowUnchecked(localThrowable);
		}
	}

	/**
	 * Adds up each file's size from fillMetadata, then replaces data_field with the filled maps
	 * and sets size_field. Any exception returns null instead of the map.
	 */
	public final DataMap computeTotalSize(DataMap user) {
		int totalSize = 0;
		try {
			downloader = new GoogleDriveHelper(context);
			ArrayList<FileInfo> files = user.getItems("data_field");
			ArrayList<DataMap> filesInfo = new ArrayList<DataMap>();
			for (FileInfo file : files) {
				file = downloader.fillMetadata(file);
				totalSize += file.size;
				filesInfo.add(file.toMap());
			}
			user.putInt("size_field", totalSize);
			user.putRecords("data_field", filesInfo);
		} catch (Exception ex) {
			 ex.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * A null result from uploadToPath becomes an IOException, rethrown unchecked.
	 */
	public final void uploadFile(String localPath, String remotePath,
			Session session) {
		downloader = new GoogleDriveHelper(context);
		try {
			if (downloader.uploadToPath(localPath, remotePath, session) == null) {
				throw new IOException("Upload failed: " + localPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw rethrowUnchecked(e);
		}
	}

	/**
	 * data_field in the config names the user key holding the file records. Those records are
	 * replaced only after every upload succeeds; any failure returns null and leaves them as they
	 * were.
	 */
	public final DataMap uploadFiles(DataMap fullConfig, DataMap user, Session session) {
		try {
			String remotePath = fullConfig.getString("destination_folder");
			int rename = fullConfig.getInt("rename");
			String userKey = fullConfig.getString("data_field");
			String dataFilesPath = fullConfig.getString("temp_folder");
			ArrayList<DataMap> inFiles = user.getRecords(userKey);
			ArrayList<DataMap> outFiles = new ArrayList<DataMap>();
			for (int i=0; i<inFiles.size(); i++) {
				session.text = "Uploading " + (i+1) + " of " + inFiles.size();
				session.detail = "File " + inFiles.get(i).getString("filename");
				DataMap outFile = uploadRecord(inFiles.get(i), rename, remotePath, dataFilesPath, session);
				outFiles.add(outFile);
			}
			user.putRecords(userKey, outFiles);
		} catch (Exception ex) {
			 ex.printStackTrace();
			user = null;
		}
		return user;
	}

	/**
	 * When rename is 1, a timestamped copy is uploaded and then deleted on both success and
	 * failure. The returned map gains the web content link and the drive id.
	 */
	private DataMap uploadRecord(DataMap inFile, int rename, String remotePath, String dataFilesPath, Session session) {
		FileInfo outFileInfo = new FileInfo();
		outFileInfo.fromMap(inFile);
		com.google.api.services.drive.model.File file = null;
		String renamedFile = outFileInfo.localPath;
		// Create a copy of the file in a temp location
		if (rename == 1) {
			String tempFolder = Environment.getExternalStorageDirectory()
					+ dataFilesPath;
			renamedFile = copyToDirectory(outFileInfo.localPath, tempFolder);
		}
		
		downloader = new GoogleDriveHelper(context);
		try {
			file = downloader.uploadToPath(renamedFile, remotePath, session);
			if (file == null) {
				throw new IOException("Upload failed: " + renamedFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rename == 1 && renamedFile != null) {
				File actualFile = new File(renamedFile);
				if (actualFile.exists()) actualFile.delete();
			}
			throw rethrowUnchecked(e);
		}
		String remoteUrl = file.getWebContentLink();
		if (rename == 1) {
			File actualFile = new File(renamedFile);
			if (actualFile.exists()) actualFile.delete();
		}
		outFileInfo.remoteUrl = remoteUrl;
		outFileInfo.driveId = file.getId();
		
		return outFileInfo.toMap();
	}

	private static String copyToDirectory(String from, String to) {
		// Extract just the filename from
		// File.
		File fromFile = new File(from);
		String destFile = fromFile.getName();
		// The pattern gives a 14-digit timestamp from year down to second, so "photo.jpg" is
		// copied as "<timestamp>_photo.jpg".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		String date = formatter.format(new Date(now.getTime()));

		destFile = date + "_" + destFile;

		// And now use it to create an empty File in the destination folder:
		File dest = null; // Copy the file:
		try {
			File tempFolder = new File(to);
			tempFolder.mkdirs();
			dest = new File(to, destFile);
			FileUtils.copyFile(new File(from), dest);
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy returns null, which uploadRecord then passes on as the upload path.
			return null;
		}
		return dest.getAbsolutePath();
	}

	/**
	 * T is inferred as RuntimeException at call sites, so checked exceptions escape undeclared.
	 * The method never returns; its return type only lets callers write "throw
	 * rethrowUnchecked(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable throwable) throws T {
		throw (T) throwable;
	}

}
