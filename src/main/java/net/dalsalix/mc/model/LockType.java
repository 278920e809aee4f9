package net.dalsalix.mc.model;

/**
 * A lock model (JSON): its id, model name and manufacturer.
 */
public class LockType {

    private String id;
    private String modelName;
    private Integer manufacturerId;

    public String getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public Integer getManufacturerId() {
        return manufacturerId;
    }
}
