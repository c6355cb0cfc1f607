/*
 * Builds the service's request URLs. encode form-encodes text as UTF-8, so spaces become + and
 * other reserved characters become %XX escapes. TranslateUrlBuilder.build adds the source, target
 * and current interface language tags before the encoded query.
 */
package app.common.base.lang.json2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.lang.Language;

/**
 * Requests of the translation service. Its base URL is one setting, the system property
 * "translate.url", read on each request; with none set every request fails.
 */
public final class TranslateUrl {
    public static final String BASE_URL_PROPERTY = "translate.url";

    public static String baseUrl() {
        // With the empty default, a built request is only a path such as /translate?sl=..., with
        // no host.
        return System.getProperty(BASE_URL_PROPERTY, "");
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this only rewraps the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The translate request; its answer is the JSON array that Simple and Explanation read.
     */
    public static final class TranslateUrlBuilder {
        public static String build(String text, Language from, Language to) {
            return baseUrl() + "/translate?sl=" + from.fullTag() + "&tl=" + to.fullTag()
                    + "&hl=" + Language.lookup.current().fullTag() + "&q=" + encode(text);
        }
    }
}
