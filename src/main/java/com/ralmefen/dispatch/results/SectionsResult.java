/*
 * The sections as Section.parseSections gives them: the controller's own plus the app's two (the
 * unassigned section, id 0, and the whole home, id Integer.MAX_VALUE). getSections lists only the
 * controller's, in a new list the caller may change.
 */
package com.ralmefen.dispatch.results;

import android.util.SparseArray;

import com.ralmefen.backend.model.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionsResult {

    private final SparseArray<Section> sectionsById;

    public SectionsResult(SparseArray<Section> sectionsById) {
        this.sectionsById = sectionsById;
    }

    public List<Section> getSections() {
        List<Section> sections = new ArrayList<>();
        for (int i = 0; i < sectionsById.size(); i++) {
            int id = sectionsById.keyAt(i);
            if (id != 0 && id != Integer.MAX_VALUE) {
                sections.add(sectionsById.valueAt(i));
            }
        }
        return sections;
    }

    public SparseArray<Section> getSectionsById() {
        return sectionsById;
    }
}
