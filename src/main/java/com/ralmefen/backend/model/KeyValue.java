/*
 * Immutable pair of an Integer key and a String value; neither is checked for null.
 */
package com.ralmefen.backend.model;

public class KeyValue {
    private Integer key;
    private String value;

    public KeyValue(Integer key, String value) {
        this.key = key;
        this.value = value;
    }

    public Integer getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
