/*
 * Builds a GWT form that lists the documents attached to one record, uploads new files and removes
 * selected ones. The constructor assembles a file chooser, an upload button, a table whose row 0
 * holds a select-all checkbox and a heading, and a remove button, all disabled until
 * getDocumentPanel enables them through verifyPermissions. Uploads go as a multipart POST to the
 * module's uploadFile URL. When the post completes, uploadAttachment registers the document, and
 * the result is appended to both documentsList and the table. Table row i shows documentsList
 * entry i - 1, and removal relies on that.
 */
package com.ericsson.cms.contractmgmt.client.document;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.rpc.IFileService;
import com.ericsson.cms.contractmgmt.client.rpc.IFileServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers must call setDocumentsList before any upload completes or any removal runs, and fill the
 * table with addRow in the same order as that list.
 */
public class DocumentComponentFactory {
    /** the primary CSS style to set on the table */
    private static final String TABLE_STYLE = "contract-PlatformTable";
    /** the secondary CSS style to set on the table that is used as the row style */
    private static final String ROW_STYLE = TABLE_STYLE + "-row";
    /** the secondary CSS style to set on the table header row */
    private static final String ROW_HEADER_STYLE = ROW_STYLE + "-header";
    /** the secondary CSS style to set on the table body row */
    private static final String ROW_BODY_STYLE = ROW_STYLE + "-body";
    /** the secondary CSS style to set on the table that is used as the cell style */
    private static final String CELL_STYLE = TABLE_STYLE + "-cell";
    /** the secondary CSS style to set on the table header row that is used as the header cell style */
    private static final String CELL_HEADER_STYLE = CELL_STYLE + "-header";
    
    /**
     * Asynchronous proxy for the file service, created once per instance; it registers uploaded
     * files and deletes them.
     */
    private final IFileServiceAsync fileService = (IFileServiceAsync) GWT.create(IFileService.class);
    
    private ContractComponentConstants constants = (ContractComponentConstants) GWT.create(ContractComponentConstants.class);
    private ContractComponentMessages messages = (ContractComponentMessages) GWT.create(ContractComponentMessages.class);
    /**
     * Its name is the form field under which the file is posted.
     */
    private FileUpload fileUpload;

    private static final String SERVER_ERROR = "An error occurred while attempting to contact the server. Please check your network connection and try again.";

    /**
     * Shown centred while an upload or delete is in flight, and hidden in every callback path,
     * including failures.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    private ButtonWidget uploadButton;
    private FormPanel form = new FormPanel();
    private FlexTableContainer tableDocuments;
    /**
     * Documents in table order, supplied by setDocumentsList. Entry i is drawn in table row i + 1,
     * and uploads and deletes update it in step with the table.
     */
    private List<UiDocument> documentsList;
    /**
     * When null, verifyPermissions and the chooser's change handler leave the upload and remove
     * controls disabled.
     */
    private Long recordKey;
    private final ErrorPanel errorPanel;
    private String text;
    /**
     * Sent with every upload and delete; its ordinal goes into each download link.
     */
    private UiDocumentType uiDocumentType;
    private ButtonWidget removeButton;
    private HorizontalContainer horizontal;
    /**
     * Select-all checkbox in cell (0, 0). The remove handler reaches it through
     * DocumentComponentFactory.this because its loop variable shadows this name.
     */
    private CheckBoxWidget check;
    
    /**
     * Builds the whole widget tree at once; no document rows exist yet, so they must be added
     * afterwards through addRow.
     */
    public DocumentComponentFactory(Long recordKey, String text, UiDocumentType uiDocumentType, ErrorPanel errorPanel) {
        this.recordKey = recordKey;
        this.uiDocumentType = uiDocumentType;
        this.errorPanel = errorPanel;
        this.text = text;
        
        buildDisclosureDocuments();
    }
    
    /**
     * Re-checks permissions on each call; the check only ever enables the file chooser and remove
     * button and never disables them.
     */
    public FormPanel getDocumentPanel(){
        verifyPermissions();
        return form;
    }
    
