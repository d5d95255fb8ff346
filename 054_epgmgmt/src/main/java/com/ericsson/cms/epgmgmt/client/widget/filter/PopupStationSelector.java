/*
 * Configures the generic popup selector for stations, supplying the title, the two search tips and
 * the column headers, all taken from the localized message wrapper.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;

import java.util.ArrayList;
import java.util.List;

public class PopupStationSelector extends PopupComplexDataSelector {

   private static final int COLUMNS_IN_PAGINATION_PANEL = 3;

   private final static EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

   public PopupStationSelector() {
      super(constantsMsg.stationFilterTitle(), createTableColumn(),
            constantsMsg.stationPrimarySearchTip(), constantsMsg.stationSecondarySearchTip());
   }

   /**
    * Static so the constructor can call it inside the super call; the list holds four headers, in
    * the order id, station name, city, call sign.
    */
   private static List<String> createTableColumn() {
      List<String> columnName = new ArrayList<String>(COLUMNS_IN_PAGINATION_PANEL);
      columnName.add(constantsMsg.stationFilterColumnId());
      columnName.add(constantsMsg.stationFilterColumnStationName());
      columnName.add(constantsMsg.stationFilterColumnCity());
      columnName.add(constantsMsg.stationFilterColumnCallSign());
      return columnName;
   }
}
