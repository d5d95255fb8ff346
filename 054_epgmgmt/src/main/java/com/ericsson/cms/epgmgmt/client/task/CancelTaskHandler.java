/*
 * Cancels a job, from a click on a cancel image or from a direct call. It asks the server whether
 * the job can still be cancelled both before showing the confirmation and again after the user
 * accepts it. A job whose local flag says it cannot be cancelled is ignored, and a false answer
 * from the server shows a critical-step alert and stops. job and cancelButton are fields
 * overwritten on each call, so one handler follows one cancellation at a time.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIJobStatus;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.EventImage;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CancelJobAction;
import com.ericsson.cms.epgmgmt.shared.IsJobCancellableAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

/**
 * Click handler which cancels a running job after checking that it can be
 * cancelled and asking the user for confirmation.
 */
public final class CancelTaskHandler implements ClickHandler {
  private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
  private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
  private Widget cancelButton;
  private AsyncCallback<VoidResult> cancelDoneCallback = new DefaultAsyncCallback<VoidResult>();
  private UIJobStatus job;

  @Override
  public void onClick(ClickEvent event) {
    // The click source must be an EventImage whose attached value is the job status.
    EventImage<UIJobStatus> src = (EventImage<UIJobStatus>) event.getSource();
    cancelButton = src;
    cancelTask(src.getAttached(), src);
  }

  public void cancelTask(UIJobStatus job, Widget cancelButton) {
    this.job = job;
    this.cancelButton = cancelButton;

    // The local flag is checked first, so no server call is made for a job already known not to be
    // cancellable, including one this handler has just started cancelling.
    if (!job.isCancellable()) {
      return;
    }

    // This first server check only opens the confirmation; the Boolean passed in is always true,
    // because a false answer never reaches the callback.
    checkCancellable(new DefaultAsyncCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean result) {
        confirmCancelTask();
      }
    });
  }

  private void confirmCancelTask() {
    String message = messages.cancelMessage();
    CallbackAction okAction = new CallbackAction() {
      @Override
      public void doAction() {
        // Checks again after the user confirms, since time has passed while the confirmation was
        // open.
        checkCancellable(new DefaultAsyncCallback<Boolean>() {

          @Override
          public void onSuccess(Boolean result) {

            // With a button, the button is disabled and shows the job's step with a cancelling
            // label, and the job is marked not cancellable so a later click returns early.
            if (cancelButton != null) {
              WidgetUtils.disableTaskCancelButton(cancelButton, job.getStep(), "Cancelling");
              job.setCancellable(false);
            }

            // The cancel request is keyed by task id, while both checks use the job id.
            dispatchService.execute(new CancelJobAction(job.getTaskId()), cancelDoneCallback);

          }
        });
      }
    };

    PopupBuilder.confirmWithOkAction(message, okAction);
  }

  /**
   * callback may be null; then a false answer still shows the alert and a true answer does nothing
   * more.
   */
  public void checkCancellable(final AsyncCallback<Boolean> callback) {
    IsJobCancellableAction action = new IsJobCancellableAction(job.getJobId());
    dispatchService.execute(action, new DefaultAsyncCallback<BooleanResult>() {
      @Override
      public void onSuccess(BooleanResult isCancellable) {
        if (!isCancellable.isTrue()) {
          PopupBuilder.alert(messages.criticalStep(job.getStep()));
          return;
        }
        if (callback != null) {
          callback.onSuccess(isCancellable.isTrue());
        }
      }

    });
  }
}
