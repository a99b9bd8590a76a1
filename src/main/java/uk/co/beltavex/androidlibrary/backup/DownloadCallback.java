/*
 * Handles the completion of one Ion download started by DownloadManager.downloadFile. It turns the
 * outcome into status 3 or 10 and posts a StatusEvent keyed by the id. It then posts the session
 * with priority 2, drops the id from the manager's activeDownloads, and on success calls the
 * handler with an empty Message.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.os.Handler;
import android.os.Message;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.io.File;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.event.StatusEvent;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class DownloadCallback implements FutureCallback<Response<File>> {

	private DownloadManager manager;
	/**
	 * downloadFile passes its sourceId here, not the local file path.
	 */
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

	/**
	 * Because of the short circuit, getHeaders is reached only when e is null.
	 */
	@Override
	public final void onCompleted(Exception e, Response<File> result) {
		// a failed download or an HTTP error (Ion reports no exception for it) fails its task (10)
		finishDownload(e == null && result.getHeaders().code() == 200 ? 3 : 10);
	}

	private void finishDownload(int status) {
		// Without a non-empty id no StatusEvent is posted, but the session post and the list
		// removal still happen.
		if (destinationPath != null && destinationPath.length() > 0) {
			StatusEvent statusEvent = new StatusEvent();
			statusEvent.status = status;
			statusEvent.uuid = destinationPath;
			BusProvider.getBus().post(statusEvent);
		}
		progress.priority = 2;
		BusProvider.getBus().post(progress);

		manager.activeDownloads.remove(destinationPath);

		if (status == 3 && callback != null) {
			Message msg = new Message();
			callback.handleMessage(msg);
		}
	}
}
