/*
 * Clickable text span that draws with a set colour and underline choice and, on click, opens its
 * url in BrowserActivity.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import net.pellato.android.duxue.module.common.BrowserActivity;

/**
 * Link in a text that opens its url in BrowserActivity.
 */
public class OpenBrowserSpan extends ClickableSpan {

    private final Context context;
    private final String url;
    private final int textColor;
    private final boolean underline;

    public OpenBrowserSpan(Context context, String url, int textColor, boolean underline) {
        this.context = context;
        this.url = url;
        this.textColor = textColor;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // BrowserActivity receives the address under the extra key "url".
        intent.putExtra("url", url);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The fixed colour and underline setting replace the paint's default link style.
        ds.setColor(textColor);
        ds.setUnderlineText(underline);
    }
}
