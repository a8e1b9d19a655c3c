package net.evdenex.app.telphone.core;

import java.util.List;

/**
 * 音箱状态：音量、播放状态、播放模式、当前歌曲与歌曲列表；-1 表示尚未上报。
 */
public class SoundboxInfo {
    private int volume = -1;
    private byte isPlay = -1;
    private byte playMode = -1;
    private int currentSongId = -1;
    private String currentSongName;
    private List<SongBean> musicList;

    public int getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public byte getIsPlay() { return isPlay; }
    public void setIsPlay(byte isPlay) { this.isPlay = isPlay; }
    public byte getPlayMode() { return playMode; }
    public void setPlayMode(byte playMode) { this.playMode = playMode; }
    public int getCurrentSongId() { return currentSongId; }
    public void setCurrentSongId(int currentSongId) { this.currentSongId = currentSongId; }
    public String getCurrentSongName() { return currentSongName; }
    public void setCurrentSongName(String currentSongName) { this.currentSongName = currentSongName; }
    public List<SongBean> getMusicList() { return musicList; }
    public void setMusicList(List<SongBean> musicList) { this.musicList = musicList; }
}
