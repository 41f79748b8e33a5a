package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host's API: a record of an entity type, kept in memory.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /**
     * The "id" value, 0 for a bill not yet saved.
     */
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        if (type.getProperty(name) == null) {
            throw new IllegalArgumentException(type.getName() + " has no field " + name);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }
}
