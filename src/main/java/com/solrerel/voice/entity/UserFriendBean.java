/*
 * Holds one friend relationship between a user and another user, with the request and response
 * history, per-friend display and playback switches, and location and trajectory sharing
 * schedules. Most accessors read or write a field directly. A few getters derive their result
 * instead: the two week getters parse a JSON array stored as text into a list of integers,
 * isHideChatHistory turns an int code into a boolean, and isSnapChat merges two one-way flags. The
 * week setters store raw text, so what is written and what is read back differ in type.
 */
package com.solrerel.voice.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtil;

/**
 * Implements Serializable so a whole relationship record can be passed through Java serialization;
 * every field is private and reached only through the accessors below.
 */
public class UserFriendBean implements Serializable {

    private long ufId;
    private long userId;
    private String labelNames;//用户标签
    private String describe;//个人描述
    private int state;
    private boolean topSet;//是否置顶
    private boolean msgTipSet;//是否消息提醒
    /**
     * Stored as an int but read through isHideChatHistory as a boolean, so only the exact value 1
     * counts as hidden.
     */
    private int hideChatHistory;//隐藏聊天记录 0不隐藏 1隐藏
    private boolean black2Friend;//拉黑好友
    private boolean black2User;//被好友拉黑
    private boolean phoneAutoPlay;//手机收听语音模式（语音消息自动播放）
    private boolean bleAutoPlay;//对讲机收听语音模式（语音消息自动播放）
    private boolean displayPosition;//位置显示
    /**
     * Raw JSON text of an integer array, parsed on each call to getDisplayPositionWeek; nothing
     * here checks its format when it is set.
     */
    private String displayPositionWeek;//位置显示前，星期
    private String displayPositionTime;//位置显示前，时间
    private boolean motionTrajectory;//运动轨迹
    /**
     * Same raw JSON array text as displayPositionWeek, parsed by getMotionTrajectoryWeek.
     */
    private String motionTrajectoryWeek;//运动轨迹星期
    private String motionTrajectoryTime;//运动轨迹时间
    private boolean unidChannel;//唯一频道
    private String unidChannelTime;//唯一频道时间

    /**
     * The long time fields default to 0 until set, so 0 is what a caller sees for a step that was
     * never recorded.
     */
    private long applyTime;//申请时间戳
    private String applyInfo;//申请附带信息
    private int applyType;//申请方法
    private long agreeTime;//同意时间戳
    private long rejectTime;//拒绝时间戳
    private long delTime;//删除时间戳
    private long friendUserId;//请求的用户（好友）
    private String fromGroupId;
    private String aliasName;//别名
    private int fromType;
    /**
     * This flag and friendToUserSnapChat are read one by one through their getters, or together
     * through isSnapChat.
     */
    private int userToFriendSnapChat;//阅后即焚（0不 1是）
    private int friendToUserSnapChat;//阅后即焚（0不 1是）

