/*
 * Turns Google API media upload progress into updates of a shared Session object and posts that
 * object to the event bus after every callback. setStatus must be called before the upload starts,
 * since progressChanged writes straight into the stored Session. The constructor keeps nothing
 * from its argument.
 */
package uk.co.beltavex.androidlibrary.bus;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

import uk.co.beltavex.androidlibrary.event.Session;

/**
 * Listens for events from a {@link com.google.api.client.googleapis.media.MediaHttpUploader}
 * and posts the updated status to the event bus.
 */
final class UploadProgressListener implements MediaHttpUploaderProgressListener {
    private Session status;

    UploadProgressListener(GoogleDriveHelper manager) {
    }

    public final void setStatus(Session status) {
        this.status = status;
    }

    @Override
    public final void progressChanged(MediaHttpUploader uploader) throws IOException {
        // The Session fields are reused as they stand: priority is 1 while running and 2 when
        // complete, and timeout carries the percentage. Other states change nothing but still
        // post.
        switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
                status.priority = 1;
                status.timeout = 0;
                break;
            case MEDIA_IN_PROGRESS:
                status.priority = 1;
                // getProgress is a fraction, so 0.456 becomes 45 after the cast truncates.
                status.timeout = (int)(uploader.getProgress() * 100);
                break;
            case MEDIA_COMPLETE:
                status.priority = 2;
                status.timeout = 100;
                status.detail = "Done!";
                break;
            default:
                break;
        }
        // When retries is 0 the percentage is also logged under the tag status.text. The same
        // mutated object is posted each time, so subscribers see its latest values.
        if (status.retries == 0) {
            DebugLog.getInstance().log(this, status.text, Integer.toString(status.timeout));
            BusProvider.getBus().post(status);
        } else {
            BusProvider.getBus().post(status);
        }
    }
}
