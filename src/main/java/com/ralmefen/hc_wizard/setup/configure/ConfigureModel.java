/*
 * The set-up guide of each Home Center type, page by page: picture, title, subtitle and whether
 * the page points at the Home Center's LEDs.
 */
package com.ralmefen.hc_wizard.setup.configure;

import com.ralmefen.backend.R;

import java.util.Arrays;
import java.util.List;

public class ConfigureModel {

    /**
     * An immutable page of the guide. The image, title and subtitle are Android resource ids, not
     * text.
     */
    public static class Page {
        private final int image;
        private final int title;
        private final int subtitle;
        private final boolean showsLeds;

        /**
         * The constructor is package-private, so only code in this package, in practice getPages,
         * creates pages.
         */
        Page(int image, int title, int subtitle, boolean showsLeds) {
            this.image = image;
            this.title = title;
            this.subtitle = subtitle;
            this.showsLeds = showsLeds;
        }

        public int getImage() {
            return image;
        }

        public int getTitle() {
            return title;
        }

        public int getSubtitle() {
            return subtitle;
        }

        public boolean showsLeds() {
            return showsLeds;
        }
    }

    /**
     * Returns a new fixed-size list of three pages on each call; Arrays.asList rejects add and
     * remove. Only the picture depends on the type: with hcLite true the pages use
     * wizard_hclite_configure_1 to 3, otherwise wizard_hc2_configure_1 to 3. Titles and subtitles
     * are shared. Only the third page, the LED page, has showsLeds set to true.
     */
    public List<Page> getPages(boolean hcLite) {
        return Arrays.asList(
                new Page(hcLite ? R.drawable.wizard_hclite_configure_1 : R.drawable.wizard_hc2_configure_1,
                        R.string.configure_page_power_title, R.string.configure_page_power_subtitle, false),
                new Page(hcLite ? R.drawable.wizard_hclite_configure_2 : R.drawable.wizard_hc2_configure_2,
                        R.string.configure_page_network_title, R.string.configure_page_network_subtitle, false),
                new Page(hcLite ? R.drawable.wizard_hclite_configure_3 : R.drawable.wizard_hc2_configure_3,
                        R.string.configure_page_leds_title, R.string.configure_page_leds_subtitle, true));
    }
}
