package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the host's API: the data layer, here only its id generator. Ids are unique across all types.
 */
public class ORM {
    private static final AtomicLong LAST_ID = new AtomicLong(100000);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DynamicObjectType type) {
        return LAST_ID.incrementAndGet();
    }
}
