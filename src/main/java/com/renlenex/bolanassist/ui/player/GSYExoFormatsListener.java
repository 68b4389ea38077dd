/*
 * Callback contract for reporting the available audio and subtitle track formats, with the
 * selected one, and the video format.
 */
package com.renlenex.bolanassist.ui.player;

import androidx.media3.common.Format;

import java.util.List;

public interface GSYExoFormatsListener {
    void showAudioTracks(List<Format> formats, String selected);

    void showSubtitleTracks(List<Format> formats, String selected);

    void showVideoFormat(Format format);
}
