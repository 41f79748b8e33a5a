package kd.bos.dataentity.resource;

/**
 * Stand-in for the host's API: the host's resource texts. It holds no translations, so the text is returned.
 */
public class ResManager {
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