    public long getAgreeTime() {
        return agreeTime;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getApplyInfo() {
        return applyInfo;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public int getApplyType() {
        return applyType;
    }

    public long getDelTime() {
        return delTime;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDisplayPositionTime() {
        return displayPositionTime;
    }

    /**
     * Parses the stored text again on every call and returns a new list each time, so changing the
     * returned list does not change this bean. For example, "[1,3,5]" gives [1, 3, 5].
     */
    public List<Integer> getDisplayPositionWeek() {
        List<Integer> weeks = null;
        // Any exception from parsing, such as one caused by malformed text, is caught and ignored,
        // and the method falls through to the empty-list fallback below.
        try{
            weeks = JsonUtil.parseArray(displayPositionWeek, Integer.class);
        }catch(Exception e){

        }
        // Covers both a parser that returned null and one that threw, so callers get an empty
        // list, never null.
        if(weeks == null){
            weeks = new ArrayList<Integer>();
        }
        return weeks;
    }

    public int getFriendToUserSnapChat() {
        return friendToUserSnapChat;
    }

    public long getFriendUserId() {
        return friendUserId;
    }

    public String getFromGroupId() {
        return fromGroupId;
    }

    public int getFromType() {
        return fromType;
    }

    public String getLabelNames() {
        return labelNames;
    }

    public String getMotionTrajectoryTime() {
        return motionTrajectoryTime;
    }

    /**
     * Works the same way as getDisplayPositionWeek, but on motionTrajectoryWeek: the text is
     * parsed on each call, and null or unparsable text gives an empty list.
     */
    public List<Integer> getMotionTrajectoryWeek() {
        List<Integer> weeks = null;
        try{
            weeks = JsonUtil.parseArray(motionTrajectoryWeek, Integer.class);
        }catch(Exception e){

        }
        if(weeks == null){
            weeks = new ArrayList<Integer>();
        }
        return weeks;
    }

    public long getRejectTime() {
        return rejectTime;
    }

    public int getState() {
        return state;
    }

    public long getUfId() {
        return ufId;
    }

    public String getUnidChannelTime() {
        return unidChannelTime;
    }
    public long getUserId() {
        return userId;
    }

    public int getUserToFriendSnapChat() {
        return userToFriendSnapChat;
    }

    public boolean isBlack2Friend() {
        return black2Friend;
    }

    public boolean isBlack2User() {
        return black2User;
    }

    public boolean isBleAutoPlay() {
        return bleAutoPlay;
    }

    public boolean isDisplayPosition() {
        return displayPosition;
    }

    /**
     * Values other than 1, such as 0, 2 or -1, all read as false.
     */
    public boolean isHideChatHistory() {
        return hideChatHistory == 1;
    }

    public boolean isMotionTrajectory() {
        return motionTrajectory;
    }

    public boolean isMsgTipSet() {
        return msgTipSet;
    }

    public boolean isPhoneAutoPlay() {
        return phoneAutoPlay;
    }

    /**
     * True when either direction is switched on. For example, userToFriendSnapChat 0 and
     * friendToUserSnapChat 1 gives true; only both at 0, or at any value other than 1, gives
     * false.
     */
    public boolean isSnapChat() {
        return userToFriendSnapChat == 1 || friendToUserSnapChat == 1;
    }

    public boolean isTopSet() {
        return topSet;
    }

    public boolean isUnidChannel() {
        return unidChannel;
    }

    public void setAgreeTime(long agreeTime) {
        this.agreeTime = agreeTime;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setApplyInfo(String applyInfo) {
        this.applyInfo = applyInfo;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public void setBlack2Friend(boolean black2Friend) {
        this.black2Friend = black2Friend;
    }

    public void setBlack2User(boolean black2User) {
        this.black2User = black2User;
    }

    public void setBleAutoPlay(boolean bleAutoPlay) {
        this.bleAutoPlay = bleAutoPlay;
    }

    public void setDelTime(long delTime) {
        this.delTime = delTime;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDisplayPosition(boolean displayPosition) {
        this.displayPosition = displayPosition;
    }

    public void setDisplayPositionTime(String displayPositionTime) {
        this.displayPositionTime = displayPositionTime;
    }

    /**
     * Takes the JSON text as is; bad text only shows up later, as an empty list from the getter.
     */
    public void setDisplayPositionWeek(String displayPositionWeek) {
        this.displayPositionWeek = displayPositionWeek;
    }

    public void setFriendToUserSnapChat(int friendToUserSnapChat) {
        this.friendToUserSnapChat = friendToUserSnapChat;
    }

    public void setFriendUserId(long friendUserId) {
        this.friendUserId = friendUserId;
    }

    public void setFromGroupId(String fromGroupId) {
        this.fromGroupId = fromGroupId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Accepts any int without checking it; only 1 later reads back as hidden.
     */
    public void setHideChatHistory(int hideChatHistory){
        this.hideChatHistory = hideChatHistory;
    }

    public void setLabelNames(String labelNames) {
        this.labelNames = labelNames;
    }

    public void setMotionTrajectory(boolean motionTrajectory) {
        this.motionTrajectory = motionTrajectory;
    }

    public void setMotionTrajectoryTime(String motionTrajectoryTime) {
        this.motionTrajectoryTime = motionTrajectoryTime;
    }

    public void setMotionTrajectoryWeek(String motionTrajectoryWeek) {
        this.motionTrajectoryWeek = motionTrajectoryWeek;
    }

    public void setMsgTipSet(boolean msgTipSet) {
        this.msgTipSet = msgTipSet;
    }

    public void setPhoneAutoPlay(boolean phoneAutoPlay) {
        this.phoneAutoPlay = phoneAutoPlay;
    }

    public void setRejectTime(long rejectTime) {
        this.rejectTime = rejectTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTopSet(boolean topSet) {
        this.topSet = topSet;
    }

    public void setUfId(long ufId) {
        this.ufId = ufId;
    }

    public void setUnidChannel(boolean unidChannel) {
        this.unidChannel = unidChannel;
    }

    public void setUnidChannelTime(String unidChannelTime) {
        this.unidChannelTime = unidChannelTime;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserToFriendSnapChat(int userToFriendSnapChat) {
        this.userToFriendSnapChat = userToFriendSnapChat;
    }
}
