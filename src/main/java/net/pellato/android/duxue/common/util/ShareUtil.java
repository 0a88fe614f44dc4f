package net.pellato.android.duxue.common.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Shares a title, a text and a link through Android's share chooser.
 */
public class ShareUtil {

    /** Umeng service; screens pass their activity results on to its SSO handler. */
    public static final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * @param imageUrl picture of the shared item (not sent: the plain text share carries the link)
     * @param mediaUrl video or audio of the shared item, added after the link when given
     */
    public static void showShareDialog(Activity activity, String title, String content, String imageUrl,
                                       String targetUrl, String mediaUrl) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            text.append(content);
        }
        for (String url : new String[]{targetUrl, mediaUrl}) {
            if (!TextUtils.isEmpty(url)) {
                text.append(text.length() > 0 ? "\n" : "").append(url);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
