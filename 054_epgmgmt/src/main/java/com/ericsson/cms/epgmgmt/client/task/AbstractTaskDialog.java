/*
 * Builds a modal popup for creating or editing one task of a partner, and sends the edited task to
 * the server through the dispatch service. Both constructors set up two models: history is the
 * saved state and current is a UITask built from it. Both then run init, which lays out the
 * message area, title, subclass tabs and buttons in that order. Subclasses supply the basic tab,
 * handler binding, defaults, the save click handler and populateTask. validateAndSubmit asks the
 * server to validate a task and, when no messages come back, submit creates or updates it, then
 * hides the dialog and refreshes the owning list panel.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.shared.CreateTaskAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.TaskValidationResult;
import com.ericsson.cms.epgmgmt.shared.UpdateTaskAction;
import com.ericsson.cms.epgmgmt.shared.ValidateTaskAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.common.base.Joiner;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

public abstract class AbstractTaskDialog extends PopupPanel {

  /**
   * Saved state of the task. For a new task it is an empty model with partner id and subclass
   * defaults; for an edit it is the task passed in. Its isNew picks the create or modify right,
   * and enableToDisable compares against it.
   */
  protected UITask history;
  /**
   * Working model built from history with the UITask constructor; the title reads its name and the
   * plugin properties tab receives both models.
   */
  protected UITask current;
  protected final UIPartner partner;

  protected ButtonWidget saveButton;
  protected MessageArea messageArea;
  /**
   * Lets the anonymous handlers below reach the dialog, since this inside them means the handler.
   */
  protected AbstractTaskDialog dialog = this;
  protected final AbstractTaskListViewPanel parent;
  protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
  protected final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
  protected final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
  protected final LabelWidget title = new LabelWidget();

  protected TaskPluginPropertyTab pluginPropertiesTab;

  /**
   * Support create task.
   */
  public AbstractTaskDialog(UIPartner partner, AbstractTaskListViewPanel parent) {
    this.parent = parent;
    this.partner = partner;

    // History gets the partner id and the subclass defaults before current is built from it, so
    // current starts from the filled-in model.
    history = createEmptyModel();
    history.setPartnerId(partner.getId());
    setModelDefaultValue(history);
    current = new UITask(history);

    // init calls the subclass hooks createBasicTab and bindHandler from here, so they run before
    // any subclass field initializers have run.
    init();
  }

  /**
   * Support modify task.
   */
  public AbstractTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent) {
    this.parent = parent;
    this.partner = partner;
    // The task passed in becomes history as it is; no defaults are applied when editing.
    history = task;
    current = new UITask(history);
    init();
  }

  private void init() {
    this.setModal(true);
    this.setAnimationEnabled(true);
    this.setGlassEnabled(true);
    VerticalContainer vc = new VerticalContainer();
    vc.addStyleName("epg_content_with_padding_border");
    // The message area goes in first, so it sits above the title and the tabs.
    initMessageArea(vc);

    // Title is the constant text followed by the task name, or the text alone when the name is
    // null.
    title.setText(constants.taskDetailsTitle() + (current.getName() == null ? "" : current.getName()));
    title.addStyleName("epg-title");
    vc.add(title);
    initContent(vc);

    VerticalContainer main = new VerticalContainer();
    main.addStyleName("epg_PopupContent");

    main.add(vc);
    initButton(main);
    this.add(main);
    this.addStyleName("epg-dialog");
  }

  /**
   * Adds the subclass basic tab first and the plugin properties tab second, selects the first, and
   * calls bindHandler only after both tabs exist so the subclass can attach handlers to them.
   */
  protected void initContent(VerticalContainer vc) {
    TabContainer tabContainer = new TabContainer();
    tabContainer.setWidth("100%");
    tabContainer.addStyleName("tabContainer");

    // The subclass tab must be a Widget as well as an IPartnerTab, because it is cast to Widget
    // for styling and adding.
    IPartnerTab basicTab = createBasicTab();
    ((Widget) basicTab).addStyleName("epg-dialog-tab");
    tabContainer.add((Widget) basicTab, basicTab.getDisplayName());

    pluginPropertiesTab = new TaskPluginPropertyTab(current, history);
    pluginPropertiesTab.addStyleName("epg-dialog-tab");
    tabContainer.add(pluginPropertiesTab, pluginPropertiesTab.getDisplayName());
    tabContainer.selectTab(0);
    vc.add(tabContainer);
    bindHandler();
  } // initContent()

  /**
   * Let each sub class provide own tab.
   */
  protected abstract IPartnerTab createBasicTab();

  /**
   * Our child dialog will override this function and we can provide different
   * logic there.
   */
  abstract protected void bindHandler();

  private void initMessageArea(VerticalContainer vc) {
    messageArea = new MessageArea();
    messageArea.reset();
    HorizontalContainer hc = new HorizontalContainer();
    hc.addStyleName("epg-task-error-panel");
    hc.add(messageArea);
    vc.add(hc);
  } // initMessageArea()

  /**
   * The save button is always built but added only when the partner is active and the user holds
   * the create right for a new history or the modify right otherwise. An inactive partner gets a
   * tip naming its localized partner type instead. The cancel or close button is always added.
   */
  private void initButton(VerticalContainer vc) {
    HorizontalContainer outer = new HorizontalContainer();
    outer.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    outer.setWidth("100%");

    HorizontalContainer hc = new HorizontalContainer();
    if (!partner.isActive()) {
      String partnerLabel = constants.getString(partner.getPartnerType().getLocalizeKey());
      String localizedMessage = messages.cannotEditTaskWhilePartnerIsDisabled(partnerLabel);
      hc.add(new TipWidget(localizedMessage));
    }

    saveButton = ButtonFactory.createSaveImageButton(getSaveButtonClickHandler());

    boolean permitted = (history.isNew())
        ? AuthManager.isAuthorized("EPGManager_CreatTask")
        : AuthManager.isAuthorized("EPGManager_ModifyTask");
    if (partner.isActive() && permitted) {
      hc.add(saveButton);
    }

    // Label is cancel when current has id 0 and close for any other id; either button only hides
    // the dialog.
    String label = (current.getId() == 0) ? constants.buttonLabelCancel() : constants.buttonLabelClose();
    ButtonWidget cancelButton = ButtonFactory.createButton(label, "epg-dataloss-button", new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        dialog.hide();
      }
    });

    hc.add(cancelButton);
    outer.add(hc);
    outer.addStyleName("epg-button-panel");
    vc.add(outer);
  } // initButton()

  /**
   * A new task starts enabled, with an empty primary endpoint and no backup endpoint.
   */
  private UITask createEmptyModel() {
    UITask ut = new UITask();
    ut.setEnabled(true);
    UIEndPoint uep = new UIEndPoint();
    ut.setEndpoint(uep);
    // now set the backup endpoint of the task model to null.
    ut.setBackupEndpoint(null);

    return ut;
  } // createEmptyModel()

  public void clearMessageArea() {
    messageArea.reset();
  }

  /**
   * Try copy current value from UI.
   */
  public abstract UITask populateTask();

  protected abstract ClickHandler getSaveButtonClickHandler();

  /**
   * Set default value for model which is empty.
   */
  protected abstract void setModelDefaultValue(UITask task);

  /**
   * Disable the button in case of the user click twice and ask the task panel to
   * feth the latest data.
   */
  protected void submit(final UITask task, TaskValidationResult result) {
    // Guards against a second click: the button stays disabled while a request is pending, so
    // further calls return at once. Both callbacks below enable it again.
    if (!saveButton.isEnabled()) {
      return;
    }
    saveButton.setEnabled(false);

    // task.isNew chooses CreateTaskAction or UpdateTaskAction. On failure either branch re-enables
    // the button and shows the error in this dialog's message area, leaving the dialog open for
    // another try.
    if (task.isNew()) {
      rpc.execute(new CreateTaskAction(task), new UIHandler<LongResult>() {
        @Override
        public boolean handleFailure(Throwable caught) {
          saveButton.setEnabled(true);
          MessageAreaUtils.handleException(caught, messageArea);
          return false;
        }

        @Override
        public void onSuccess(LongResult result) {
          // On success the dialog hides, the button is re-enabled and the owning list panel
          // reloads its table.
          dialog.hide();
          saveButton.setEnabled(true);
          parent.refresh();
        }
      });

    } else {
      rpc.execute(new UpdateTaskAction(task), new UIHandler<VoidResult>() {
        @Override
        public boolean handleFailure(Throwable caught) {
          saveButton.setEnabled(true);
          MessageAreaUtils.handleException(caught, messageArea);
          return false;
        }

        @Override
        public void onSuccess(VoidResult result) {
          messageArea.setInfoMessage("Task updated.");
          dialog.hide();
          saveButton.setEnabled(true);
          parent.refresh();
        }
      });
    } // else
  }

  /**
   * Validate the task and submit it when validation returns no messages.
   * 
   * @param task
   */
  protected void validateAndSubmit(final UITask task) {
    // Any validation message is shown as an error and nothing is sent; only an empty message list
    // passes the task on to submit.
    UIHandler<TaskValidationResult> handler = new UIHandler<TaskValidationResult>("Fail to validate the Task") {
      @Override
      public void onSuccess(TaskValidationResult result) {
        if (CollectionUtils.isNotEmpty(result.getMessages())) {
          MessageAreaUtils.displayErrorMessages("", result.getMessages(), "", messageArea);
        } else {
          submit(task, result);
        }
      }
    };
    rpc.executeImmediate(new ValidateTaskAction(task), handler);
  }

  /**
   * True only for a stored task (id above 0) whose saved state is enabled and whose new state is
   * disabled. For example, id 5 with history enabled and task disabled gives true; id 0 always
   * gives false.
   */
  protected boolean enableToDisable(UITask task) {
    return task.getId() > 0 && history.isEnabled() && task.isDisabled();
  }
  
  /**
   * Formats names as a bracketed list joined by comma and space, for example a and b give [a, b],
   * and an empty list gives [].
   */
  protected String tasks2String(List<String> tasks) {
    return "[" + Joiner.on(", ").join(tasks) + "]";
  }

}
