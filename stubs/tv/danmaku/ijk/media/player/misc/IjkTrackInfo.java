// Stand-in for ijkplayer's IjkTrackInfo, part of the GSYVideoPlayer stand-in. Own code.
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final String infoInline;

    /**
     * This takes fixed values, while ijkplayer builds each track from demuxed stream metadata.
     */
    public IjkTrackInfo(int trackType, String language, String infoInline) {
        this.trackType = trackType;
        this.language = language;
        this.infoInline = infoInline;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getInfoInline() {
        return infoInline;
    }
}
