/*
 * Decodes HTML character references in a string: numeric ones first through a regex, then a fixed
 * set of named ones.
 */
package com.brivodex.shipin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

    private static final Pattern NUMERIC = Pattern.compile("&#(?:[xX]([0-9a-fA-F]+)|([0-9]+));");

    /**
     * Turns HTML entities (&quot; &amp; &lt; &gt; &#39; &nbsp; and numeric ones) back into
     * characters.
     */
    public static String translation(String html) {
        if (html == null) {
            return null;
        }
        Matcher m = NUMERIC.matcher(html);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Group 1 holds hex digits and group 2 decimal ones, so &#x41; and &#65; both give
            // code point 65.
            int code = m.group(1) != null ? Integer.parseInt(m.group(1), 16) : Integer.parseInt(m.group(2));
            // quoteReplacement stops a decoded '$' or '\' from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        // &amp; is replaced last so that "&amp;lt;" becomes "&lt;" rather than "<".
        return sb.toString().replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
    }
}
