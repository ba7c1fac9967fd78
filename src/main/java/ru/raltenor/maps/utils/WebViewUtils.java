/*
 * Loads plain text into a WebView as preformatted HTML with zoom enabled. Newlines are first
 * turned into <br/>, then extra breaks are inserted so lines stay near 90 characters.
 */
package ru.raltenor.maps.utils;

import android.text.TextUtils;
import android.webkit.WebView;

public final class WebViewUtils {

     private static final int SYMBOLS_PER_LINE = 90;

    /** &lt;br /&gt; **/
    private static final String HTML_BR = "<br/>";

    /**
     * Отображаем текст целиком, разбивая его на строки
     */
    public static void breakAndDisplayText(WebView webView, String text) {
        if (webView != null && !TextUtils.isEmpty(text)) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            // The <br/> tags join the words around them into one token, and that token counts
            // toward line length.
            text = text.replaceAll("\\n", HTML_BR);
            text = breakLines(text.trim());
            // The viewport width is the view's measured width, which is 0 before the view has been
            // measured.
            webView.loadDataWithBaseURL(null, "<meta name=\"viewport\" content=\"width=" + webView.getMeasuredWidth()
                    + "\" />" +
                    "<pre>" + text + "</pre>", "text/html", null, null);
        }
    }

   
    private static String breakLines(String s){
        if (TextUtils.isEmpty(s)){
            return null;
        }
        StringBuilder sb  = new StringBuilder();

        String[] ss = s.split(" ");
        int i = 0;
        while (i <= ss.length - 1){
            int currLineSize = 0;
            // Tokens are added until the count reaches 90, each counted with its trailing space,
            // so a line can run past that limit; nine 9-letter words make exactly 90. Empty tokens
            // from doubled spaces are skipped.
            while (currLineSize < SYMBOLS_PER_LINE) {
                if (!TextUtils.isEmpty(ss[i])){
                    sb.append(ss[i]);
                    sb.append(" ");
                    currLineSize+= ss[i].length() + 1;
                }
                i++;
                if (i >= ss.length){
                    break;
                }
            }
            // No break is added when one token or none remains, so a lone last word stays on the
            // previous line.
            if (i < ss.length - 1 ){
                sb.append(HTML_BR);
            }
        }
        return sb.toString();
    }
}
