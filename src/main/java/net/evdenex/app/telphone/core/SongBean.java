package net.evdenex.app.telphone.core;

/**
 * 歌曲/录音条目：设备上报的编号、名称与歌手，play 为界面上的播放状态。
 */
public class SongBean {
    private int id;
    private String songName = "";
    private String singer = "";
    private boolean play;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public boolean isPlay() { return play; }
    public void setPlay(boolean play) { this.play = play; }

    @Override
    public String toString() {
        return "SongBean{id=" + id + ", songName='" + songName + "', singer='" + singer + "', play=" + play + '}';
    }
}
