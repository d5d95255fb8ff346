/*
 * Detail screen for editing the whole currency list. The constructor builds a CurrencyListTable,
 * starts loading the current currencies from the drop-down service, and adds Save and Back
 * buttons. Save does nothing until that first load has succeeded. After that it sends the table's
 * complete rows to saveCurrencyList and reports the outcome in the parent panel's success or error
 * panel. Load and save errors both go through saveFailed. Cell edits reset both panels through the
 * ClearMessagesCallback handed to the table.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency;

import com.ericsson.cms.contractmgmt.client.ContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldDetailView;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldListPanel;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

public class CurrencyMainDetailView extends ConfigurableFieldDetailView
{
   private ContractComponentMessages messages = (ContractComponentMessages) GWT.create(ContractComponentMessages.class);

   private final IContractManagerDropDownServiceAsync contractManagerDropDownService =
         GWT.create(IContractManagerDropDownService.class);

   private final ConfigurableFieldListPanel parentPanel;

   /**
    * Set only by a successful initial load. After a load failure it stays false, so Save has no
    * effect for the rest of this view's life.
    */
   private boolean currenciesLoaded = false;

   public CurrencyMainDetailView(UiKeyNameRecord record, DetailViewCallback<Long, UiKeyNameRecord> callback,
         final ConfigurableFieldListPanel parentPanel)
   {
      super(record, callback);

      this.parentPanel = parentPanel;

      // Handed to the table so that editing any cell resets both the success and the error panel
      // of the parent.
      AbstractEditableTable.ClearMessagesCallback cmcallback =
            new AbstractEditableTable.ClearMessagesCallback()
            {
               @Override
               public void clearMessages()
               {
                  parentPanel.getSuccessPanel().reset();
                  parentPanel.getErrorPanel().reset();
               }
            };

      final CurrencyListTable listTable = new CurrencyListTable(cmcallback, constants.currency());
      listTable.createTable();
      final BusyIndicator busyIndicator = new BusyIndicator();

      // The indicator is hidden in both branches of the load callback, so it never outlives the
      // request.
      busyIndicator.center();

      // Loading is asynchronous; the table is added empty below and filled when the result
      // arrives. On failure the indicator is hidden, the error is shown and saving is not
      // performed.
      contractManagerDropDownService.getCurrencies(new NeptuneAsyncCallback<List<UiCurrency>>()
      {
         @Override
         public void onNeptuneSuccess(List<UiCurrency> result)
         {
            listTable.setRecordList(result);
            currenciesLoaded = true;
            busyIndicator.hide();
         }

         @Override
         public void onNeptuneFailure(Throwable t)
         {
            busyIndicator.hide();
            saveFailed(t);
         }
      });

      mainContainer.add(listTable);

      HorizontalContainer buttonRow = new HorizontalContainer();
      ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(), new ClickHandler()
      {
         @Override
         public void onClick(ClickEvent event)
         {
            // Stops the user from saving the empty table that is shown before the load finishes,
            // which would send an empty list.
            if (!currenciesLoaded)
            {
               return;
            }
            final BusyIndicator busyIndicator = new BusyIndicator();
            busyIndicator.center();
            // Only rows with both a name and a symbol are sent, so incomplete rows are dropped
            // without any message.
            contractManagerDropDownService.saveCurrencyList(listTable.getCollapsedRecordList(),
                  new NeptuneAsyncCallback<Void>()
                  {
                     @Override
                     public void onNeptuneSuccess(Void v)
                     {
                        parentPanel.getSuccessPanel().showMessage(messages.saveFieldSucceeded());
                        busyIndicator.hide();
                     }

                     @Override
                     public void onNeptuneFailure(Throwable t)
                     {
                        busyIndicator.hide();
                        saveFailed(t);
                     }
                  });
         }
      });
      // Replaces the default GWT button style with the ebBtn classes, and adds a green colour and
      // save icon for this button.
      saveButton.removeStyleName("gwt-Button");
      saveButton.addStyleName("ebBtn");
      saveButton.addStyleName("ebBtn_color_green");
      saveButton.addStyleName("save_button_icon");

      buttonRow.add(saveButton);

      ButtonWidget backButton = new ButtonWidget(constants.backButtonName(), new ClickHandler()
      {
         @Override
         public void onClick(ClickEvent event)
         {
            // Only the success panel is reset before cancelling, so any error messages stay in the
            // error panel.
            parentPanel.getSuccessPanel().reset();
            callback.cancel(CurrencyMainDetailView.this);
         }
      });
      backButton.removeStyleName("gwt-Button");
      backButton.addStyleName("ebBtn");
      buttonRow.add(backButton);

      buttonRow.addStyleName("cms_button_container");

      mainContainer.add(buttonRow);
   }

   /**
    * A ValidationException adds each of its validation messages to the error panel in turn. Any
    * other throwable is shown through showMessage with its localized message. The load failure
    * also reaches this method.
    */
   @Override
   public void saveFailed(Throwable throwable)
   {
      if (throwable instanceof ValidationException)
      {
         ValidationException ve = (ValidationException) throwable;
         for (String message : ve.getValidationMessages())
         {
            parentPanel.getErrorPanel().addMessage(message);
         }
      }
      else
      {
         parentPanel.getErrorPanel().showMessage(throwable.getLocalizedMessage());
      }
   }
}
