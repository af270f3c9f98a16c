/*
 * Builds the sign-in legal notice into a TextView from a format string with the app name inserted.
 * The terms and privacy policy phrases, plus the contest rules phrase in the fantasy variant,
 * become colored, non-underlined links that open fixed pages in BrowserActivity. Each link is
 * placed by finding its phrase inside the formatted notice, so phrase and notice strings must
 * match in each locale. Any exception while building is logged and leaves the view as it was.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;

public class LegalTextHelper {

    public static void setLegalText(Context context, TextView legalTextView, boolean isFantasy) {
        // The non-fantasy variant passes 0 for contest rules, which applyLinkSpan treats as no
        // link.
        if (!isFantasy) {
            setLegalTextWithLinks(context, legalTextView,
                    R.string.signin_dialog_legal_text,
                    R.string.app_name,
                    R.string.signin_dialog_legal_text_terms,
                    R.string.signin_dialog_legal_text_pp, 0);
        } else {
            setLegalTextWithLinks(context, legalTextView,
                    R.string.signin_dialog_legal_text_fantasy,
                    R.string.app_name,
                    R.string.signin_dialog_legal_text_terms_fantasy,
                    R.string.signin_dialog_legal_text_pp_fantasy,
                    R.string.signin_dialog_legal_text_rules_fantasy);
        }
    }

    public static void setLegalTextWithLinks(final Context context,
            TextView legalTextView,
            int rootStringResId, int appNameStringResId,
            int termsStringResId, int privacyPolicyStringResId,
            int contestRuleStringResId) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The root string is a format whose argument is the app name, and every link phrase is
            // searched for in this formatted result.
            final String text = context.getResources().getString(rootStringResId,
                    context.getResources().getString(appNameStringResId));
            builder.append(text);

            // Links are attached in the order terms, privacy policy, contest rules, and each span
            // covers only the first occurrence of its phrase.
            applyLinkSpan(context, text, builder, termsStringResId, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open Terms Of Service link with internal webview
                    openBrowser(context, "", "http://www.newsreader-legal.example/useragreement/1193");
                }

                // Applied whenever the span is drawn. The link color comes from the separate
                // ForegroundColorSpan added in applyLinkSpan, not from here.
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Underline removal for any clickable link
                    ds.setUnderlineText(false);
                }
            });
            applyLinkSpan(context, text, builder, privacyPolicyStringResId, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open Privacy Policy link with internal webview
                    openBrowser(context, "", "http://www.newsreader-legal.example/privacy/1193");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Underline removal for any clickable link
                    ds.setUnderlineText(false);
                }
            });

            applyLinkSpan(context, text, builder, contestRuleStringResId, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Open Contest Rules link with internal webview
                    openBrowser(context, "", "http://www.newsreader-legal.example/contest_rules/1193");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Underline removal for any clickable link
                    ds.setUnderlineText(false);
                }
            });


            legalTextView.setText(builder);
            // Set clickable movement method for the entire line
            legalTextView.setMovementMethod(LinkMovementMethod.getInstance());
            legalTextView.setHighlightColor(0);    // Removes the default highlight background
        } catch (Exception e) {
            Logger.w("LegalTextUIUtils", "", e);
        }
    }

    /**
     * Example: for the notice By continuing you agree to Terms and Privacy Policy, the phrase
     * Terms gives start 27 and end 32, so both spans cover 27 to 32. When the phrase is absent,
     * indexOf returns -1 and nothing is added. A resource id of 0 skips the lookup entirely, and
     * matching is case-sensitive.
     */
    public static void applyLinkSpan(Context context, String text,
            SpannableStringBuilder spannableBuilder,
            int linkStringResId,
            ClickableSpan clickableSpan) {
        if (linkStringResId != 0) {
            String linkText = context.getResources().getString(linkStringResId);
            int start = text.indexOf(linkText);
            int end = start + linkText.length();
            // Add color to the link
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    context.getResources()
                            .getColor(com.ss.android.article.pagenewark.R.color.new_login_legal_text_keyword));
            if (start >= 0) {
                spannableBuilder.setSpan(clickableSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(foregroundColorSpan,
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Starts BrowserActivity with the url as intent data and the title as an extra; every call in
     * this class passes an empty title.
     */
    private static void openBrowser(Context context, String title, String url){
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", title);
        EventParams.markIntent(intent, context);
        context.startActivity(intent);
    }
}
