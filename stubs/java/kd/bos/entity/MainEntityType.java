/*
 * Host stand-in (not the report platform's code): an entity's metadata, its properties.
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class MainEntityType {
    private final List<IDataEntityProperty> properties;

    MainEntityType(List<IDataEntityProperty> properties) {
        this.properties = properties;
    }

    public List<IDataEntityProperty> getProperties() {
        return properties;
    }
}
