package com.example.threelibrary.util;

public final class HtmlUtil {
    /** Drops script and style blocks and every tag, then trims. */
    public static String delHTMLTag(String html) {
        if (html == null) return "";
        return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
                .replaceAll("(?is)<style[^>]*?>.*?</style>", "")
                .replaceAll("(?s)<[^>]+>", "").trim();
    }
}
