/*
 * Callback receiving the id list of the selection when it changes.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import java.util.List;

public interface SelectionChangedListener {
   void onChanged(List<String> selectedValue);
}
