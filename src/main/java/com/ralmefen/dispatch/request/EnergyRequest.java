/*
 * Energy and cost figures for a set of rooms or of devices, one EnergyConsumption per id.
 */
package com.ralmefen.dispatch.request;

public class EnergyRequest {

    public enum Type {
        ROOMS, DEVICES
    }

    private final Type type;
    private final Integer[] ids;

    public EnergyRequest(Type type, Integer[] ids) {
        this.type = type;
        this.ids = ids;
    }

    public Type getType() {
        return type;
    }

    public Integer[] getIds() {
        return ids;
    }
}
