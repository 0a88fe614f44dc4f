/*
 * Collects styled pieces into one growing SpannableStringBuilder and then shows it. Each append
 * marks its range with a size span and a color span, and clickable pieces add a ClickableSpan over
 * the same range. parse sets the text and the link movement method that makes those spans react to
 * taps. Nothing is cleared, so a parse after further appends shows every piece so far.
 */
package net.pellato.android.duxue.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds a text from pieces of given size (px) and color, some of them clickable, and puts it
 * into a TextView.
 */
public class TextViewParser {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public void appendText(String text, int textSize, int color) {
        int start = builder.length();
        builder.append(text);
        // Exclusive spans do not stretch over text appended after them, so each piece keeps only
        // its own style.
        builder.setSpan(new AbsoluteSizeSpan(textSize), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void appendClickableText(String text, int textSize, final int color, final View.OnClickListener listener) {
        // The start is taken before appendText, so the clickable span covers exactly the range
        // that appendText just styled.
        int start = builder.length();
        appendText(text, textSize, color);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Repaints with the piece's own color and no underline, replacing ClickableSpan's
                // default link color and underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void parse(TextView textView) {
        textView.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
