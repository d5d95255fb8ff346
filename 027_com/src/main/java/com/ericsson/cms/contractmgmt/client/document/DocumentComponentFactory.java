/*
 * Builds a collapsible document section for one record: a table of attached documents shown as
 * download links with optional delete icons, plus an Add button that opens an upload popup. An
 * upload starts with the popup's form submit and reaches the submit-complete handler built here,
 * which calls uploadAttachment and, on success, appends the result to documentsList and to a new
 * table row. A delete looks up the document by the clicked row's index in documentsList, calls
 * deleteAttachment, then drops both the list entry and the row. So setDocumentsList must be called
 * first, and the list must stay in table order. Modify rights and a non-null record key gate the
 * delete icons and the Add button, which getDocumentPanel enables.
 */
package com.ericsson.cms.contractmgmt.client.document;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.HelpWidget;
import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.rpc.IFileService;
import com.ericsson.cms.contractmgmt.client.rpc.IFileServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public class DocumentComponentFactory
{
   private static final String TABLE_STYLE = "contract-table";
   private static final String ROW_STYLE = "contract-table-row";
   private static final String ROW_HEADER_STYLE = "contract-table-row-header";
   private static final String ROW_BODY_STYLE = "contract-table-row-body";
   private static final String DELETE_CELL_STYLE = "contract-table-cell-body-delete";
   private static final String CELL_STYLE = "contract-table-cell";
   private static final String CELL_HEADER_STYLE = "contract-table-cell-header";
   private static final String EB_ICON_DISABLED = "ebIcon_disabled";
   
   /**
    * One RPC proxy per factory, shared by the upload and delete callbacks below.
    */
   private final IFileServiceAsync fileService = GWT.create(IFileService.class);
   private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
   private final ContractComponentMessages messages = GWT.create(ContractComponentMessages.class);
   private static final String SERVER_ERROR = "An error occurred while attempting to contact the server. Please check your network connection and try again.";
   /**
    * Shared with the upload popup: it is shown by the popup's Upload click or by a confirmed
    * delete, and hidden in the RPC callbacks here.
    */
   private final BusyIndicator busyIndicator = new BusyIndicator();
   private FlexTableContainer tableDocuments;
   /**
    * Entry i matches table row i + 1 because row 0 is the header; it is null until
    * setDocumentsList is called.
    */
   private List<UiDocument> documentsList;
   /**
    * A null key means the record has no saved identity yet: no delete icons are added and the Add
    * button stays disabled with help text.
    */
   private final Long recordKey;
   private final ErrorPanel errorPanel;
   private final String text;
   private final UiDocumentType uiDocumentType;
   private ImageWidget removeButton;
   private RoundedDisclosureContainer docContainer;
   private ButtonWidget addButton;
   private UploadPopupPanel uploadPopup;
   private static final String DELETE_IMAGE = "cms_contractmgmt_ui/images/delete.png";

   /**
    * The whole widget tree is built here; document rows are added later through addRow or after an
    * upload.
    */
   public DocumentComponentFactory(Long recordKey, String text, UiDocumentType uiDocumentType, ErrorPanel errorPanel)
   {
      this.recordKey = recordKey;
      this.uiDocumentType = uiDocumentType;
      this.errorPanel = errorPanel;
      this.text = text;
      buildDisclosureDocuments();
   }

   public RoundedDisclosureContainer getDocumentPanel()
   {
      // Add is created disabled, so this check is what turns it on for users with modify rights on
      // a saved record; it runs on every call.
      verifyPermissions();
      return docContainer;
   }

   /*
    * Begin: Row Document methods
    */
   private void buildDisclosureDocuments()
   {
      VerticalContainer vertical = new VerticalContainer();
      tableDocuments = new FlexTableContainer();
      tableDocuments.addStyleName(TABLE_STYLE);
      // Row 0 is reserved for the header; body rows are appended after it by insertRowDocuments.
      tableDocuments.insertRow(0);
      tableDocuments.getRowFormatter().addStyleName(0, ROW_STYLE);
      tableDocuments.getRowFormatter().addStyleName(0, ROW_HEADER_STYLE);
      createTableDocumentsHeader();
      vertical.add(tableDocuments);

      addButtonsDocument(vertical);

      // The caption passed to the constructor heads the disclosure, which starts expanded.
      docContainer = new RoundedDisclosureContainer(text);
      docContainer.add(vertical);
      docContainer.setOpen(true);
   }

   private void addRowDocuments(final UiDocument uiDocument)
   {
      insertRowDocuments();
      // Row is the new last index: with the header and two documents the count becomes 4, so row
      // is 3. The first body row, 1, gets the odd style.
      int row = getRowDocuments();

      // Adjust the table row styles
      tableDocuments.getRowFormatter().setStyleName(row, (row % 2 == 0) ? "table-data-even-row" : "table-data-odd-row");

      // Structure a download URL that includes the Document ID and Type as parameters
      String url = GWT.getModuleBaseURL() + "downloadFile?docId=" + uiDocument.getKey() + "&docType=" + uiDocument.getDocumentType().ordinal();

      // Set file name as HTML content, embed URL that will support the download in a link in the client app
      tableDocuments.setWidget(row, 0, new HTML("<a href=" + url + ">"
         + SafeHtmlUtils.htmlEscape(String.valueOf(uiDocument.getFileName())) + "</a>"));
      // The link carries the document key and the type's enum ordinal, so reordering
      // UiDocumentType constants changes the docType the download request sends. The file name is
      // HTML-escaped so it renders as text.
      tableDocuments.getCellFormatter().setStyleName(row, 0, "nwt-TableColumnPanel-dataCell-text");

      // The second cell is always created, so every body row has two columns even when no delete
      // icon goes in it.
      tableDocuments.insertCell(row, 1);

      // Without modify rights or a saved record the second cell stays empty.
      if (ClientAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"}))
      {
         if (recordKey != null)
         {
            removeButton = new ImageWidget(DELETE_IMAGE);

            removeButton.addClickHandler(new ClickHandler()
            {
               public void onClick(ClickEvent event)
               {
                  if (Window.confirm(messages.deleteDocumentConfirmation()))
                  {
                     busyIndicator.center();

                     // The row is read at click time rather than captured when the row was built,
                     // so rows that moved up after earlier deletions still map to the right
                     // document.
                     final int rowIndex = tableDocuments.getCellForEvent(event).getRowIndex();
                     // Relies on documentsList having been set and kept in row order; clicking row
                     // 2 deletes documentsList entry 1.
                     final UiDocument doc = documentsList.get(rowIndex - 1); // minus one considers the header row

                     fileService.deleteAttachment(doc.getKey(), uiDocumentType, new AsyncCallback<Boolean>() {
                        @Override
                        public void onFailure(Throwable caught)
                        {
                           // On failure the row and the list entry are both kept; only the message
                           // is shown in the shared error panel.
                           errorPanel.addMessage(caught.getLocalizedMessage());
                           busyIndicator.hide();
                        }

                        @Override
                        public void onSuccess(Boolean result)
                        {
                           // Removing the entry and then the row shifts later entries and rows up
                           // together, so list index = row - 1 still holds.
                           documentsList.remove(doc); // remove doc from list
                           busyIndicator.hide();
                           tableDocuments.removeRow(rowIndex); // remove row
                        }
                     });
                  }
               }
            });

            tableDocuments.setWidget(row, 1, removeButton);
            tableDocuments.getCellFormatter().setStyleName(row, 1, DELETE_CELL_STYLE);
         }
      }
   }

   private void createTableDocumentsHeader()
   {
      tableDocuments.insertCell(0, 0);
      tableDocuments.getRowFormatter().setStyleName(0, "table-header-row");
      tableDocuments.getRowFormatter().addStyleName(0, "table-header-nonSortable-text");
      tableDocuments.getFlexCellFormatter().setStyleName(0, 0, CELL_STYLE);
      tableDocuments.getFlexCellFormatter().setStyleName(0, 0, CELL_HEADER_STYLE);
      // The table has one header column, captioned from the constants bundle.
      tableDocuments.setText(0, 0, constants.copyrightHolderFilePath());
   }

   /*
    * End: Row Document methods
    */

   private void addButtonsDocument(VerticalContainer container)
   {
      HorizontalContainer buttonsContainer = new HorizontalContainer();

      // Runs when the multipart post to uploadFile returns; it then registers the stored file
      // through the RPC service. The event is final so the failure path can read the server's
      // response text.
      FormPanel.SubmitCompleteHandler submitHandler = new FormPanel.SubmitCompleteHandler()
      {
         @Override
         public void onSubmitComplete(final FormPanel.SubmitCompleteEvent event)
         {
            UiDocument uiDocument = new UiDocument();
            uiDocument.setParentId(recordKey);
            uiDocument.setDocumentType(uiDocumentType);

            // The new UiDocument carries only the parent key and the type; the returned document
            // supplies the key and file name that the new row shows.
            fileService.uploadAttachment(constants.filePath(), uiDocument, new AsyncCallback<UiDocument>() {
               @Override
               public void onFailure(Throwable caught)
               {
                  String msg = event.getResults();

                  if (msg != null)
                  {
                     // Takes the text between the first '>' and the last '</': for "<pre>Too
                     // large</pre>" begin is 5 and end is 14, giving "Too large". A missing '>'
                     // starts at 0, and a missing '</' runs to the end.
                     int start = msg.indexOf(">");
                     int begin = (start >= 0 ? start + 1 : 0);
                     int end = msg.lastIndexOf("</");
                     msg = msg.substring(begin, (end >= begin ? end : msg.length()));
                  }

                  // Both the busy indicator and the popup are closed on failure as well as on
                  // success, so the user can retry from Add.
                  Window.alert(SERVER_ERROR + "\n" + msg);
                  busyIndicator.hide();
                  uploadPopup.hide();
               }

               @Override
               public void onSuccess(UiDocument result)
               {
                  // Add the uploaded document to the list and the table
                  documentsList.add(result);
                  // The list is appended before the row so that index = row - 1 holds when the new
                  // delete icon is clicked.
                  addRowDocuments(result);
                  busyIndicator.hide();
                  uploadPopup.hide();
               }
            });
         }
      };

      // Built once and reused for every Add click; it receives the same busy indicator, record key
      // and error panel used here.
      uploadPopup = new UploadPopupPanel(true, true, submitHandler, busyIndicator, recordKey, errorPanel);

      addButton = new ButtonWidget(constants.addDocumentButtonName());
      addButton.addClickHandler(new ClickHandler()
      {
         @Override
         public void onClick(ClickEvent event)
         {
            uploadPopup.center();
         }
      });

      addButton.removeStyleName("gwt-Button");
      addButton.addStyleName("ebBtn");
      addButton.addStyleName("addgreen_button_icon");
      // Stays disabled until getDocumentPanel's permission check enables it.
      addButton.setEnabled(false);
      buttonsContainer.add(addButton);
      buttonsContainer.setCellVerticalAlignment(addButton, HasVerticalAlignment.ALIGN_MIDDLE);

      // For an unsaved record a help note tells the user that documents can be added later, and
      // the button gets the disabled icon style.
      if (recordKey == null)
      {
         HelpWidget helpWidget = new HelpWidget(messages.addThingLater(constants.document()));
         buttonsContainer.add(helpWidget);
         buttonsContainer.setCellVerticalAlignment(helpWidget, HasVerticalAlignment.ALIGN_MIDDLE);

         addButton.addStyleName(EB_ICON_DISABLED);
      }

      container.add(buttonsContainer);
   }

   /*
    * Begin: Private methods for internal consumption
    */

   /*
    * Insert an empty body row at the end of the table.
    */
   private void insertRowDocuments()
   {
      // Appends after the current last row, so with only the header present the new row is 1.
      tableDocuments.insertRow(tableDocuments.getRowCount());
      tableDocuments.getRowFormatter().addStyleName(getRowDocuments(), ROW_STYLE);
      tableDocuments.getRowFormatter().addStyleName(getRowDocuments(), ROW_BODY_STYLE);
   }

   /*
    * Return the index of the last <tr>, counting the header
    */
   private int getRowDocuments()
   {
      // The header row always exists, so this is at least 0.
      return tableDocuments.getRowCount() - 1;
   }

   /*
    * End: Private methods for internal consumption
    */

   /*
    * Begin: Verify Permissions
    */
   private void verifyPermissions()
   {
      if (ClientAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"}))
      {
         if (recordKey != null)
         {
            addButton.setEnabled(true);
         }
      }
   }

   /* End: Verify Permissions */
   public void addRow(UiDocument uiDocument)
   {
      // Public entry for loading existing documents; callers must add the same documents to the
      // list in the same order.
      addRowDocuments(uiDocument);
   }

   public void setDocumentsList(List<UiDocument> documentsList)
   {
      // The reference is stored, so uploads and deletes here change the caller's list directly.
      this.documentsList = documentsList;
   }
}
