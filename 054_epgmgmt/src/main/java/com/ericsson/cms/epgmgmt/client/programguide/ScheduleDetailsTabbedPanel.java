/*
 * Shows one schedule and its program as a modal popup with four detail tabs and a row of action
 * buttons for delete, edit toggle, save, copy and close. The constructor takes the per-field
 * editable settings for the schedule and the program from the supplied config map, then builds the
 * buttons and tabs. Each tab is stored in detailTabs at a fixed index, and every button handler
 * walks those indices to validate, check for changes, enable editing or clear messages. Save and
 * delete go through the async dispatch service. A successful call sets dataUpdated and closes the
 * popup, and closing refreshes the owning table view only when that flag is set.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.DeleteScheduleByIdAction;
import com.ericsson.cms.epgmgmt.shared.UpdateProgramAction;
import com.ericsson.cms.epgmgmt.shared.UpdateScheduleAction;
import com.ericsson.cms.epgmgmt.shared.VoidResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;
import java.util.Map;

public class ScheduleDetailsTabbedPanel extends PopupPanel {

    private VerticalContainer contentContainer;
    private final TabContainer tabContainer = new TabContainer();
    private final MessageArea messageArea = new MessageArea();
    private final HorizontalContainer buttonPanel = new HorizontalContainer();

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    private final EPGProgramGuideTableView epgProgramGuideTableView;

    private IProgramGuideDetailsTab[] detailTabs; //detailTabs[0] is ScheduleDetailsPanel; [1] is the schedule GenericDetailsPanel; [2] is ProgramDetailsPanel; [3] is the program GenericDetailsPanel
    private UiSchedule uiSchedule;

    private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    /**
     * Both config maps stay null when the incoming configs carry an error message, which leaves
     * every field and generic tab read-only.
     */
    private Map<String, Object> scheduleFieldConfigs = null;
    private Map<String, Object> programFieldConfigs = null;
    /**
     * Set only by a successful delete or update callback; closePanel reads it to decide whether
     * the table view must be refreshed.
     */
    private boolean dataUpdated;

    private ClickHandler editIconClickHandler;
    private ButtonWidget saveButton; // disabled by default
    private ButtonWidget deleteButton;
    private ButtonWidget updateEnableButton;
    private ButtonWidget editEnableButton;
    private ButtonWidget readOnlyButton;
    private HorizontalContainer buttonContainer;

    /**
     * Held only for the getter and setter; no logic in this class reads it.
     */
    private boolean isEdit = false;

    ButtonWidget cancelButton;
    private static final int INDEX_SCHEDULE_DETAIL = 0;
    private static final int INDEX_SCHEDULE_GENERIC_DETAIL = 1;
    private static final int INDEX_PROGRAM_DETAIL = 2;
    private static final int INDEX_PROGRAM_GENERIC_DETAIL = 3;

    public ScheduleDetailsTabbedPanel(final EPGProgramGuideTableView epgProgramGuideTableView, UiSchedule uiSchedule, Map<String, Object> editableConfigs) {
        super();

        this.epgProgramGuideTableView = epgProgramGuideTableView;
        this.uiSchedule = uiSchedule;
        setModal(true);
        setGlassEnabled(true);

        // When the error-message key has a value, the field configs are not read at all, so
        // initButton sees two empty maps and disables the edit toggle.
        String errorMessages = (String) editableConfigs.get(constants.errorMessage());
        if (errorMessages == null) {
            scheduleFieldConfigs = (Map<String, Object>) editableConfigs.get(constants.scheduleLabel());
            programFieldConfigs = (Map<String, Object>) editableConfigs.get(constants.programLabel());
        }
        initWidgets();
    }

    private void initWidgets() {
        contentContainer = new VerticalContainer();
        contentContainer.addStyleName("epg_PopupContent");
        contentContainer.addStyleName("epg_content_with_padding_border");

        initButton();

        LabelWidget header = new LabelWidget(constants.programLabel() + " : " + uiSchedule.getProgramTitle());
        header.setTitle(uiSchedule.getProgramTitle());

        //Add a tip to show cannot edit sometime
        if (uiSchedule.getUiProgram().isEmptyRecord()) {
            // An empty program record replaces the title header with a tip styled as an error,
            // because its program fields and generics are also made read-only further down.
            header = new LabelWidget(constants.programLabel() + " : " + constantsMsg.cannotEditProgramTip());
            header.setTitle(constantsMsg.cannotEditProgramTip());
            header.addStyleName("epg-errorMessage");
        }
        header.addStyleName("epg-pg-detail-title");

        // The array must exist before createTabs, since each insert method fills its own slot and
        // later loops read all four.
        detailTabs = new IProgramGuideDetailsTab[4];
        createTabs();

        // The message area is cleared and added first so error text shows above the header and the
        // tabs.
        messageArea.reset();
        contentContainer.add(messageArea);
        contentContainer.add(header);
        contentContainer.add(tabContainer);
        tabContainer.addStyleName("epg-pg-detail-s-tab");

        final VerticalPanel main = new VerticalPanel();
        main.add(contentContainer);
        main.add(buttonPanel);

        setWidget(main);
    }

    private void initButton() {
        buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        buttonPanel.setWidth("100%");
        buttonContainer = new HorizontalContainer();

        // The delete button is created only with this permission, so deleteButton can stay null
        // and every use of it checks for null.
        if (AuthManager.isAuthorized("EPGManager_Delete")) {
            deleteButton = createDeleteButton();
            buttonContainer.add(deleteButton);
        }

        // The read-only button is built here but not added; exchangeButton swaps it into the
        // toggle slot once editing is switched on.
        createReadonlyButton();
        updateEnableButton = createEditEnableButton();
        // The edit toggle stays disabled when neither the schedule nor the program has any
        // editable-field config, for example after an error message.
        if (CollectionUtils.isEmpty(scheduleFieldConfigs) && CollectionUtils.isEmpty(programFieldConfigs))
            WidgetUtils.enableButton(updateEnableButton, false);
        buttonContainer.add(updateEnableButton);

        saveButton = createSaveButton();
        buttonContainer.add(saveButton);
        buttonContainer.add(createCopyButton());

        cancelButton = createCloseButton();
        // close button
        buttonContainer.add(cancelButton);
        buttonPanel.add(buttonContainer);
        buttonPanel.addStyleName("epg-button-panel");
    }

    public ButtonWidget createCloseButton() {
        return ButtonFactory.createCloseButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // isDetailChanged also selects the first changed tab, so the user sees that tab
                // behind the abort-edit confirmation.
                if (!isDetailChanged()) {
                    closePanel();
                } else {
                    PopupBuilder.confirmWithOkAction(constants.abortEditAlert(), new CallbackAction() {
                        @Override
                        public void doAction() {
                            closePanel();
                        }
                    });
                }
            }
        });
    }

    private ButtonWidget createSaveButton() {
        ButtonWidget saveButton = ButtonFactory.createSaveImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Validation runs over tabs 0 to 3 in order and stops at the first failure,
                // selecting that tab and saving nothing.
                for (int i = 0; i <= INDEX_PROGRAM_GENERIC_DETAIL; i++) {
                    if (!detailTabs[i].validate()) {
                        selectTab(i);
                        return;
                    }
                }

                // Saving with nothing changed simply closes the popup without any dispatch call.
                if (!isDetailChanged()) {
                    closePanel();
                    return;
                }

                resetAllErrorMessages();

                // The schedule is sent when either schedule tab changed; its generics always come
                // from the generic tab so that both edits travel in one update.
                if (detailTabs[INDEX_SCHEDULE_DETAIL].isChanged() || detailTabs[INDEX_SCHEDULE_GENERIC_DETAIL].isChanged()) {
                    UiSchedule updatedUiSchedule = (UiSchedule) detailTabs[INDEX_SCHEDULE_DETAIL].getUpdatedModel();
                    updatedUiSchedule.setGenerics((List) detailTabs[INDEX_SCHEDULE_GENERIC_DETAIL].getUpdatedModel());

                    updateSchedule(updatedUiSchedule);
                }

                // A program update is dispatched on its own, so when both schedule and program
                // changed, two calls run and each callback may close the popup.
                if (detailTabs[INDEX_PROGRAM_DETAIL].isChanged() || detailTabs[INDEX_PROGRAM_GENERIC_DETAIL].isChanged()) {
                    UiProgram updateUiProgram = (UiProgram) detailTabs[INDEX_PROGRAM_DETAIL].getUpdatedModel();
                    updateUiProgram.setGenerics((List) detailTabs[INDEX_PROGRAM_GENERIC_DETAIL].getUpdatedModel());

                    updateProgram(updateUiProgram);
                }
            }
        });
        // Save starts disabled and is enabled only by the edit toggle.
        WidgetUtils.enableButton(saveButton, false);
        return saveButton;
    }

    private void deleteSchedule() {
        dispatchService.execute(new DeleteScheduleByIdAction(uiSchedule.getProviderId(),
                uiSchedule.getScheduleId()), new UIHandler<VoidResult>() {

                    @Override
                    public void onSuccess(VoidResult result) {
                        // Setting the flag before closePanel makes the close also refresh the
                        // table, and the search panel is refreshed after that.
                        dataUpdated = true;
                        closePanel();
                        epgProgramGuideTableView.refreshSearchPanel();
                    }
                });
    }
    
    private ButtonWidget createDeleteButton() {
        return ButtonFactory.createDeleteImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                String msg = constantsMsg.deleteScheduleConfirmation(uiSchedule.getUiProgram().getTitle());
                CallbackAction okAction = new CallbackAction() {
                    
                    @Override
                    public void doAction() {
                        deleteSchedule();
                    }
                };
                PopupBuilder.confirmWithOkAction(msg, okAction);
            }
        });
    }

    private ButtonWidget createEditEnableButton() {
        editEnableButton = ButtonFactory.createUpdateEnableImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Switching to edit mode puts the read-only button into the toggle slot, unlocks
                // all four tabs and enables save; the read-only handler undoes each step.
                exchangeButton(readOnlyButton);
                for (int i = 0; i <= INDEX_PROGRAM_GENERIC_DETAIL; i++) {
                    detailTabs[i].enableUpdate(true);
                }
                WidgetUtils.enableButton(saveButton, true);
            }
        });
        return editEnableButton;
    }

    private ButtonWidget createReadonlyButton() {
        readOnlyButton = ButtonFactory.createUpdateDisableImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                exchangeButton(editEnableButton);
                for (int i = 0; i <= INDEX_PROGRAM_GENERIC_DETAIL; i++) {
                    detailTabs[i].enableUpdate(false);
                }
                WidgetUtils.enableButton(saveButton, false);
            }
        });
        return readOnlyButton;
    }

    // The edit/read-only toggle follows the delete button, which is only present when authorized
    private void exchangeButton(Widget w) {
        // Example: with delete present the container holds delete, toggle, save, copy, close, so
        // index 1 is replaced; without delete the toggle is at index 0.
        int index = (deleteButton != null) ? 1 : 0;
        buttonContainer.remove(index);
        buttonContainer.insert(w, index);
    }

    public void closePanel() {
        this.hide();
        // A plain close with no successful save or delete hides the popup without reloading the
        // table.
        if (dataUpdated) {
            this.epgProgramGuideTableView.refresh();
        }
    }

    private void createTabs() {
        tabContainer.addStyleName("nwt-reszc-tabContainer");
        tabContainer.setWidth("100%");

        // Tabs are inserted at their fixed indices in ascending order, so each insert position
        // already exists and matches the detailTabs slot.
        insertScheduleDetailsTab();
        insertScheduleGenericDetailsTab();
        insertProgramDetailsTab();
        insertProgramGenericDetailsTab();

        tabContainer.addSelectionHandler(createSelectionHandler());
        // The selection handler is attached first, so this initial selection also runs it and
        // enables delete for the schedule tab.
        selectTab(INDEX_SCHEDULE_DETAIL);
    }

    private void insertProgramGenericDetailsTab() {
        Boolean originalEditableValue = getGenericEditable(programFieldConfigs, constants.programGeneric());
        Boolean isEmptyProgram = uiSchedule.getUiProgram().isEmptyRecord();
        // Program generics are editable only if the config allows it and the program record is not
        // empty.
        Boolean isProgramGenericEditable = originalEditableValue && !isEmptyProgram;
        GenericDetailsPanel progGenericDetails = new GenericDetailsPanel(uiSchedule.getUiProgram().getGenerics(), uiSchedule.getProviderId(), uiSchedule.getUiProgram().getProgramId(), isProgramGenericEditable);
        tabContainer.insert(progGenericDetails, constants.programGeneric(), INDEX_PROGRAM_GENERIC_DETAIL);
        detailTabs[INDEX_PROGRAM_GENERIC_DETAIL] = progGenericDetails;
    }

    private void insertProgramDetailsTab() {
        // Each program field flag is overwritten in the config map itself with flag AND
        // not-empty-record, so an empty program makes every field read-only.
        if (CollectionUtils.isNotEmpty(programFieldConfigs)) {
            Boolean isEmptyProgram = uiSchedule.getUiProgram().isEmptyRecord();
            for (Map.Entry<String, Object> entry : programFieldConfigs.entrySet()) {
                Boolean originalValue = (Boolean) entry.getValue();
                Boolean updatedValue = originalValue && !isEmptyProgram;
                entry.setValue(updatedValue);
            }
        }
        ProgramDetailsPanel progDetails = new ProgramDetailsPanel(uiSchedule.getUiProgram(), programFieldConfigs);
        tabContainer.insert(progDetails, constants.programLabel(), INDEX_PROGRAM_DETAIL);
        detailTabs[INDEX_PROGRAM_DETAIL] = progDetails;
    }

    private void insertScheduleGenericDetailsTab() {
        GenericDetailsPanel schGenericDetails = new GenericDetailsPanel(uiSchedule.getGenerics(), uiSchedule.getProviderId(),
                uiSchedule.getScheduleId(), getGenericEditable(scheduleFieldConfigs, constants.scheduleGeneric()));
        tabContainer.insert(schGenericDetails, constants.scheduleGeneric(), INDEX_SCHEDULE_GENERIC_DETAIL);
        detailTabs[INDEX_SCHEDULE_GENERIC_DETAIL] = schGenericDetails;
    }

    private void insertScheduleDetailsTab() {
        ScheduleDetailsPanel schDetails = new ScheduleDetailsPanel(uiSchedule, scheduleFieldConfigs);
        tabContainer.insert(schDetails, constants.scheduleLabel(), INDEX_SCHEDULE_DETAIL);
        detailTabs[INDEX_SCHEDULE_DETAIL] = schDetails;
    }

    private Boolean getGenericEditable(Map<String, Object> editableFieldsConfigs, String key) {
        // A missing map, an empty map or an absent key all mean not editable.
        if (CollectionUtils.isEmpty(editableFieldsConfigs))
            return false;

        if (editableFieldsConfigs.get(key) == null)
            return false;

        return (Boolean) editableFieldsConfigs.get(key);
    }

    public SelectionHandler<Integer> createSelectionHandler() {
        return new SelectionHandler<Integer>() {

            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                // Delete is enabled only while the schedule details tab is selected and is greyed
                // out on the other three tabs.
                switch (event.getSelectedItem()) {
                    case INDEX_SCHEDULE_DETAIL:
                        if (deleteButton != null) {
                            deleteButton.setEnabled(true);
                        }
                        break;
                    case INDEX_SCHEDULE_GENERIC_DETAIL:
                    case INDEX_PROGRAM_DETAIL:
                    case INDEX_PROGRAM_GENERIC_DETAIL:
                        if (deleteButton != null) {
                            deleteButton.setEnabled(false);
                        }
                        break;
                }
            }
        };
    }

    protected int getSelectedTab() {
        return tabContainer.getTabBar().getSelectedTab();
    }

    private void showErrorMessage(String err) {
        messageArea.setErrorHTML(err);
    }

    boolean isDataUpdated() {
        return dataUpdated;
    }

    ClickHandler getEditIconClickHandler() {
        return editIconClickHandler;
    }

    public void resetAllErrorMessages() {
        messageArea.reset();

        // Clears the popup's own message area, then each tab's message area, before a new save
        // attempt.
        for (int i = 0; i <= INDEX_PROGRAM_GENERIC_DETAIL; i++) {
            detailTabs[i].resetMessageArea();
        }
    }

    public void updateSchedule(UiSchedule uiSchedule) {
        dispatchService.execute(new UpdateScheduleAction(uiSchedule), new UIHandler<BooleanResult>() {

            @Override
            public void onSuccess(BooleanResult result) {
                // A null or false result is treated as a conflict: the popup stays open and shows
                // the conflict error.
                if (result != null && result.isTrue()) {
                    dataUpdated = true;
                    closePanel();
                } else {
                    showErrorMessage(constants.errorConflict());
                }
            }

        });

    }

    public void updateProgram(UiProgram uiProgram) {
        dispatchService.execute(new UpdateProgramAction(uiProgram), new UIHandler<BooleanResult>() {
            @Override
            public void onSuccess(BooleanResult result) {
                // The program callback does not inspect the result; any success response marks
                // data as updated and closes the popup.
                dataUpdated = true;
                closePanel();
            }
        });
    }

    public ButtonWidget createCopyButton() {
        return ButtonFactory.createCopyScheduleImageButton(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Unchanged details hide this popup right away and open the copy form centered
                // with this panel passed in; changed details need confirmation first.
                if (!isDetailChanged()) {
                    ScheduleDetailsTabbedPanel.this.hide();
                    new CopyScheduleForm(uiSchedule, ScheduleDetailsTabbedPanel.this).center();
                    return;
                }
                String msg = constants.abortEditAlert();

                CallbackAction okAction = new CallbackAction() {

                    @Override
                    public void doAction() {
                        ScheduleDetailsTabbedPanel.this.hide();
                        new CopyScheduleForm(uiSchedule, ScheduleDetailsTabbedPanel.this).center();

                    }
                };

                PopupBuilder.confirmWithOkAction(msg, okAction);
            }
        });
    }

    public boolean isDetailChanged() {
        boolean isChanged = false;
        // Returns at the first changed tab after selecting it, so a call also moves the tab
        // selection as a side effect.
        for (int i = 0; i <= INDEX_PROGRAM_GENERIC_DETAIL; i++) {
            if (detailTabs[i].isChanged()) {
                selectTab(i);
                isChanged = true;
                break;
            }
        }
        return isChanged;
    }

    private void selectTab(int index) {
        tabContainer.selectTab(index);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

}
