/*
 * Writes a byte array as an HTTP entity in 4096-byte blocks and reports upload progress on the
 * bus. It reuses one Session event, setting its timeout field to -1 at start, a percentage after
 * each block, 100 at the end, or -2 on failure.
 */
package uk.co.beltavex.androidlibrary.net;

import android.content.Context;

import java.io.OutputStream;

import lombok.SneakyThrows;

import org.apache.http.entity.ByteArrayEntity;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.event.Session;

public final class ProgressByteArrayEntity extends ByteArrayEntity {

    private final byte[] content;

    private final Session progressEvent;

    public ProgressByteArrayEntity(Context context, Session progressEvent, byte[] b) {
        super(b);
        this.content = b;
        this.progressEvent = progressEvent;
    }

    /**
     * @see org.apache.http.entity.ByteArrayEntity#writeTo(java.io.OutputStream)
     */
    @Override
    @SneakyThrows
    public final void writeTo(final OutputStream outstream) {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        try {
            postProgress(-1);
            int pduLength = this.content.length;
            int uploaded = 0;
            int blockSize = 4096;
            // Empty content skips the loop, so there is no division by zero and only -1 then 100
            // are posted.
            while (uploaded < pduLength) {
                int thisBlockSize = Math.min(pduLength - uploaded, blockSize);
                outstream.write(this.content, uploaded, thisBlockSize);
                outstream.flush();
                uploaded += thisBlockSize;
                // For 10000 bytes, blocks of 4096, 4096 and 1808 give 40, 81 and 100. The 100L
                // keeps large lengths from overflowing int.
                int percent = (int) ((uploaded * 100L) / pduLength);
                postProgress(percent);
            }
            postProgress(100);
        } catch (Throwable e) {
            postProgress(-2);
            // Rethrows after posting -2 so the caller still sees the failure.
            throw e;
        }
    }

    private void postProgress(int progress) {
        // A null event turns off reporting, but the bytes are still written.
        if (progressEvent != null) {
            progressEvent.timeout = progress;
            BusProvider.getBus().post(progressEvent);
        }
    }

}
