/*
 * Connects the toolbar and move-bar actions to a PopupComplexDataSelector. The selector creates it
 * first and then registers each table as it is built, so these methods work only after buildData
 * has run. Each action picks rows from a table and passes them back to the selector's move
 * methods.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;

import java.util.List;

public class SelectorMediator {
   private PopupComplexDataSelector dataSelector;

   private DataTable selectedCellTable;

   private DataTable filterCellTable;

   public SelectorMediator(PopupComplexDataSelector dataSelector) {
      this.dataSelector = dataSelector;
   }

   public void setFilterCellTable(DataTable filterCellTable) {
      this.filterCellTable = filterCellTable;
   }

   public void setSelectedCellTable(DataTable selectedCellTable) {
      this.selectedCellTable = selectedCellTable;
   }

   public void removeCurrentPageFromSelection() {
      dataSelector.removeDataToLeftPanel(selectedCellTable.getVisibleItems(), true);
   }

   public void removeSelectedDataFromSelection() {
      List<UIFilterEntity> fes = selectedCellTable.getCellTableAllRowCheckedValues();
      // True when the checked rows number the same as the visible page, which the table receives
      // as its one-page removal flag.
      boolean removeOnePage = fes.size() == selectedCellTable.getVisibleItems().size();
      dataSelector.removeDataToLeftPanel(fes, removeOnePage);
   }

   public void addSelectedToSelection() {
      List<UIFilterEntity> fes = filterCellTable.getCellTableAllRowCheckedValues();
      boolean removeOnePage = fes.size() == filterCellTable.getVisibleItems().size();
      dataSelector.removeDataToRightPanel(fes, removeOnePage);
   }

   public void addCurrentPageToSelection() {
      List<UIFilterEntity> fes = filterCellTable.getVisibleItems();
      // The whole visible page moves, so the flag is always true here.
      dataSelector.removeDataToRightPanel(fes, true);
   }

   public int importSelection(String dataInCSVFile) {
      return dataSelector.importSelection(dataInCSVFile);
   }

   public List<UIFilterEntity> getSelectedValue() {
      return dataSelector.getSelectedValue();
   }
}
