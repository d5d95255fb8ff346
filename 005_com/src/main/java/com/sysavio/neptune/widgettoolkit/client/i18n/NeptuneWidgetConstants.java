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

    @DefaultStringValue("First")
    String firstPage();

    @DefaultStringValue("Last")
    String lastPage();

    @DefaultStringValue("Page")
    String pageLabel();

    @DefaultStringValue("of")
    String ofLabel();

    @DefaultStringValue("Create")
    String createButton();

    @DefaultStringValue("Delete")
    String deleteButton();

    @DefaultStringValue("Save")
    String saveButton();

    @DefaultStringValue("Cancel")
    String cancelButton();

    @DefaultStringValue("Back")
    String backButton();

    @DefaultStringValue("Please select at least one record.")
    String noRecordSelected();

    @DefaultStringValue("Are you sure you want to delete the selected records?")
    String deleteConfirmation();

    @DefaultStringValue("No records found.")
    String noRecords();
}
