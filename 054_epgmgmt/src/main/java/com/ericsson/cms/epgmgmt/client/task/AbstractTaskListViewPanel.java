/*
 * Shows a partner's tasks in a table with create and refresh buttons, and is the parent that task
 * dialogs call back after a save. Subclasses supply the table element id, the dialog and the data
 * provider. With view permission the constructor builds the table, then the buttons, and starts
 * the first load. The message area comes from outside through setMessageArea, which also hands it
 * to the data provider, so it must be set before the refresh button is used.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIOrderedTask;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.partner.TaskStatusInfoPanel;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.EPGTable;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public abstract class AbstractTaskListViewPanel extends Composite {

  /**
   * Stays null when the view check fails, since the constructor returns before assigning it.
   */
  private UIPartner partner;

  private final EPGComponentMessagesWrapper epgMessages = new EPGComponentMessagesWrapper();
  private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

  private MessageArea messageArea;
  private final HorizontalContainer buttonPanel = new HorizontalContainer();
  private Table<Long, UIOrderedTask> taskTable;
  private AbstractTaskDataProvider dataProvider;

  /**
   * Most recent dialog opened by the create button, or one set from outside.
   */
  private AbstractTaskDialog taskDialog;

  private final AbstractTaskTab parent;

  public AbstractTaskListViewPanel(UIPartner partner, AbstractTaskTab parent) {
    this.parent = parent;

    // Without View permission, init never runs, so partner, the table and the data provider stay
    // null and an empty panel is the widget.
    if (!AuthManager.isAuthorized("EPGManager_View")) {
      PopupBuilder.alert(epgMessages.permissionDenied());
      initWidget(new SimplePanel());
      return;
    }

    this.partner = partner;
    init();
  }

  /**
   * The table goes above the buttons, and the widget is set before the first load starts.
   */
  private void init() {
    VerticalContainer mainContainer = new VerticalContainer();
    mainContainer.setSpacing(5);
    mainContainer.add(createTable());
    mainContainer.add(createButtonPanel());
    super.initWidget(mainContainer);

    refreshTable();
  }

  /**
   * The first call initializes the table asynchronously and refreshes only once that succeeds;
   * later calls refresh straight away. A failed initialization shows its localized message in the
   * message area.
   */
  private void refreshTable() {
    if (!taskTable.isInitialized()) {
      taskTable.initialize(new NeptuneAsyncCallback<Void>() {
        @Override
        public void onNeptuneFailure(Throwable caught) {
          messageArea.setErrorMessage(caught.getLocalizedMessage());
        }

        @Override
        public void onNeptuneSuccess(Void result) {
          taskTable.refresh();
        }
      });
    } else {
      taskTable.refresh();
    }
  }

  /**
   * The data provider is made first because the Table is built on it. Provider partners get the
   * provider status label, and every other partner type gets the receiver label.
   */
  private EPGTable createTable() {
    dataProvider = getDataProvider(partner, this);

    HorizontalContainer statusBar;
    if (partner.getPartnerType() == PartnerType.Provider) {
      statusBar = TaskStatusInfoPanel.createStatusBar(constants.jobExecuteLogStatusInofProviderLabel());
    } else {
      statusBar = TaskStatusInfoPanel.createStatusBar(constants.jobExecuteLogStatusInofReceiverLabel());
    }

    taskTable = new Table<Long, UIOrderedTask>(dataProvider);
    // getId here is the subclass's abstract method, which gives the table element its DOM id.
    taskTable.getElement().setId(getId());
    return new EPGTable(taskTable, statusBar, null);
  }

  /**
   * Create is added only with the create right. Refresh is always added; it clears messages before
   * reloading. The whole panel is hidden for an inactive partner.
   */
  private HorizontalContainer createButtonPanel() {
    if (AuthManager.isAuthorized("EPGManager_View")) {
      final AbstractTaskListViewPanel viewPanel = this;

      if (AuthManager.isAuthorized("EPGManager_CreatTask")) {
        ButtonWidget createButton = ButtonFactory.createCreateImageButton(new ClickHandler() {
          @Override
          public void onClick(ClickEvent event) {
            // Each click builds a new dialog with this panel as parent, keeps it in taskDialog and
            // centres it.
            taskDialog = getDialog(partner, viewPanel);
            taskDialog.center();
          }
        });
        buttonPanel.add(createButton);
      }

      ButtonWidget refreshButton = ButtonFactory.createRefreshImageButton(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          messageArea.reset();
          taskTable.refresh();
        }
      });
      buttonPanel.add(refreshButton);

      buttonPanel.setVisible(partner.isActive());
    }
    return buttonPanel;
  }

  // ****************************************************** Views ******************************************************
  public void refresh() {
    // Called by dialogs after a save. It re-reads partner activity for button visibility, reloads
    // the table and has the parent tab resize its scroll panel.
    buttonPanel.setVisible(partner.isActive());
    taskTable.refresh();
    parent.updateScrollPanelSize();
  }

  // ************************************************** Getters/Setters ************************************************
  public void setPartner(UIPartner partner) {
    // The panel and the data provider each hold the partner, so they are updated together.
    this.partner = partner;
    dataProvider.setPartner(partner);
  }

  public void setMessageArea(MessageArea messageArea) {
    this.messageArea = messageArea;
    dataProvider.setMessageArea(messageArea);
  }

  public MessageArea getMessageArea() {
    return messageArea;
  }

  public AbstractTaskDialog getTaskDialog() {
    return taskDialog;
  }

  public void setTaskDialog(AbstractTaskDialog dialog) {
    this.taskDialog = dialog;
  }

  // ***************************************** Abstract Methods **********************************************
  abstract String getId();
  
  abstract AbstractTaskDialog getDialog(UIPartner partner, AbstractTaskListViewPanel parent);
  
  abstract AbstractTaskDataProvider getDataProvider(UIPartner partner, AbstractTaskListViewPanel parent);

}
