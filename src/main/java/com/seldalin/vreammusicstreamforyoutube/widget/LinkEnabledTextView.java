package com.seldalin.vreammusicstreamforyoutube.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * TextView whose web addresses become clickable spans that report the address to a listener.
 * Callers set a LinkMovementMethod themselves so the spans receive clicks.
 */
public class LinkEnabledTextView extends TextView {
    public interface TextLinkClickListener {
        void onTextLinkClick(View textView, String clickedString);
    }

    TextLinkClickListener listener;

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the text with every address in it, with or without a scheme (e.g. "www.example.com"),
     * turned into a span that passes the matched text to the listener.
     */
    public void setLinkedText(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            // Each span keeps its own matched text, so a tap reports the address it covers.
            final String link = matcher.group();
            // With exclusive bounds, text inserted at a link's edges does not become part of the
            // link.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at tap time, so it must be set before a link is tapped.
                    listener.onTextLinkClick(widget, link);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }
}
