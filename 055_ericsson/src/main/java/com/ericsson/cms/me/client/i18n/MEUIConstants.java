/*
 * GWT Constants whose keys default to method names, except minrank and maxresults, read from
 * "min.rank" and "max.results".
 */
package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Constants;
import com.google.gwt.i18n.client.LocalizableResource;

public interface MEUIConstants extends Constants {

  String apiKey();
  
  @LocalizableResource.Key("min.rank")
  String minrank();
  
  String secretkey();
  
  @LocalizableResource.Key("max.results")
  String maxresults();
  
  String url(); 
  
  String ForceConflictResolution();
}
