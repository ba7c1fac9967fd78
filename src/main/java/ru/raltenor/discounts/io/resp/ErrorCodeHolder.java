/*
 * Error code and description shared by response classes. Helpers build holders from these values
 * and report whether a description contains text outside a Latin-and-punctuation pattern.
 */
package ru.raltenor.discounts.io.resp;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Pattern;

public class ErrorCodeHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    public String errorCode;
    public String errorDesc;

    // Matches text made only of Latin letters, digits, whitespace and punctuation
    private static Pattern REGEXP_LATIN_PATTERN = Pattern.compile("^[-a-zA-Z.?!)(,:\\s\\d_/=!\"#$%&'()*+,-./:;<=>?@^_`{|}~\\[\\]]*+");

    /**
     * True only for a non-null holder whose description is non-empty and has a character outside
     * the pattern, such as a Cyrillic letter. For example, "Timeout 30s" gives false.
     */
    public static boolean hasErrorDesc(final ErrorCodeHolder errorCodeHolder) {
        if (errorCodeHolder == null)
            return false;
        if (TextUtils.isEmpty(errorCodeHolder.errorDesc))
            return false;
        return !isLatinText(errorCodeHolder.errorDesc);
    }

    /**
     * The possessive quantifier plus matches() require the whole text to fit the character class.
     * An empty string matches, and text must not be null.
     */
    public static boolean isLatinText(final String text) {
        return REGEXP_LATIN_PATTERN.matcher(text).matches();
    }

    /**
     * Copies only errorCode and errorDesc into a plain ErrorCodeHolder, so any subclass payload is
     * left behind.
     */
    public ErrorCodeHolder createErrorCodeHolder() {
        ErrorCodeHolder holder = new ErrorCodeHolder();
        holder.errorCode = this.errorCode;
        holder.errorDesc = this.errorDesc;
        return holder;
    }

    public static ErrorCodeHolder createErrorCodeHolder(String errorCode, String errorDesc) {
        ErrorCodeHolder holder = new ErrorCodeHolder();
        holder.errorCode = errorCode;
        holder.errorDesc = errorDesc;
        return holder;
    }

    /**
     * String.valueOf on a boxed Integer gives "404" for 404 and the text "null" for null.
     */
    public static ErrorCodeHolder createErrorCodeHolder(Integer errorCode, String errorDesc) {
        ErrorCodeHolder holder = new ErrorCodeHolder();
        holder.errorCode = String.valueOf(errorCode);
        holder.errorDesc = errorDesc;
        return holder;
    }

    public static ErrorCodeHolder createErrorCodeHolder(Integer errorCode) {
        ErrorCodeHolder holder = new ErrorCodeHolder();
        holder.errorCode = String.valueOf(errorCode);
        return holder;
    }
}