    /*
     * Build the document upload form and the documents table
     */
    private void buildDisclosureDocuments(){

        fileUpload = new FileUpload();
        fileUpload.setName("uploadFormElement");
        fileUpload.setEnabled(false);
        fileUpload.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Enables upload only for a user with the modify right, an existing record and a
                // non-blank file name. Clearing the choice later does not disable the button
                // again, so the click handler re-checks the name.
                if (ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"}) 
                        && recordKey != null && !fileUpload.getFilename().trim().equalsIgnoreCase("")) {
                    uploadButton.setEnabled(true);
                }
            }
        });

        // Point the form at the upload service.
        form.setAction(GWT.getModuleBaseURL() + "uploadFile");

        // Because we're going to add a FileUpload widget, we'll need to set the
        // form to use the POST method, and multipart MIME encoding.
        form.setEncoding(FormPanel.ENCODING_MULTIPART);
        form.setMethod(FormPanel.METHOD_POST);

        // Submits only when a file is chosen. The busy indicator then stays up until the upload
        // callback hides it, unless submit throws; in that case it is hidden here and the error
        // text goes to the error panel.
        uploadButton = new ButtonWidget(constants.uploadButtonName(), new ClickHandler() {
            public void onClick(ClickEvent event) {
                if (! fileUpload.getFilename().trim().equalsIgnoreCase("")) {
                    busyIndicator.center();
                    try {
                        form.submit();
                    } catch (Exception e) {
                        busyIndicator.hide();
                        errorPanel.addMessage(e.getLocalizedMessage());
                    }
                }
            }
        });
        uploadButton.setEnabled(false);
        
        /*
         * Create an upload panel to house the file upload form
         */
        VerticalContainer vertical = new VerticalContainer();
        horizontal = new HorizontalContainer();
        horizontal.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        horizontal.add(fileUpload);
        addSpace(horizontal);
        horizontal.add(uploadButton);
        vertical.add(horizontal);
        
        /*
         * Create the Documents table and set the CSS class
         */
        tableDocuments = new FlexTableContainer();
        tableDocuments.addStyleName(TABLE_STYLE);
        /*
         * Add the headers
         */
        tableDocuments.insertRow(0);
        // Row 0 is reserved for the header, so document rows start at row 1.
        tableDocuments.getRowFormatter().addStyleName(0, ROW_STYLE);
        tableDocuments.getRowFormatter().addStyleName(0, ROW_HEADER_STYLE);

        createTableDocumentsHeader();
        
        // An empty label in a 20px-high cell spaces the caption away from the upload controls.
        LabelWidget label = new LabelWidget();
        vertical.add(label);
        vertical.setCellHeight(label, "20px");
        label = new LabelWidget();
        label.setText(text);
        vertical.add(label);
        vertical.add(tableDocuments);
        /*
         * Configure the buttons
         */
        addButtonsDocument(vertical);
    
        form.add(vertical);

        // Add an event handler to the form.
        form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
            // Runs after the browser finishes posting the file. The response text is not parsed;
            // the document is registered by a second call whose only inputs are filePath,
            // recordKey and the document type.
            public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
                final UiDocument uiDocument = new UiDocument();
                uiDocument.setParentId(recordKey);
                uiDocument.setDocumentType(uiDocumentType);
                fileService.uploadAttachment(constants.filePath(), uiDocument, new AsyncCallback<UiDocument>() {
    
                    @Override
                    public void onFailure(Throwable caught) {
                        // The server response body is appended to the alert text; nothing is added
                        // to the list or the table.
                        Window.alert("An error occurred while attempting to contact the server. Please check your network connection and try again.<br>\n" + event.getResults());
                        busyIndicator.hide();
                    }
    
                    @Override
                    public void onSuccess(UiDocument result) {
                        // The list and the table both grow by one, so the new row's index stays
                        // matched with its list entry plus one.
                        documentsList.add(result);
                        // Add it to the table
                        addRowDocuments(result);
                        busyIndicator.hide();
                    }
                });
            }
        });
    }
    
    /**
     * Adds a 10-wide empty label as a gap between two widgets; a null container is ignored.
     */
    private void addSpace(HorizontalContainer hor){
        HorizontalPanel hPanel;
        LabelWidget label;
        if(hor != null){
            hPanel = new HorizontalPanel();
            label = new LabelWidget();
            hPanel.add(label);
            hPanel.setCellWidth(label, "10");
            hor.add(hPanel);
        }
    }
    
    /**
     * Appends one body row. Column 0 gets a fresh, unchecked checkbox that the select-all and
     * remove handlers read, and column 1 gets a download link. It does not touch documentsList, so
     * callers keep that list in step themselves.
     */
    private void addRowDocuments(final UiDocument uiDocument) {
        insertRowDocuments();
        int row = getRowDocuments();
        
        tableDocuments.getRowFormatter().setStyleName(row, "table-data-even-row");
        /*
         * Add the check box for the record header
         */
        CheckBoxWidget checkBox = new CheckBoxWidget();
        tableDocuments.setWidget(row, 0, checkBox);
        tableDocuments.getCellFormatter().setStyleName(row, 0, "table-data-checkbox");
        /*
         * Add the file name and a link that allows the user to download the file
         */
        tableDocuments.insertCell(row, 1);
        // The link carries the document key and its type's ordinal, so reordering the
        // UiDocumentType constants changes the numbers sent to downloadFile.
        String url = GWT.getModuleBaseURL() + "downloadFile?docId=" + uiDocument.getKey() + "&docType=" + uiDocument.getDocumentType().ordinal();
        // The file name is HTML-escaped before it becomes link text; String.valueOf turns a null
        // name into the text "null".
        tableDocuments.setWidget(row, 1, new HTML("<a href=" + url + ">" + SafeHtmlUtils.htmlEscape(String.valueOf(uiDocument.getFileName())) + "</a>"));
        tableDocuments.getCellFormatter().setStyleName(row, 1, "nwt-TableColumnPanel-dataCell-text");
    }
    
    private void createTableDocumentsHeader(){
        /*
         * Add the heading for the select operations
         */
        check = new CheckBoxWidget();
        check.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Copies the header state onto every row's checkbox. The loop starts at row 0,
                // whose widget is this checkbox itself, so every row's column 0 must hold a
                // CheckBoxWidget or the cast fails.
                if(check.getValue()){
                    for(int i = 0; i < tableDocuments.getRowCount(); i++){
                        CheckBoxWidget all = (CheckBoxWidget)tableDocuments.getWidget(i, 0);
                        all.setValue(true);
                    }
                }else{
                    for(int i = 0; i < tableDocuments.getRowCount(); i++){
                        CheckBoxWidget all = (CheckBoxWidget)tableDocuments.getWidget(i, 0);
                        all.setValue(false);
                    }
                }
            }
            
        });
        tableDocuments.getRowFormatter().setStyleName(0, "table-header-row");
        tableDocuments.insertCell(0, 0);
        tableDocuments.getFlexCellFormatter().addStyleName(0, 0, CELL_STYLE);
        tableDocuments.getFlexCellFormatter().addStyleName(0, 0, CELL_HEADER_STYLE);
        tableDocuments.setWidget(0, 0, check);
        // Lands in column 1, because addHeading appends after the checkbox cell.
        addHeading(constants.copyrightHolderFilePath(), tableDocuments);
    }
    
    private void addButtonsDocument(VerticalContainer vertical){
        HorizontalContainer buttonsContainer = new HorizontalContainer();
        buttonsContainer.setSpacing(5);
        
        /** Start the Remove button */
        removeButton = new ButtonWidget(constants.removeButtonName(),
                new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        if(!isAtLeastOneRecordSelected()){
                            Window.alert(messages.noRecordSelected());
                        }else{
                            List<UiDocument> deleteList = new ArrayList<UiDocument>();
                            // Row i maps to list entry i - 1 because row 0 is the header. For
                            // documents A, B and C with A and C ticked, deleteList becomes [A, C].
                            for(int i = 1; i < tableDocuments.getRowCount(); i++){
                                final CheckBoxWidget check = (CheckBoxWidget)tableDocuments.getWidget(i, 0);
                                if(check.getValue()){
                                    deleteList.add(documentsList.get(i - 1));
                                }
                            }
                            /*
                             * Perform the removal
                             */
                            removeDocument(deleteList);
                            // Clears select-all as soon as the deletes are started, before any of
                            // them completes.
                            if(DocumentComponentFactory.this.check.getValue()){
                                DocumentComponentFactory.this.check.setValue(false);
                            }
                        }
                    }
                });
        removeButton.addStyleDependentName("action-button");
        removeButton.setEnabled(false);
        buttonsContainer.add(removeButton);        
        vertical.add(buttonsContainer);
    }
    
    /**
     * Deletes the documents one at a time. Each call deletes only the head of the list; on success
     * it removes that document from documentsList and the table, then recurses on the rest. The
     * index is looked up again on each call, so rows shifted by earlier removals are handled.
     * Deleting [A, C] from A, B, C removes row 1, then finds C at index 1 and removes row 2. A
     * failure reports the error and stops the chain, leaving later entries in place.
     */
    private void removeDocument(final List<UiDocument> uiDocumentList){
        busyIndicator.center();
        // The list must be non-empty, which the caller ensures. indexOf matches by equals, so the
        // head must still be in documentsList.
        final int index = documentsList.indexOf(uiDocumentList.get(0));
        fileService.deleteAttachment(uiDocumentList.get(0).getKey(), uiDocumentType, 
        new AsyncCallback<Boolean>() {
            @Override
            public void onFailure(Throwable caught) {
                errorPanel.addMessage(caught.getLocalizedMessage());
                busyIndicator.hide();
            }
            
            @Override
            public void onSuccess(Boolean result) {
                documentsList.remove(index);
                busyIndicator.hide();
                // The table row is the list index plus one, for the header.
                tableDocuments.removeRow(index + 1);
                uiDocumentList.remove(0);
                if(uiDocumentList.size() > 0){
                    removeDocument(uiDocumentList);
                }
            }
        });
    }
    
    /**
     * Starts at row 1, so the select-all checkbox never counts as a selection.
     */
    private boolean isAtLeastOneRecordSelected() {
        for (int i=1; i<tableDocuments.getRowCount(); i++) {
            final CheckBoxWidget check = (CheckBoxWidget)tableDocuments.getWidget(i, 0);
            if (check.getValue())
                return true;
        }
        return false;
    }
    
    private void insertRowDocuments() {
        tableDocuments.insertRow(tableDocuments.getRowCount());
        tableDocuments.getRowFormatter().addStyleName(getRowDocuments(), ROW_STYLE);
        tableDocuments.getRowFormatter().addStyleName(getRowDocuments(), ROW_BODY_STYLE);
        
    }
    /**
     * Index of the last row; right after insertRowDocuments, this is the row just added.
     */
    private int getRowDocuments() {
        return tableDocuments.getRowCount() - 1;
    }
    
    /**
     * getCellCount(0) is the next free column of the header row, so each call appends one heading
     * on the right.
     */
    private void addHeading(String text, FlexTableContainer table) {
        int column = table.getCellCount(0);
        table.insertCell(0, column);
        table.getFlexCellFormatter().setStyleName(0, column, CELL_STYLE);
        table.getFlexCellFormatter().setStyleName(0, column, CELL_HEADER_STYLE);
        updateHeading(table, text, column);
    }
    
    /**
     * Reuses an existing heading label in that column and only changes its text; any other widget
     * there is replaced by a new label.
     */
    private void updateHeading(FlexTableContainer table, String text, int column) {
        LabelWidget heading = getHeadingWidget(table, column);
        if (heading == null) {
            heading = new LabelWidget(text);
            heading.addStyleName("table-header-nonSortable-text");
            table.setWidget(0, column, heading);
        } else {
            heading.setText(text);
        }
    }
    
    /**
     * Requires both the modify right and an existing record; the upload button is left to the file
     * chooser's change handler.
     */
    private void verifyPermissions(){
        if(ClientAuthorizationManager.isAuthorized(new String[]{"ContractManager_Modify"}) && recordKey != null){
            fileUpload.setEnabled(true);
            removeButton.setEnabled(true);
        }
    }
    
    /**
     * Returns null for an empty cell or a non-label widget, which makes updateHeading create a new
     * label.
     */
    private LabelWidget getHeadingWidget(FlexTableContainer table, int column) {
        Widget widget = table.getWidget(0, column);
        return (widget instanceof LabelWidget) ? (LabelWidget)widget : null;
    }
    
    /**
     * These public switches override the permission-based state at any time, with no check of
     * their own.
     */
    public void enableButtonUpload(){
        this.uploadButton.setEnabled(true);
    }
    
    public void disableButtonUpload(){
        this.uploadButton.setEnabled(false);
    }
    
    public void enableButtonRemove(){
        this.removeButton.setEnabled(true);
    }
    
    public void disableButtonRemove(){
        this.removeButton.setEnabled(false);
    }
    
    /**
     * Adds a row only; the document must already be at the matching position in the list given to
     * setDocumentsList.
     */
    public void addRow(UiDocument uiDocument){
        addRowDocuments(uiDocument);
    }
    
    /**
     * The list is kept by reference and changed in place by uploads and deletes, so the caller
     * sees those changes.
     */
    public void setDocumentsList(List<UiDocument> documentsList){
        this.documentsList = documentsList;
    }

}
