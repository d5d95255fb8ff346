package com.ericsson.cms.contractmgmt.client.table;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.CellTable;

/**
 * Css for standard widget celltable styling, overrides and additional users css
 *
 */

public interface EditableTableResources extends CellTable.Resources {
  /**
   * The styles used in this widget.
   */
  @Source({ CellTable.Style.DEFAULT_CSS, "cms_editable_celltable.css" })
  CurrencyTableStyle cellTableStyle();

  /**
   * The sort icons override the CellTable defaults. The stylesheet lists the default CSS first and
   * the local file second, so local rules override the defaults.
   */
  @Source("icon_sorting_asc.png")
  ImageResource cellTableSortAscending();

  @Source("icon_sorting_desc.png")
  ImageResource cellTableSortDescending();
  

  /**
   * An empty subtype gives this CSS its own style type, separate from the default CellTable.Style.
   */
  public interface CurrencyTableStyle extends CellTable.Style {
  }
}
