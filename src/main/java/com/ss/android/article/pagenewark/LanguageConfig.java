/*
 * Fixed locale code lists: two supported locales and an empty list.
 */
package com.ss.android.article.pagenewark;

public final class LanguageConfig {
    public static final String[] supportedLocales =  { "pt_br", "ru_ru" };

    public static final String[] noLocales =  { };
}
