/*
 * Reads the controller's sections. Section.parseSections adds the app's two own sections (the
 * unassigned one, id 0, and the whole home, id Integer.MAX_VALUE).
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Section;
import com.ralmefen.dispatch.requests.SectionsRequest;
import com.ralmefen.dispatch.results.SectionsResult;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

/**
 * Fixed-path read whose result depends on the application context as well as on the reply.
 */
public class GetSections extends GetJson<SectionsRequest, SectionsResult> {

    public GetSections(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<SectionsRequest> getRequestClass() {
        return SectionsRequest.class;
    }

    @Override
    protected String buildPath(SectionsRequest request) {
        return "/api/sections";
    }

    @Override
    protected SectionsResult parse(String rawContent) throws Exception {
        // The two labels are looked up through the application context at parse time, so they
        // follow the app's current locale, and BaseApplication.getContext() must already be set.
        // The whole-home label is passed before the unassigned one, and that order must match the
        // parameters of parseSections.
        return new SectionsResult(Section.parseSections(new JSONArray(rawContent),
                BaseApplication.getContext().getString(R.string.section_whole_home),
                BaseApplication.getContext().getString(R.string.section_unassigned)));
    }
}
