package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host's API: the host's saved records, kept in memory by type name and key.
 */
public class BusinessDataServiceHelper {
    private static final Map<String, DynamicObject> RECORDS = new HashMap<>();

    /**
     * Keeps a record, as the host does when it is saved.
     */
    public static void save(DynamicObject record) {
        RECORDS.put(record.getDataEntityType().getName() + "|" + record.getPkValue(), record);
    }

    /**
     * The record of that type and key with all its fields, or null when there is none.
     */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return RECORDS.get(entityName + "|" + pk);
    }
}
