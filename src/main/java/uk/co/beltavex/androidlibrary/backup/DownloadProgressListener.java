/*
 * Logs Ion's download progress and posts the session with priority 1, with timeout holding the
 * percentage; the manager argument is not kept.
 */
package uk.co.beltavex.androidlibrary.backup;

import android.util.Log;

import com.koushikdutta.ion.ProgressCallback;

import uk.co.beltavex.androidlibrary.event.Session;
import uk.co.beltavex.androidlibrary.bus.BusProvider;

final class DownloadProgressListener implements ProgressCallback {
	private Session progress;

	DownloadProgressListener(DownloadManager commonDownloader, Session progress) {
		this.progress = progress;
	}

	@Override
	public final void onProgress(long downloaded, long total) {
		Log.d("DOWNLOAD", Long.toString(downloaded) + " / "
				+ Long.toString(total));
		progress.priority = 1;
		// 512 of 2048 bytes gives 25; an unknown or zero total keeps the previous value.
		if (total > 0) {
			progress.timeout = (int) (((double) downloaded / (double) total) * 100);
		}
		BusProvider.getBus().post(progress);
	}

}
