/*
 * String helpers for text fields: phone and name checks, null-to-empty trimming, copying to the
 * clipboard, and converting between plain line breaks and HTML.
 */
package com.renvenia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class TextUtil {

    public static boolean isPhoneNumber(String number) {
        // The whole string must be 11 digits starting with 1, with no spaces or prefix.
        return number != null && number.matches("^1\\d{10}$");
    }

    /**
     * 真实姓名: 2 到 20 个汉字或字母
     */
    public static boolean isValidName(String name) {
        // Trimming first means leading and trailing spaces don't count toward the 2 to 20 chars.
        return name != null && name.trim().matches("^[\\u4e00-\\u9fa5A-Za-z·• ]{2,20}$");
    }

    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * 复制到剪贴板
     */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 正文换行转为 html 换行
     */
    public static String formatContent(String content) {
        // \r\n is replaced first so a Windows line break becomes one <br/>, with no stray \r left
        // behind.
        return content == null ? "" : content.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /**
     * 去掉 html 标签
     */
    public static String formatText(String text) {
        return text == null ? "" : text.replaceAll("<[^>]+>", "").trim();
    }
}
