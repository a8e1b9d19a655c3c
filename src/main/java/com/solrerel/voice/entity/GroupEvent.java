/*
 * Describes one notice inside a group: an event code from the nested Type constants, the member
 * who triggered it, a text body and the ids of the affected members. Those ids are stored as
 * strings, and two helpers convert the list to and from Long values.
 */
package com.solrerel.voice.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间内的消息通知
 */
public class GroupEvent {


    private int type;
    private long inviterId;
    private String msgText;
    private List<String> beInviterId;


    /**
     * Annotation used as a holder for int codes. Its fields are implicitly public static final,
     * and with SOURCE retention the compiler discards any use of it as an annotation. Codes run
     * from 1 to 13 and then jump to 40 through 42.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

        /**
         * 邀请加群
         */
        int INVITE_JOIN = 1;

        int SHIFT_OUT = 2;
        /**
         * 群管理权转让
         */
        int GROUP_MANAGER_TRANSFER = 3;

        /**
         * 群主或群管理员修改禁言状态
         */
        int SET_FORBID_SPEAK = 4;

        /**
         * 主动退出群聊
         */
        int QUIT_GROUP = 5;

        /**
         * 修改群名称
         */
        int MODIFY_GROUP_NAME = 6;
        /**
         * 群主或群管理员解除禁言
         */
        int RELIEVE_FORBID_SPEAK = 7;

        /**
         * 扫码邀请加群
         */
        int SCAN_QR_COED_JOIN = 8;
        /**
         * 口令加群
         */
        int GROUP_PASSWORD_JOIN = 9;
        /**
         * 管理员解散群
         */
        int DISBAND_GROUP = 10;

        /**
         * 拒绝入群申请
         */
        int REJECT_JOIN_GROUP = 11;


        /**
         * 设置群管理员
         */
        int SET_GROUP_ADMINS = 12;

        /**
         * 蓝牙设备断开连接
         */
        int BLE_DEVICE_DISCONNECT = 13;

        /**
         * 考勤事件
         */
        int ATTENDANCE_NOTICE = 40;

        /**
         * 审核设置：展示
         */
        int MESSAGE_AUDIT_DISPLAY = 41;

        /**
         * 审核设置：开启关闭
         */
        int MESSAGE_AUDIT_STATE = 42;

    }

    public int getType() {
        return type;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public long getInviterId() {
        return inviterId;
    }

    public void setInviterId(long inviterId) {
        this.inviterId = inviterId;
    }

    public List<String> getBeInviterId() {
        return beInviterId;
    }

    /**
     * Stores the given list as is, null included; getBeInviterIdToLong copes with a null list.
     */
    public void setBeInviterId(List<String> beInviterId) {
        this.beInviterId = beInviterId;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }


    /**
     * Conversion stops at the first entry that is not a valid long and returns what was converted
     * so far, so ["12", "x", "34"] yields [12]. A null list gives an empty result, and a null
     * entry also stops the loop because Long.valueOf throws NumberFormatException for it.
     */
    public List<Long> getBeInviterIdToLong() {
        List<Long> ids = new ArrayList<>();
        if (beInviterId != null) {
            for (String userId : beInviterId) {
                try {
                    ids.add(Long.valueOf(userId));
                } catch (NumberFormatException e) {
                    return ids;
                }
            }
        }
        return ids;
    }

    /**
     * Always replaces the field with a fresh list, empty when the argument is null; a null element
     * becomes the string "null", where getBeInviterIdToLong later stops.
     */
    public void setBeInviterIdForLong(List<Long> beInviterId){
        List<String> ids = new ArrayList<>();
        if (beInviterId!=null){
            for (Long userId : beInviterId) {
                ids.add(String.valueOf(userId));
            }
        }
        this.beInviterId = ids;
    }

}
