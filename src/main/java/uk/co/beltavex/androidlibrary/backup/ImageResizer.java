package uk.co.beltavex.androidlibrary.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.FileInfo;
import uk.co.beltavex.androidlibrary.bus.DebugLog;

public final class ImageResizer {

	private Context context;

	public ImageResizer(Context mContext) {
		Handler eventHandler = new Handler(Looper.getMainLooper());
		context = mContext;
	}

	public final DataMap resizeImages(DataMap backupData,
			DataMap imageProcessSettings) {
		DebugLog.getInstance().log(this, "", backupData.toJsonObject());
		DataMap possibleResize = backupData;
		// Then check each file to see if it falls within the size criteria
		// First check that the files are images
		int fileSize = imageProcessSettings.getInt("limit_kb_item");
		int totalSize = imageProcessSettings.getInt("limit_kb_total");
		int resizePixels = imageProcessSettings.getInt("limit_res_item");
		String targetFolder = imageProcessSettings.getString("dst_folder");

		if (fileSize == 0 && totalSize == 0 && resizePixels == 0) {
			// Leave this as it is, otherwise apply filters
		} else
			possibleResize = resizeDataItems(backupData, targetFolder,
					fileSize, totalSize, resizePixels);

		return possibleResize;
	}

	private DataMap resizeDataItems(DataMap backupData, String targetFolder,
			int fileSize, int totalSize, int resizePixels) {
		ArrayList<FileInfo> files = backupData.getItems("data_field");
		if (totalSize != 0 && files.size() > 0) {
			fileSize = totalSize / files.size();
		}
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).mimeType.startsWith("image") == true) {
				// At this point if the global resize configuration is at zero
				// then we escape
				if (fileSize != 0 || resizePixels != 0) {
					if ((fileSize != 0 && files.get(i).size > fileSize)
							|| (resizePixels != 0 && (files.get(i).height > resizePixels
							|| files.get(i).width > resizePixels))) {
						// The second case could also apply resizing if the
						// dimensions are too large
						FileInfo resizedFile = resizeImageItem(targetFolder,
								files.get(i), fileSize, resizePixels);
					}
				}
			}
		}

		// Set the listed file items to the modified list
		backupData.putItems("data_field", files);
		return backupData;
	}

	private FileInfo resizeImageItem(String targetFolder, FileInfo fileInfo,
			int fileSize, int resizePixels) {
		// Here we need to read the image, set the size, and save
		Bitmap resizedBitmap = null;
		String origin = fileInfo.localPath;

		// Ensure that the orientation is maintained
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(origin);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String orientation = null;
		if (exif != null)
			orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

		targetFolder = Environment.getExternalStorageDirectory() + targetFolder;
		File path = new File(targetFolder);
		path.mkdirs();
		String fileToSave = targetFolder + fileInfo.fileName;
		boolean saved = false;
		if (origin != null && origin.length() > 0) {
			File tempFile = new File(fileToSave);
			if (tempFile.exists() == true)
				tempFile.delete();
			resizedBitmap = net.simonvt.menudrawer.AppHelpers.decodeScaled(origin, resizePixels,
					fileSize);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileToSave);
				boolean written = resizedBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				saved = written;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		if (!saved) {
			return fileInfo;
		}
		fileInfo.applyLocalFile(fileToSave);
		// Set the rotation back again
		try {
			exif = new ExifInterface(fileToSave);
			if (orientation != null)
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileInfo;
	}

}
