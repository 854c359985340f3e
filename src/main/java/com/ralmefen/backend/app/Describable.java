/*
 * Texts a list row shows for an item: Labeled items give a title and a status line.
 */
package com.ralmefen.backend.app;

import com.ralmefen.backend.App2;

public class Describable {

    public interface Labeled {
        String getTitle();

        String getStatusText(App2 context);
    }
}
