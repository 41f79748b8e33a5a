package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's API: a text in several languages, read in the host's language zh_CN.
 */
public class LocaleString {
    private final Map<String, String> values = new HashMap<>();

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString localeString = new LocaleString();
        localeString.values.putAll(map);
        return localeString;
    }

    /**
     * The zh_CN text, or any other when there is none.
     */
    public String getLocaleValue() {
        return values.getOrDefault("zh_CN", values.values().stream().findFirst().orElse(null));
    }
}
