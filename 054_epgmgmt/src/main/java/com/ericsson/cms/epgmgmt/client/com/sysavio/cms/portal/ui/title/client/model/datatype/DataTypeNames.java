/*
 * Localized display names for the six field data types. UIFieldDataType gets an instance through
 * GWT.create, and only on the client.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.i18n.client.Constants;

public interface DataTypeNames extends Constants {

  String booleanName();

  String integerName();

  String floatName();

  String dateName();

  String timeName();

  String stringName();

}
