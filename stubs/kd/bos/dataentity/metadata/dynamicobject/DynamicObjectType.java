package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host's API: an entity type, its name and its fields. Every type has the key field "id".
 */
public class DynamicObjectType {
    private final String name;
    private final Set<String> properties = new HashSet<>();

    public DynamicObjectType(String name, String... properties) {
        this.name = name;
        this.properties.add("id");
        this.properties.addAll(Arrays.asList(properties));
    }

    public String getName() {
        return name;
    }

    /**
     * The field's name, or null when the type has no such field.
     */
    public String getProperty(String name) {
        return properties.contains(name) ? name : null;
    }
}
