/*
 * Completion listener that replays a MediaPlayer while a shared one-element counter stays
 * positive.
 */
package uk.co.beltavex.smartmessenger.services;

import android.media.MediaPlayer;

final class PlaybackRepeater implements MediaPlayer.OnCompletionListener {

    private int[] remaining;

    PlaybackRepeater(SM_service_db svc, int[] reps) {
        remaining = reps;
    }

    // Restarts playback until the remaining count reaches zero
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // With a count of 3, completions take it to 2 and then 1, each restarting, and then to 0,
        // which stops: three plays in all.
        remaining[0] = remaining[0] - 1;
        if (remaining[0] > 0) {
            mp.start();
        }
    }
}
