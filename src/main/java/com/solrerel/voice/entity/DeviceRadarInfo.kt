package com.solrerel.voice.entity

import unnamed.JsonUtils

class DeviceRadarInfo {
    /**
     * 雷达防撬报警用户列表
     * */
    var alarmDefenseUserIds: ArrayList<Long>? = null

    var deviceExt:DeviceExt? = null

    class DeviceExt{
        //1:动态模式，2：静态，定时,3静态常亮
        var type = 1
        //模式 0关闭 1对人 2对物 3开启
        var mode = 0
        //报警延时：0关闭延时 1延时一分钟  2.5分钟 3.10分钟
        var delayTime = 0
        //开启播放声音类型 0关闭 1普通提示音 2开门声 3关门声 4红外被赌塞
        var offOnSound = 0
         //0 关闭 1开启 对雷达计算相公的人 感应到人亮，人不活动范围灭
         var autoStart = 0
         //0 关闭 1开启 对雷达计算相公的人 感应到人灭
         var autoEnd = 0
        /**雷达静物状态
         * 自动计算周几亮 默认值
         * [1,2,3,4,5,6,7]
         * [1,3,5,7]
         * */
        var autoWeekGroup = ""

        /**防撬报警人使用的名字*/
        var alarmDefenseRemark = ""

        var md = 0

        fun getWeekGroup(): ArrayList<Int>{
            return try {
                JsonUtils.parseArray(autoWeekGroup, Int::class.java) as ArrayList<Int>
            }catch (e: Exception){
                arrayListOf()
            }
        }
    }

}
