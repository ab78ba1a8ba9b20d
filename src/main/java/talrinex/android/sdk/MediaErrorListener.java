/*
 * Releases the MediaPlayer whenever playback reports an error.
 */
package talrinex.android.sdk;

import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {

  final TalriNex game;

  MediaErrorListener(TalriNex talrinex) {
    game = talrinex;
  }

  @Override
  public final boolean onError(MediaPlayer mediaplayer, int i, int j) {
    mediaplayer.release();
    // Returning true marks the error as handled, so MediaPlayer does not go on to call the
    // completion listener.
    return true;
  }

}
