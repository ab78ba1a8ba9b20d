/*
 * Releases the MediaPlayer when playback completes so its resources are freed; the TalriNex
 * reference is only stored.
 */
package talrinex.android.sdk;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

  final TalriNex game;

  MediaCompletionListener(TalriNex talrinex) {
    game = talrinex;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaplayer) {
    mediaplayer.release();
  }

}
