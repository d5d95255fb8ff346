/*
 * Lists the toolkit widgets' texts as a GWT Constants interface. GWT generates its implementation,
 * and each method returns the text for the running locale. The English default in each annotation
 * applies where the locale's properties give none.
 */
package com.sysavio.neptune.widgettoolkit.client.i18n;

import com.google.gwt.i18n.client.Constants;

/**
 * Texts of the toolkit widgets.
 */
public interface NeptuneWidgetConstants extends Constants {

    @DefaultStringValue("Records")
    String recordsLabel();

    @DefaultStringValue("Loading...")
    String loading();

    @DefaultStringValue("Previous")
    String previousPage();

    @DefaultStringValue("Next")
    String nextPage();



    @DefaultStringValue("Page")
    String pageLabel();


    @DefaultStringValue("Create")
    String createButton();

    @DefaultStringValue("Delete")
    String deleteButton();




    @DefaultStringValue("Please select at least one record.")
    String noRecordSelected();

    @DefaultStringValue("Are you sure you want to delete the selected records?")
    String deleteConfirmation();

}
