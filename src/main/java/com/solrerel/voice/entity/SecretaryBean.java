/*
 * Settings for broadcasts marked as assistant speech: whether to send text and/or voice, the
 * preset text, and the chosen preset voice held in the nested PreSendVoiceBean. All state is plain
 * fields behind getters and setters, with no checks tying the flags to the presets.
 */
package com.solrerel.voice.entity;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class SecretaryBean {
    /**
     * stable
     */
    public static final int $stable = 8;
    /**
     * 是否为小助手的发言
     */
    private boolean secretary;
    /**
     * 是否发送广播文字内容
     */
    private boolean sendText;
    /**
     * 是否发送语音广播
     */
    private boolean sendVoice;
    /**
     * 预置的广播文字内容
     */
    private String preSendText;
    /**
     * 预置的语音广播
     */
    private SecretaryBean.PreSendVoiceBean preSendVoice;
    
    /**
     * New instances start with voice on, text off and secretary false; preSendText and
     * preSendVoice stay null until set.
     */
    public SecretaryBean() {
        sendVoice = true;
    }

    public final boolean getSecretary() {
        return this.secretary;
    }

    public final boolean getSendText() {
        return this.sendText;
    }

    public final boolean getSendVoice() {
        return this.sendVoice;
    }

    public final String getPreSendText() {
        return this.preSendText;
    }

    /**
     * Null until setPreSendVoice is called, even when sendVoice is true.
     */
    public final SecretaryBean.PreSendVoiceBean getPreSendVoice() {
        return this.preSendVoice;
    }

    public final void setSecretary(boolean secretary) {
        this.secretary = secretary;
    }

    public final void setSendText(boolean sendText) {
        this.sendText = sendText;
    }

    public final void setSendVoice(boolean sendVoice) {
        this.sendVoice = sendVoice;
    }

    public final void setPreSendText(String preSendText) {
        this.preSendText = preSendText;
    }

    public final void setPreSendVoice(SecretaryBean.PreSendVoiceBean preSendVoice) {
        this.preSendVoice = preSendVoice;
    }

    /**
     * One entry of a voice broadcast library: id, title, file path, and fixed and selected flags.
     */
    @StabilityInferred(parameters = 0)
    public static final class PreSendVoiceBean {
        /**
         * stable
         */
        public static final int $stable = 8;
        /**
         * 是否为固定的语音广播库
         */
        private boolean fixed;
        /**
         * 当前广播库 ID
         */
        private int id;
        /**
         * 语音广播标题
         */
        private String name;
        /**
         * 语音广播文件地址
         */
        private String path;
        /**
         * 是否被选择
         */
        private boolean selected;

        /**
         * fixed starts true, so entries count as fixed unless setFixed(false) is called; id is 0,
         * and name and path are null.
         */
        public PreSendVoiceBean() {
            this.fixed = true;
        }
        
        public final boolean getFixed() {
            return this.fixed;
        }

        public final int getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final String getPath() {
            return this.path;
        }

        public final boolean getSelected() {
            return this.selected;
        }

        public final void setFixed(boolean fixed) {
            this.fixed = fixed;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setPath(String path) {
            this.path = path;
        }

        /**
         * Changes only this entry's flag; nothing here clears selected on other entries.
         */
        public final void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
