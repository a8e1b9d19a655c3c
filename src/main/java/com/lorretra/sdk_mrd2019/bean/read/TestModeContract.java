/*
 * Groups three enums that map integer codes to named constants: measurement mode, temperature test
 * mode and test error. Each enum has a static valueOf(int) that scans values() in declaration
 * order and returns the first constant whose code matches. This method overloads the
 * compiler-generated valueOf(String) rather than replacing it. Unknown codes are handled
 * differently in each enum: ManualMeasurement, null and NoError respectively.
 */
package com.lorretra.sdk_mrd2019.bean.read;

/**
 * <p>文件描述：测试类型</p>
 */
public class TestModeContract {

    public enum MrdMeasureMode {
        /**
         * 手动测试，测试开始时间由手动测试点击而来，测量持续时间由模式判断而来
         */
        ManualMeasurement(0),

        /**
         * 定时运动测试，测量持续时间由手环检测自身体动而定
         */
        TimedMeasurement(1),

        /**
         * 运动测试，测试开始时间由手环蓝牙命令判断而来运动模式，测量持续时间由手环检测自身体动而定
         */
        SportMeasurement(2);

        public final int mode;
        MrdMeasureMode(int mode) {
            this.mode = mode;
        }

        public static MrdMeasureMode valueOf(int mode) {
            for (MrdMeasureMode measureMode : values()) {
                if (measureMode.mode == mode) {
                    return measureMode;
                }
            }
            // An unknown code such as 7 returns the same constant as 0, so callers cannot tell an
            // unrecognized mode from manual.
            return ManualMeasurement;
        }
    }


    public enum TempTestMode {

        /**
         * 体表温度测试
         */
        ObjectMode(1),

        /**
         * 额头温度测试
         */
        HeaderMode(2),

        /**
         * 额头体表都测试
         */
        BodyMode(3);

        public final int mode;
        TempTestMode(int mode) {
            this.mode = mode;
        }

        public static TempTestMode valueOf(int mode) {
            for (TempTestMode tempTestMode : values()) {
                if (tempTestMode.mode == mode) {
                    return tempTestMode;
                }
            }
            // Codes start at 1, so valueOf(0) or any other unknown code returns null, and callers
            // must null-check before use.
            return null;
        }
    }

    public enum MrdTestErrorEnum {
        /**
         * 没有异常
         */
        NoError(0),
        /**
         * 设备佩戴异常
         */
        DeviceOffset(1),
        /**
         * 心率算法异常
         */
        HrInvalid(2);

        /**
         * Private with no getter, so outside code can map a code to a constant but cannot read the
         * code back.
         */
        private final int errorCode;

        MrdTestErrorEnum(int errorCode) {
            this.errorCode = errorCode;
        }

        public static MrdTestErrorEnum valueOf(int errorCode) {
            for (MrdTestErrorEnum errorEnum : values()) {
                if (errorEnum.errorCode == errorCode) {
                    return errorEnum;
                }
            }
            // An unrecognized code such as 5 maps to NoError, the same result as 0.
            return NoError;
        }
    }
}
