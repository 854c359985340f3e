/*
 * Plain data holder for a named preset: id, count and an ordered ColorStep list.
 */
package com.ralmefen.backend.model;

import java.util.List;

public class ColorPreset {
    public int id;
    public int count;
    public List<ColorStep> steps;
    public String name;
}
