/*
 * Stateless static string helpers for emptiness checks, Base64 keys, number display, file
 * extensions and image addresses.
 */
package net.pellato.android.duxue.common.util;

import android.text.TextUtils;
import android.util.Base64;

import net.pellato.android.duxue.config.AppConfig;

import java.nio.charset.Charset;
import java.text.DecimalFormat;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 服务器下发的 key 为 Base64 编码
     */
    public static String decodeKey(String key) {
        // Decodes the Base64 bytes as UTF-8 text; input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(key, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * 分数显示, 去掉多余的小数位, 如 95.0 显示为 95
     */
    public static String formatNumber(double number) {
        // Keeps at most two decimals, rounded half-even, e.g. 87.456 gives "87.46".
        return new DecimalFormat("0.##").format(number);
    }

    public static String getExtension(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        // Takes what follows the last dot: "a.tar.gz" gives "gz", and "name." gives "".
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    /**
     * 图片地址: 完整地址和本地路径不变, 相对路径接上服务器地址
     */
    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://") || url.startsWith("/")) {
            return url;
        }
        // For example, "img/a.png" becomes the base URL followed by "img/a.png"; the check above
        // returns null and empty input as given.
        return AppConfig.getInstance().getBaseUrl() + url;
    }
}
