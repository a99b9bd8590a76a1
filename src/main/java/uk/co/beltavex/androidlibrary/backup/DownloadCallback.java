package uk.co.beltavex.androidlibrary.backup;

import android.os.Handler;
import android.os.Message;

import com.koushikdutta.async.future.FutureCallback;

import java.io.File;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class DownloadCallback implements FutureCallback<File> {

	private DownloadManager manager;
	private String destinationPath;
	private Session progress;
	private Handler.Callback callback;

	DownloadCallback(DownloadManager manager, String destinationPath,
			Session progress, Handler.Callback completedHandler) {
		this.manager = manager;
		this.destinationPath = destinationPath;
		this.progress = progress;
		this.callback = completedHandler;
	}

	@Override
	public final void onCompleted(Exception e, File result) {
		finishDownload();
	}

	private void finishDownload() {
		if (destinationPath != null && destinationPath.length() > 0) {
			StatusEvent statusEvent = new StatusEvent();
			statusEvent.status = 3;
			statusEvent.uuid = destinationPath;
			BusProvider.getBus().post(statusEvent);
		}
		progress.priority = 2;
		BusProvider.getBus().post(progress);

		manager.activeDownloads.remove(destinationPath);

		if (callback != null) {
			Message msg = new Message();
			callback.handleMessage(msg);
		}
	}
}
