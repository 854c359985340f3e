/*
 * Tagged implementation that returns the tag it was constructed with.
 */
package com.ralmefen.flow;

public class TagHolder implements Tagged {

    private String tag;

    public TagHolder(String tag) {
        this.tag = tag;
    }

    @Override
    public String getTag() {
        return tag;
    }
}
