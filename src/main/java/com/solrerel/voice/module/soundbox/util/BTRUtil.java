package com.solrerel.voice.module.soundbox.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrerel.voice.module.soundbox.data.TFMusicState;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTRUtil {

    /**
     * The command code is the byte at characters 6-7.
     */
    public static String getCmd(String sourceCmd) {
        return sourceCmd.substring(6, 8);
    }

    /**
     * True only when the byte at characters 10-11 is "55".
     */
    public static boolean cCheckSign(String sourceCmd) {
        String info = sourceCmd.substring(10, 12);
        if ("55".equals(info)) {
           return true;
        } else {
            return false;
        }

    }

    public static String cGetProductInfo(String str) {
        // Skips the first 12 characters and the last 6, then decodes the hex between them as
        // bytes, so the input must be at least 18 characters long.
        String mResultStr = str.substring(12, str.length() - 6);
        return Hex2String(mResultStr);
    }

    /**
     * Swaps the two bytes in each 4-character group, so "4100" becomes "0041"; characters left
     * over after the last full group are dropped.
     */
    public static String cAlign(String str) {
        StringBuilder sb = new StringBuilder();
        String tmpStr = "";
        for (int i = 0; i < str.length() / 4; i++) {
            tmpStr = str.substring(i * 4, i * 4 + 4);
            String str1 = tmpStr.substring(0, 2);
            String str2 = tmpStr.substring(2, 4);
            sb.append(str2).append(str1);
        }

        return sb.toString();
    }

    //得到连接信号 查询命令
    public static int cGetSignal(String sourceCmd) {
        // The signal is one unsigned byte at characters 14-15, so "1F" gives 31.
        String info = sourceCmd.substring(14, 16);
        return Integer.parseInt(info, 16);
    }

    //得到电池电量
    public static int cGetVolgate37(String sourceCmd) {
        String lowStr = sourceCmd.substring(12, 14);
        String hightStr = sourceCmd.substring(14, 16);
        // Low byte at 12-13, high byte at 14-15; "1A02" gives 26 + 2*256 = 538.
        return Integer.parseInt(lowStr, 16) + Integer.parseInt(hightStr, 16) * 256;
    }

    //从4d指令中得到电池电量
    public static int cGetVolgate4d(String sourceCmd) {
        String lowStr = sourceCmd.substring(14, 16);
        String hightStr = sourceCmd.substring(16, 18);
        // Same layout as cGetVolgate37, shifted two characters to 14-17.
        return Integer.parseInt(lowStr, 16) + Integer.parseInt(hightStr, 16) * 256;
    }

    //第几首歌
    public static int cGetMusicNo(byte[] info) {
        if (info == null) {
            return -1;
        }
        // info[1] is the high byte and info[0] the low byte, and %X prints a negative byte
        // unsigned; {0x05, 0x01} gives "0105", which is 261. The array needs at least two
        // elements.
        String x = String.format("%02X%02X", info[1], info[0]);
        return Integer.parseInt(x, 16);
    }

    //第几秒
    public static int cGetMusicTime(byte[] info) {
        StringBuilder sb = new StringBuilder();
        // Walks from the last byte to the first, so the array is read as little-endian: {0x10,
        // 0x02} gives "0210", which is 528. An empty array leaves an empty string, and parseInt
        // rejects that with NumberFormatException.
        for (int i = info.length - 1; i >= 0; i--) {
            int x = info[i] & 0xff;
            String xs = String.format("%02X", x);
            sb.append(xs);
        }
        return Integer.parseInt(sb.toString(), 16);
    }

    //测试方法获取歌名
    public static String unicodeToString(String str) {

        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            // replace swaps every copy of that escape at once, while the matcher keeps scanning
            // the unchanged input.
            str = str.replace(matcher.group(1), ch + "");
        }
        // Drops the last four characters of the decoded text; a result shorter than four
        // characters throws StringIndexOutOfBoundsException.
        return str.substring(0, str.length() - 4);
    }



    //获取歌名
    public static String cGetMusicName(byte[] info) {
        if (info == null) {
            return "";
        }
        // Skips the first two bytes; the rest is read as two-byte characters with the low byte
        // first.
        byte[] sn = Arrays.copyOfRange(info, 2, info.length);
        StringBuilder sb = new StringBuilder();
        for (byte x : sn) {
            int i = x & 0xff;
            String is = String.format("%02X", i);
            sb.append(is);
        }
        sb = new StringBuilder(cAlign(sb.toString()));


        StringBuilder builder = new StringBuilder();
        String str = "";
        for (int i = 0; i < sb.length() / 4; i++) {
            str = sb.substring(i * 4, i * 4 + 4);
            builder.append("\\u");
            builder.append(str);
        }
        return builder.toString();

    }

    //String到字节流
    public static byte[] string2Byte(String name) {
        if (TextUtils.isEmpty(name)) {
            return new byte[0];
        }
        // Each char becomes two bytes, low byte first, so 'A' (0x0041) gives 0x41, 0x00;
        // characters beyond the basic plane are stored as their two surrogate chars.
        byte[] b = new byte[name.length() * 2];
        char[] ch = name.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            b[i * 2] = (byte) ch[i];
            b[i * 2 + 1] = (byte) (ch[i] >> 8);
        }
        return b;
    }

    //字节流到String
    public static String byte2Unicode(byte[] b) {
        if (b == null) {
            return "";
        }
        // A trailing odd byte is ignored.
        int count = b.length / 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            byte low = b[i * 2];
            byte hight = b[i * 2 + 1];
            sb.append("\\u");
            sb.append(String.format("%02X%02X", hight, low));
        }
        return sb.toString();
    }

    public static String Hex2String(String hex) {
        hex = hex.toUpperCase();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // Each pair of hex digits becomes one byte; an odd-length input makes charAt(i + 1)
            // throw.
            int b = "0123456789ABCDEF".indexOf(hex.charAt(i)) << 4 | "0123456789ABCDEF".indexOf(hex.charAt(i + 1));
            baos.write(b);
        }
        // Bytes are decoded with the platform default charset.
        return new String(baos.toByteArray());
    }


    public static void cGetMode(Context context,
            String sourceCmd) {
        //根据不同状态设置播放模式
        if (AppConstance.sPlayState == 3) {
            // The mode is the single digit at character 13, the low nibble of the byte at 12-13;
            // when the play state is neither 3 nor 1, the response is ignored.
            TFMusicState.getInstance(context).setTFPlayMode(
                    Integer.parseInt(sourceCmd.substring(13, 14)));
        } else if (AppConstance.sPlayState == 1) {
            TFMusicState.getInstance(context).setUSBPlayMode(
                    Integer.parseInt(sourceCmd.substring(13, 14)));
        }
    }

    public static void cGetPlayState(Context context,
            String sourceCmd) {
        String info = sourceCmd.substring(13, 14);
        Log.e("aa", info + "");
        // "1" means playing; any other digit marks the state as paused.
        if (info.equals("1")) {
            TFMusicState.getInstance(context).setIsPauseState(false);
        } else {
            TFMusicState.getInstance(context).setIsPauseState(true);
        }
    }


}
