/*
 * String predicates and constants used for input checks and request IDs. containsFraudText chains
 * the checks in order: a web link, a 16–19 digit number, an identity-number pattern, then
 * keywords. The keywords come from a per-user configured JSON list, or from the built-in list when
 * that is empty or unreadable.
 */
package com.solrerel.voice.util;

import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;

import java.util.List;
import java.util.regex.Pattern;

import unnamed.TimeFormatUtils;
import unnamed.StringUtil;
import unnamed.RandomUtil;
import unnamed.JsonUtils;

public abstract class StringChecks {

    public static final String[] LETTERS = new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    /**
     * Built-in keywords, used only when no usable configured list exists.
     */
    public static final String[] FRAUD_KEYWORDS = new String[] {
            "转账", "块钱", "转帐", "钱", "支付", "金额", "元", "帐户", "密码", "扫码", "加微信",
            "加QQ", "刷单", "快钱", "专业客服", "返钱", "返现", "中奖", "薇信", "微信", "绿泡泡", "好评",
            "贷款", "代练", "下载安装", "黄金贵金属交易平台",
            "交易平台", "余额", "下单", "买涨", "买跌", "收益", "赚钱", "内幕", "提现", "经济",
            "usdt", "VX", "QQ", "充值", "网银", "资金", "建仓", "持仓", "借款", "入金", "出金", "明细",
            "买入", "收入", "委买", "兑换", "资产", "盈亏", "手续费", "跨境", "货币", "汇币", "投资", "理财",
            "丰厚回报", "试水", "低额", "返利", "转入", "财务", "身份证", "银行卡"
    };

    /**
     * Concatenates a date stamp, the current millis, 12 random characters and a fixed tag between
     * '@' signs, so IDs generated in the same millisecond differ only by the random part.
     */
    public static String createRequestId() {
        return ((((TimeFormatUtils.formatNow("yyyyMMdd") + System.currentTimeMillis()) + RandomUtil.randomString(12)) + '@') + "examplecorp") + '@';
    }

    public static boolean isBlank(String str) {
        return isEmptyText(str, false);
    }

    /**
     * When the flag is true, whitespace counts as content. When it is false, the text is trimmed
     * first. Examples: ("  ", false) → true and ("  ", true) → false. Null is always empty.
     */
    public static boolean isEmptyText(String str, boolean z) {
        if (str == null) {
            return true;
        }

        int length = str.length();
        if (!z) {
            length = str.trim().length();
        }
        return length == 0;
    }

    /**
     * Only the length is checked: any 11-character string passes and null fails.
     */
    public static boolean isMobileNumber(String str) {
        if (str == null) {
            return false;
        }

        return str.length() == 11;
    }

    /**
     * The pattern must match the whole string. The text comes first and the regex second.
     */
    public static boolean matchesPattern(String str, String str2) {
        if (str == null) {
            return false;
        }

        return Pattern.matches(str2, str);
    }

    /**
     * Empty or null text is never flagged.
     */
    public static boolean containsFraudText(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(str);
        // Linkify reports true when it finds at least one web URL anywhere in the text.
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
            return true;
        }

        // 银行卡号
        if (matchesPattern(str, "^\\d{16,19}$")) {
            return true;
        }

        // 身份证号
        if (matchesPattern(str, "^(^\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
            return true;
        }

        // Both regexes above must match the entire text, so a number inside a sentence only
        // reaches the keyword stage.
        try {
            List<String> allFraudWords = JsonUtils.parseList(AppPrefs.getCurrentUserPrefs().getStringOr("KEY_FRAUD_WORDS", ""), String.class);
            // A non-empty configured list fully replaces the built-in one, and a miss here returns
            // false without consulting it.
            if (!allFraudWords.isEmpty()) {
                for (String s : allFraudWords) {
                    // The lowercase comparison lets Latin keywords such as "VX" match "vx".
                    if (str.contains(s) || str.toLowerCase().contains(StringUtil.toLower(s))) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception unused) {
            // 配置的关键词不可用时使用内置关键词
        }
        // Reached when the configured list is empty or fails to parse.
        for (String s : FRAUD_KEYWORDS) {
            if (str.contains(s) || str.toLowerCase().contains(StringUtil.toLower(s))) {
                return true;
            }
        }
        return false;
    }
}
