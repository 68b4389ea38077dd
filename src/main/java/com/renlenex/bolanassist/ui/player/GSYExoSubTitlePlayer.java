/*
 * Extends the ijk exo player to pass subtitle cues to registered outputs and to report track
 * formats. Each tracks change is stored and split by type for the formats listener. changeTrack
 * rebuilds the stored tracks with one format selected and sends them through the same path, so the
 * listener sees the new choice.
 */
package com.renlenex.bolanassist.ui.player;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.CueGroup;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;

/**
 * The exo player with subtitles: it hands the cues to its text outputs and reports the audio,
 * subtitle and video formats of the tracks to the formats listener, the selected track by its
 * Format.id. changeTrack selects a track in place of the others of its type.
 */
public class GSYExoSubTitlePlayer extends IjkExo2MediaPlayer {
    /**
     * A copy-on-write list, so outputs can be added or removed while onCues is iterating over it.
     */
    private final List<androidx.media3.common.Player.Listener> textOutputs = new CopyOnWriteArrayList<>();
    private GSYExoFormatsListener formatsListener;
    private String subTitle;
    /**
     * Starts empty, so a changeTrack call made before any tracks change finds no match and
     * returns.
     */
    private Tracks tracks = Tracks.EMPTY;

    public GSYExoSubTitlePlayer(Context context) {
        super(context);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setFormatsListener(GSYExoFormatsListener formatsListener) {
        this.formatsListener = formatsListener;
    }

    public void addTextOutput(androidx.media3.common.Player.Listener textOutput) {
        if (!textOutputs.contains(textOutput)) {
            textOutputs.add(textOutput);
        }
    }

    public void removeTextOutput(androidx.media3.common.Player.Listener textOutput) {
        textOutputs.remove(textOutput);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        for (androidx.media3.common.Player.Listener output : textOutputs) {
            output.onCues(cueGroup);
        }
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        // Stored before the listener check, so changeTrack still works while no listener is set.
        this.tracks = tracks;
        if (formatsListener == null) {
            return;
        }
        List<Format> audio = new ArrayList<>();
        List<Format> text = new ArrayList<>();
        String audioSelected = null;
        String textSelected = null;
        Format video = null;
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                boolean selected = group.isTrackSelected(i);
                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    audio.add(format);
                    if (selected) audioSelected = format.id;
                } else if (group.getType() == C.TRACK_TYPE_TEXT) {
                    text.add(format);
                    if (selected) textSelected = format.id;
                } else if (group.getType() == C.TRACK_TYPE_VIDEO && (video == null || selected)) {
                    video = format;
                }
            }
        }
        // The lists may be empty, and the selected ids or the video format may be null when no
        // track matched.
        formatsListener.showAudioTracks(audio, audioSelected);
        formatsListener.showSubtitleTracks(text, textSelected);
        formatsListener.showVideoFormat(video);
    }

    /**
     * Selects the track with this format; the other tracks of its type are deselected.
     */
    public void changeTrack(Format format) {
        int type = -1;
        for (Tracks.Group group : tracks.getGroups()) {
            for (int i = 0; i < group.length; i++) {
                // Matched by reference, so the format must be an instance taken from the current
                // tracks, such as one from the lists given to the listener.
                if (group.getTrackFormat(i) == format) {
                    type = group.getType();
                }
            }
        }
        // A value of -1 means that no group holds the format.
        if (type == -1) {
            return;
        }
        ImmutableList.Builder<Tracks.Group> groups = ImmutableList.builder();
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != type) {
                groups.add(group);
                continue;
            }
            int[] support = new int[group.length];
            boolean[] selected = new boolean[group.length];
            for (int i = 0; i < group.length; i++) {
                support[i] = group.getTrackSupport(i);
                // Across every group of that type, only the matching track ends up selected.
                // Support values are copied unchanged.
                selected[i] = group.getTrackFormat(i) == format;
            }
            groups.add(new Tracks.Group(group.getMediaTrackGroup(), group.isAdaptiveSupported(), support, selected));
        }
        onTracksChanged(new Tracks(groups.build()));
    }
}
