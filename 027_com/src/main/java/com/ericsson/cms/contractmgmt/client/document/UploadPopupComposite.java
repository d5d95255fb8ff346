/*
 * Builds the upload form shown inside the upload popup: a file chooser and an Upload button in a
 * multipart POST form aimed at the module's uploadFile URL. The chooser is enabled only with
 * modify rights and a non-null record key. Picking a non-blank file enables the button, which
 * shows the busy indicator and submits the form. The post's result goes to the caller's
 * submit-complete handler, which must hide the busy indicator on both success and failure.
 */
package com.ericsson.cms.contractmgmt.client.document;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

public class UploadPopupComposite extends Composite
{
   private FileUpload fileUpload;
   private ButtonWidget uploadButton;
   private final FormPanel form = new FormPanel();
   private ScrollContainer container;
   /**
    * Owned by the caller and shared with it; this class only shows it, and hides it only when
    * submit throws.
    */
   private final BusyIndicator busyIndicator;
   private final Long recordKey;
   private final ErrorPanel errorPanel;

   private final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);

   UploadPopupComposite(final FormPanel.SubmitCompleteHandler submitHandler, final BusyIndicator busyIndicator,
                        final Long recordKey, final ErrorPanel errorPanel)
   {
      this.busyIndicator = busyIndicator;
      this.recordKey = recordKey;
      this.errorPanel = errorPanel;

      // container for FileUpload, and Upload button
      initialize(submitHandler);
      // The container is only created inside initialize, so initialize must run before initWidget.
      initWidget(container);
   }

   /*
    * Build the upload form with the file chooser and the upload button, and register the submit handler.
    */
   private void initialize(final FormPanel.SubmitCompleteHandler submitHandler)
   {
      container = new ScrollContainer();

      // Upload File
      fileUpload = new FileUpload();
      // This name becomes the field name of the file part in the multipart request.
      fileUpload.setName("uploadFormElement");

      // The same rights-and-key test is repeated in the change handler, so a chooser disabled here
      // can never enable the button.
      if (ClientAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"}) && recordKey != null)
      {
         fileUpload.setEnabled(true);
      }
      else
      {
         fileUpload.setEnabled(false);
      }

      fileUpload.addChangeHandler(new ChangeHandler()
      {
         @Override
         public void onChange(ChangeEvent event)
         {
            if (ClientAuthorizationManager.isAuthorized(new String[] {"ContractManager_Modify"}) && recordKey != null)
            {
               // A blank or whitespace-only name leaves the button disabled; once enabled, nothing
               // here disables it again.
               if (!fileUpload.getFilename().trim().equalsIgnoreCase(""))
               {
                  uploadButton.setEnabled(true);
               }
            }
         }
      });

      // The action is relative to the module base URL, matching the download URL built by the
      // factory.
      form.setAction(GWT.getModuleBaseURL() + "uploadFile");

      // Because we're going to add a FileUpload widget, we'll need to set the
      // form to use the POST method, and multipart MIME encoding.
      form.setEncoding(FormPanel.ENCODING_MULTIPART);
      form.setMethod(FormPanel.METHOD_POST);

      uploadButton = new ButtonWidget(constants.uploadButtonName(), new ClickHandler()
      {
         @Override
         public void onClick(ClickEvent event)
         {
            // just in case...
            if (!fileUpload.getFilename().trim().equalsIgnoreCase(""))
            {
               // The indicator is shown before submitting because completion arrives later through
               // the handler registered on the form.
               busyIndicator.center();

               try {
                  // Completion is reported asynchronously through the submit handler. The busy
                  // indicator shown above is hidden there once the submit has been sent.
                  form.submit();
               } catch (Exception e) {
                  // If submit throws, the indicator is hidden here and the message goes to the
                  // shared error panel, leaving the form usable.
                  busyIndicator.hide();
                  errorPanel.addMessage(e.getLocalizedMessage());
               }
            }
         }
      });

      // It starts disabled until a file is picked.
      uploadButton.setEnabled(false);

      HorizontalPanel horizontal = new HorizontalPanel();
      horizontal.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
      horizontal.add(fileUpload);
      addSpace(horizontal);
      horizontal.add(uploadButton);

      // The caller's handler is the only completion path; it registers the upload through the RPC
      // service and closes the popup.
      form.addSubmitCompleteHandler(submitHandler);
      form.add(horizontal);

      container.add(form);
   }

   private void addSpace(HorizontalPanel container)
   {
      if (container != null)
      {
         HorizontalPanel space = new HorizontalPanel();
         LabelWidget label = new LabelWidget();
         space.add(label);
         // Adds an empty 10-wide cell between the chooser and the button; a null container adds
         // nothing.
         space.setCellWidth(label, "10");
         container.add(space);
      }

   }
}
