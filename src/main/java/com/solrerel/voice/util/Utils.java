/*
 * Holds unrelated static helpers: time formatting and "time ago" text, asset copying, log
 * appending, service lookup, soft keyboard control, NumberPicker styling by reflection, and MD5
 * hex hashing. Two pieces of static state are shared by every caller: one SimpleDateFormat reused
 * by formatUTC under the class lock, and the last accepted click time used by isNotFastClick.
 * md5Encrypt is what TtsManager uses to name its audio files.
 */
package com.solrerel.voice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.solrerel.voice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * One formatter is reused across calls, with its pattern reapplied each time, so formatUTC is
     * synchronized to keep calls from interleaving.
     */
    private static SimpleDateFormat sdf = null;

    public synchronized static String formatUTC(long time, String strPattern){
        String ret = "NULL";
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }

        // If construction throws, sdf stays null and "NULL" is returned; the next call tries to
        // create it again.
        if (sdf == null){
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        if (sdf == null){
            return ret;
        }

        // time is read as epoch milliseconds and formatted in the default time zone, with
        // Locale.CHINA used for localized names.
        ret = sdf.format(time);

        return ret;
    }

    public static String getBeforStr(long from,  Context context) {
        long now = System.currentTimeMillis();
        // be is the elapsed time in whole minutes, found by truncating division.
        long be = (now - from) / 1000 / 60;
        String ret = context.getString(R.string.str_time_now);
        // When be is zero or negative (under a minute, or a from value in the future), the "now"
        // string is kept.
        if(be < 60 && be > 0) {
            ret =be + context.getString(R.string.str_time_mins_ago);
            if(be == 1) {
                ret =be + context.getString(R.string.str_time_min_ago);
            }
        } else if(be >= 60 && be < 60 * 24) {
            // For example, 90 minutes gives 1 hour and 3000 minutes gives 2 hours... no, 3000
            // falls in the day bucket below; 1439 minutes gives 23 hours.
            be = be / 60;
            ret = (int)be + context.getString(R.string.str_time_hour_ago);
        } else if(be >= 60 * 24 && be < 60 * 24*7) {
            // For example, 3000 minutes divided by 1440 gives 2 days.
            be = be / (60 * 24);
            ret = (int)be + context.getString(R.string.str_time_day_ago);
        } else if(be >= 60 * 24*7 && be < 60 * 24*30) {
            // Ages from 7 to 29 days give between 1 and 4 weeks.
            be = be / (60 * 24 * 7);
            ret = (int)be + context.getString(R.string.str_time_week_ago);
        } else if(be >= 60 * 24*30){
            // Months are counted as 30-day blocks, so 100 days gives 3.
            be = be / (60 * 24 * 30);
            ret = (int)be + context.getString(R.string.str_time_month_ago);
        }

        return ret;
    }


    public static void createFile(Context context) {
        File filesDir = context.getFilesDir();   //  /data/data/包名/files/ 目录
        File file = new File(filesDir,"EvdenexAlarm");
        if (!file.exists()){
            // mkdir creates a single level, and its result is ignored.
            file.mkdir();
        }
    }

    /**
     * 将assets中的文件写到手机内部存储模块
     * @param fileName  /data/data/包名/files/ 文件夹下的目录
     */
    public static boolean copyFileFromAssets(Context context, String assetsName, String fileName) {
        File file = new File(fileName);
        try {
            // 如果父目录不存在，创建父目录
            File parent = file.getParentFile();
            // A fileName with no parent directory makes parent null; the NullPointerException is
            // caught and the method returns false.
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // 如果文件不存在，创建文件
            file.createNewFile();

            try (InputStream open = context.getAssets().open(assetsName);
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] bytes = new byte[5 * 1024];
                int temp;
                while ((temp = open.read(bytes)) != -1) {
                    fos.write(bytes, 0, temp);
                }

                open.close();
                fos.flush();
                fos.close();
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shared by every caller, so clicks on different views throttle one another.
     */
    private static long lastClickTime;

    /**
     * Returns true only when more than 800 ms have passed since the last accepted click. For
     * example, calls at 1000, 1500 and 1900 ms return true, false and true, because the gap is
     * measured from the last true result.
     */
    public static boolean isNotFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 800) {
            lastClickTime = time;
            return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context ctx, Class<?> cls) {
        if (ctx == null || cls == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.isEmpty()) {
            return false;
        }
        for (int i = 0; i < services.size(); i++) {
            // Matches on the fully qualified class name against the service list the system
            // returns.
            if (services.get(i).service.getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void writeLogToFile(String fileName, String msg) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        FileWriter writer = null;
        try {
            // Logs go under a fixed folder on external storage, and the folder is created on first
            // use.
            String dirPath = Environment.getExternalStorageDirectory().getPath() + "/solrerel/log";
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String filePath = dirPath + "/" + fileName + ".txt";
            // Append mode adds one line per call and keeps earlier content.
            writer = new FileWriter(filePath, true);
            writer.write(msg + "\n");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean localeIsChinese() {
        String language = Locale.getDefault().getLanguage();
        // Matches any default language code that contains "zh".
        return language.contains("zh");
    }

    /**
     * 弹出输入法
     * @return  true 为打开
     */
    public static boolean showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The view must be focusable and hold focus before showSoftInput is called.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.showSoftInput(editText, 0);
        }

        return false;
    }

    public static boolean hideInputMethod(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        return false;
    }

    /**
     * 利用反射来改变默认分隔线的颜色
     * @param picker 作用的NumberPicker对象
     */
    public static void setNumberPickerDividerColor(NumberPicker picker) {
        try {
            Context context = picker.getContext();
            // Both fields are private and are found by name. If one is missing, the exception is
            // only printed, and any change already made stays in place.
            Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            ColorDrawable colorDrawable = new ColorDrawable(context.getResources().getColor(R.color.colorPrimary));
            selectionDivider.set(picker, colorDrawable);  //设置分隔线的颜色值

            // Despite the variable name, the field read here is mInputText, the picker's text
            // field.
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mInputText");
            selectorWheelPaintField.setAccessible(true);
            EditText text = (EditText) selectorWheelPaintField.get(picker);
            // setTextSize(float) uses sp units.
            text.setTextSize(22);
            text.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5加密
     *
     * @param str str 传递的字符串
     * @return 返回MD5后字符串
     */
    public static String md5Encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexStr = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign-extended negatives, and one-digit values get a
                // leading zero, so the result is always 32 hex characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                hexStr.append(hex);
            }
            return hexStr.toString().replace("-", "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The fallback is a decimal hashCode, which has a different length and format from the
            // hex digest.
            return String.valueOf(str.hashCode());
        }
    }
}
