/*
 * What every wizard screen offers its presenter: its title and subtitle, and a loading state that
 * replaces the title while a request runs.
 */
package com.ralmefen.hc_wizard;

public interface WizardView {

    void showTitle();

    void showSubtitle();

    void showLoading(int title);

    void hideLoading();
}
