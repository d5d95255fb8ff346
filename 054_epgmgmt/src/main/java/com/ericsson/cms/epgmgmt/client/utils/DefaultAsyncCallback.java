/*
 * Provides an RPC callback whose failure path hides an optional busy indicator and shows the error
 * in an optional MessageArea or, when none is given, in an alert popup. onSuccess does nothing, so
 * code that needs the result overrides it.
 */
package com.ericsson.cms.epgmgmt.client.utils;

import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

public class DefaultAsyncCallback<T> implements AsyncCallback<T> {

  private final MessageArea msgArea;
  private final BusyIndicator busyIndicator;

  public DefaultAsyncCallback() {
    this(null, null);
  }

  public DefaultAsyncCallback(MessageArea msgArea) {
    this.msgArea = msgArea;
    this.busyIndicator = null;
  }

  public DefaultAsyncCallback(BusyIndicator busyIndicator) {
    this.msgArea = null;
    this.busyIndicator = busyIndicator;
  }

  public DefaultAsyncCallback(MessageArea msgArea, BusyIndicator busyIndicator) {
    this.msgArea = msgArea;
    this.busyIndicator = busyIndicator;
  }

  @Override
  public void onFailure(Throwable caught) {
    // Either field may be null depending on the constructor used, hence the checks.
    if (busyIndicator != null) {
      busyIndicator.hide();
    }
    if (msgArea != null) {
      msgArea.setErrorMessage(caught.getLocalizedMessage());
    } else {
      PopupBuilder.alert(caught.getLocalizedMessage());
    }

  }

  /**
   * Leaves any busy indicator showing; an override that wants it hidden on success must hide it
   * itself.
   */
  @Override
  public void onSuccess(T result) {

  }

}
