package com.obvovan.mfc.brprint;

import java.text.Normalizer;
import java.util.Locale;

public class TemplateFormatter {
    /**
     * @see String#format(String, Object...)
     */
    public static String format(String format, Object... args) {
        // For the languages in isComplexScriptLocale, numbers use US rules, so format("%d", 12)
        // yields "12". All other languages use the default locale.
        Locale locale;
        // The default locale is read on every call, so a locale change takes effect at once.
        if (isComplexScriptLocale()) {
            locale = Locale.US;
        } else {
            locale = Locale.getDefault();
        }
        return String.format(locale, format, args);
    }

    /**
     * Whether the default locale's language treats dotted and dotless "i" as different characters.
     * <li>BCP47 tag: tr
     * <li>POSIX ID: tr_TR
     * <li>ISO 639:1 2-letter language code: tr "Turkish"
     * <li>ISO 639-2 code: tur
     */
    static private boolean isTurkicLocale() {
        for (String lang : new String[]{
                "az",  // "Azerbaijani"
                "tr",  // "Turkish"
        }) {
            // Only the language is compared, so both "tr" and "tr_TR" match.
            if (Locale.getDefault().getLanguage().equals(new Locale(lang).getLanguage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the default locale's language is one for which {@link #format(String, Object...)} uses {@link Locale#US}.
     */
    static private boolean isComplexScriptLocale() {
        for (String lang : new String[]{
                "ar",   // "Arabic"
                "ars",  // "Najdi Arabic"
                "as",   // "Assamese"
                "bn",   // "Bengali"
                "ccp",  // "Chakma"
                "ckb",  // "Central Kurdish"
                "dz",   // "Dzongkha"
                "fa",   // "Persian"
                "hi",   // "Hindi"
                "ks",   // "Kashmiri"
                "lrc",  // "Northern Luri"
                "mni",  // "Manipuri"
                "mr",   // "Marathi"
                "my",   // "Burmese"
                "mzn",  // "Mazanderani"
                "ne",   // "Nepali"
                "ps",   // "Pashto"
                "sa",   // "Sanskrit"
                "sat",  // "Santali"
                "sd",   // "Sindhi"
                "ta",   // "Tamil"
        }) {
            if (Locale.getDefault().getLanguage().equals(new Locale(lang).getLanguage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts all of the characters in this String to lower case, using
     * {@link Locale#US} rules in a Turkic default locale. Otherwise, like {@link String#toLowerCase()}.
     *
     * @return like {@link String#toLowerCase()}
     * @see String#toLowerCase()
     */
    public static String toLowerLocale(final String s) {
        // Under Turkish rules "TITLE" lowercases with a dotless ı, while US rules give "title".
        return isTurkicLocale() ? s.toLowerCase(Locale.US) : s.toLowerCase();
    }

    /**
     * Converts all of the characters in this String to UPPER case, using
     * {@link Locale#US} rules in a Turkic default locale. Otherwise, like {@link String#toUpperCase()}.
     *
     * @return like {@link String#toUpperCase()}
     * @see String#toUpperCase()
     */
    public static String toUpperLocale(final String s) {
        // Likewise "i" uppercases to a dotted İ under Turkish rules but to "I" under US rules.
        return isTurkicLocale() ? s.toUpperCase(Locale.US) : s.toUpperCase();
    }

    /**
     * Unicode compatibility normalization (NFKC): full-width Latin letters become ASCII and
     * half-width katakana become full-width, so one form of each character is compared.
     */
    public static String normalize(final String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFKC);
    }
}
