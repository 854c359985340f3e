/*
 * The list of modules the Home Center reports, kept in the preferences as JSON (Gson maps the
 * field by name).
 */
package com.ralmefen.backend.helpers.analytics;

import java.util.ArrayList;
import java.util.List;

public class ModuleList {

    private List<String> modules = new ArrayList<>();

    public static ModuleList create(List<String> modules) {
        ModuleList list = new ModuleList();
        list.modules = modules;
        return list;
    }
}
