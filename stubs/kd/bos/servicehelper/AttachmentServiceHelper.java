package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's API: the attachments of bills, kept in memory by form, key and attachment panel.
 */
public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new HashMap<>();

    /**
     * Adds attachments (relativeUrl, url, name, type) to a bill's panel.
     */
    public static void upload(String formId, Object pkValue, String panelKey, List<Map<String, Object>> attachments) {
        ATTACHMENTS.computeIfAbsent(key(formId, pkValue, panelKey), k -> new ArrayList<>()).addAll(attachments);
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkValue, String panelKey) {
        return new ArrayList<>(ATTACHMENTS.getOrDefault(key(formId, pkValue, panelKey), new ArrayList<>()));
    }

    private static String key(String formId, Object pkValue, String panelKey) {
        return formId + "|" + pkValue + "|" + panelKey;
    }
}
