/*
 * Editable two-column grid of UiCurrency rows, with name and symbol as text inputs, built on
 * AbstractEditableTable. createTable adds both columns, each with an updater that clears the
 * parent's messages, writes the value into the row and marks the table dirty. It also installs
 * comparators that put null values first, and sorts the rows by name once when the table is built.
 * addNewRecord appends a blank row. getCollapsedRecordList filters out incomplete rows, so only
 * usable currencies are passed on for saving.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.currency;

import com.ericsson.cms.contractmgmt.client.MaxLenTextInputCell;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.table.AbstractEditableTable;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CurrencyListTable extends AbstractEditableTable<UiCurrency>
{
   public CurrencyListTable(String title, String recordDisplayName, boolean subField)
   {
      super(title, recordDisplayName, subField);
   }

   public CurrencyListTable(ClearMessagesCallback clearMessagesCallback, String recordDisplayName)
   {
      super(new ArrayList<UiCurrency>(), clearMessagesCallback, recordDisplayName);
   }

   /**
    * Keeps only non-null rows whose name and symbol both contain a non-blank character. For
    * example, ("Euro","EUR"), ("Dollar"," ") and null yield only the first row. The blank check
    * trims, but the kept values are returned untrimmed, so " Euro " stays as is.
    */
   @Override
   public List<UiCurrency> getCollapsedRecordList()
   {
      List<UiCurrency> collapsedList = new ArrayList<UiCurrency>();

      for (UiCurrency curCurrency : getRecords())
      {
         if (curCurrency != null)
         {
            if (curCurrency.getName() != null
                  && !curCurrency.getName().trim().isEmpty()
                  && curCurrency.getSymbol() != null
                  && !curCurrency.getSymbol().trim().isEmpty())
            {
               collapsedList.add(curCurrency);
            }
         }
      }

      return collapsedList;
   }

   @Override
   public void addNewRecord()
   {
      // The new row has a null name and symbol. The columns show these as empty strings, and
      // getCollapsedRecordList leaves the row out until both are filled.
      getRecords().add(new UiCurrency());
   }

   @Override
   protected void createTable(CellTable<UiCurrency> table)
   {
      Column<UiCurrency, String> nameColumn = createNameColumn();
      table.addColumn(nameColumn, constants.currency());

      Column<UiCurrency, String> symbolColumn = createSymbolColumn();
      table.addColumn(symbolColumn, constants.currencySymbolColumn());

      // The handler sorts the data provider's backing list in place, so sorting reorders the same
      // rows that getRecords and the updaters work on.
      ColumnSortEvent.ListHandler<UiCurrency> sortHandler =
            new ColumnSortEvent.ListHandler<UiCurrency>(dataProvider.getList());
      Comparator<UiCurrency> nameCompare = new Comparator<UiCurrency>()
      {
         @Override
         public int compare(UiCurrency o1, UiCurrency o2)
         {
            // Rows with a null name sort first: a null on the left gives -1, and a null on the
            // right gives 1. Two nulls compare as equal.
            int i = 0;
            if (o1 != null && o1.getName() != null)
            {
               if (o2 != null && o2.getName() != null)
               {
                  i = o1.getName().compareTo(o2.getName());
               }
               else
               {
                  i = 1;
               }
            }
            else
            {
               i = (o2 != null && o2.getName() != null) ? -1 : 0;
            }
            return i;
         }
      };

      sortHandler.setComparator(nameColumn, nameCompare);

      // Uses the same null-first rule as the name comparator. For example, symbols null, "$" and
      // "EUR" sort as null, "$", "EUR".
      sortHandler.setComparator(symbolColumn, new Comparator<UiCurrency>()
      {
         @Override
         public int compare(UiCurrency o1, UiCurrency o2)
         {
            int i = 0;
            if (o1 != null && o1.getSymbol() != null)
            {
               if (o2 != null && o2.getSymbol() != null)
               {
                  i = o1.getSymbol().compareTo(o2.getSymbol());
               }
               else
               {
                  i = 1;
               }
            }
            else
            {
               i = (o2 != null && o2.getSymbol() != null) ? -1 : 0;
            }
            return i;
         }
      });

      // The handler is registered before the sort is fired, so pushing nameColumn and firing the
      // event sorts the rows ascending by name as soon as the table is built.
      table.addColumnSortHandler(sortHandler);
      table.getColumnSortList().push(nameColumn);
      ColumnSortEvent.fire(table, table.getColumnSortList());
   }

   private Column<UiCurrency, String> createNameColumn()
   {
      Column<UiCurrency, String> nameColumn = new Column<UiCurrency, String>(new MaxLenTextInputCell())
      {
         @Override
         public String getValue(UiCurrency currencyRecord)
         {
            // Null is shown as "", so an empty cell edited and saved again stores "" rather than
            // null.
            return currencyRecord.getName() == null ? "" : currencyRecord.getName();
         }
      };

      nameColumn.setFieldUpdater(new FieldUpdater<UiCurrency, String>()
      {
         @Override
         public void update(int index, UiCurrency currencyRecord, String value)
         {
            // Clearing the parent's messages first keeps a message from an earlier save or load
            // from staying visible after the user edits the data.
            clearParentMessages();
            currencyRecord.setName(value);
            setDirty();
         }
      });
      nameColumn.setSortable(true);
      nameColumn.setDefaultSortAscending(true);
      return nameColumn;
   }

   private Column<UiCurrency, String> createSymbolColumn()
   {
      Column<UiCurrency, String> symbolColumn = new Column<UiCurrency, String>(new MaxLenTextInputCell())
      {
         @Override
         public String getValue(UiCurrency currencyRecord)
         {
            return currencyRecord.getSymbol() == null ? "" : currencyRecord.getSymbol();
         }
      };

      symbolColumn.setFieldUpdater(new FieldUpdater<UiCurrency, String>()
      {
         @Override
         public void update(int index, UiCurrency currencyRecord, String value)
         {
            clearParentMessages();
            currencyRecord.setSymbol(value);
            // After storing the symbol, the row at the updater's index is redrawn before the table
            // is marked dirty.
            redrawRow(index);
            setDirty();
         }
      });
      symbolColumn.setSortable(true);
      symbolColumn.setDefaultSortAscending(true);
      return symbolColumn;
   }

   @Override
   public String getRecordDisplayName()
   {
      // Always returns the currency label from constants, whatever display name was passed to the
      // constructor.
      return constants.currency();
   }
}
