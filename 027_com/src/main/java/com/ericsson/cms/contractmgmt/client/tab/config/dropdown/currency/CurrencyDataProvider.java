/*
 * Supplies the rows for a currency dropdown-configuration table. The constructor adds a symbol
 * column that labels each record with the symbol of the UiCurrency it wraps. getRecords fetches
 * currencies from the remote drop-down service and turns each into a UiCurrencyRecord. It signals
 * busy start before the call and busy finish in both the success and the failure branch, then
 * hands the provider's shared records list or the error to the caller's callback.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency;

import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.config.dropdown.DropDownDataProvider;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

import java.util.List;

public class CurrencyDataProvider extends DropDownDataProvider<UiCurrencyRecord>
{
   private IContractManagerDropDownServiceAsync contractManagerDropDownService = GWT.create(IContractManagerDropDownService.class);

   private final ColumnBase<String, UiCurrencyRecord> symbolColumn;

   private static String SYMBOL_COLUMN = "symbol";

   public CurrencyDataProvider()
   {
      super();
      // Each cell shows record.getCurrency().getSymbol(), so a record without a currency fails
      // with a NullPointerException when its cell is rendered.
      symbolColumn = new ColumnBase<String, UiCurrencyRecord>(SYMBOL_COLUMN, constants.currencySymbolColumn())
      {
         @Override
         public View<String> getView(UiCurrencyRecord record)
         {
            return new LabelStringView(record.getCurrency().getSymbol());
         }
      };

      symbolColumn.setCellStyle("nwt-TableColumnPanel-dataCell-text");

      // Appended to the inherited columns list, so the symbol column follows any columns the
      // superclass constructor already added.
      columns.add(symbolColumn);
   }

   @Override
   public void getRecords(final AsyncCallback<List<UiCurrencyRecord>> callback)
   {
      // Every notifyBusyStart here is matched by a notifyBusyFinish in whichever branch runs, so
      // the busy state does not stay on after a failure.
      notifyBusyStart();
      contractManagerDropDownService.getCurrencies(new NeptuneAsyncCallback<List<UiCurrency>>()
      {
         @Override
         public void onNeptuneFailure(Throwable caught)
         {
            notifyBusyFinish();
            callback.onFailure(caught);
         }

         @Override
         public void onNeptuneSuccess(List<UiCurrency> result)
         {
            // Clearing first makes each call replace the previous rows instead of appending to
            // them; an empty result leaves records empty.
            CurrencyDataProvider.this.records.clear();
            for (UiCurrency currency : result)
            {
               CurrencyDataProvider.this.records.add(new UiCurrencyRecord(currency));
            }

            notifyBusyFinish();

            // The callback receives the provider's own records list, not a copy, so a later
            // getRecords call changes the list the caller holds.
            callback.onSuccess(records);

         }
      });
   }
}
