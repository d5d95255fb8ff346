/*
 * Modal popup for creating a program, with a program details tab, a generics tab, and Save and
 * Cancel buttons. Save validates the tabs in order and jumps to the first failing one. Once
 * validation passes, it merges the generics tab's list into the details tab's model and sends a
 * create request. A positive reply fires a ValueChangeEvent carrying that model and closes the
 * popup; a negative or null reply shows a conflict message and keeps it open. Cancel closes at
 * once unless a tab reports changes, in which case it shows that tab and asks for confirmation.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIGeneric;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.SaveCancelButtonPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.ericsson.cms.epgmgmt.shared.CreateProgramAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

import java.util.List;
import java.util.Map;

public class ProgramCreatePopup extends PopupPanel implements HasValueChangeHandlers<UiProgram> {

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

	private VerticalPanel mainPanel = new VerticalPanel();
	private final MessageArea messageArea = new MessageArea();

	private final TabContainer tabContainer = new TabContainer();
	/**
	 * Holds the tabs at their tab indexes. The loops below run from INDEX_PROGRAM to
	 * INDEX_PROGRAM_GENERIC, so adding a tab means changing the array size and that upper bound
	 * together.
	 */
	private IProgramGuideDetailsTab[] detailTabs;

	private SaveCancelButtonPanel buttonPanel;

	private UiProgram uiProgram;
	/**
	 * Used both as tab positions in tabContainer and as indexes into detailTabs, so the two must
	 * stay aligned.
	 */
	private final int INDEX_PROGRAM = 0;
	private final int INDEX_PROGRAM_GENERIC = 1;
	/**
	 * Passed only to the program details tab.
	 */
	private final Map<String, Object> editableConfigs;

	public ProgramCreatePopup(UiProgram uiProgram, Map<String, Object> editableConfigs) {
		this.uiProgram = uiProgram;
		this.editableConfigs = editableConfigs;
		initWidgets();
		setModal(true);
		setGlassEnabled(true);
	}

	/**
	 * Tabs and the button panel are built first because buttonPanel is null until initButtonPanel
	 * runs, and the steps below add it as a child and align it.
	 */
	private void initWidgets() {
		initTabs();
		initButtonPanel();

		messageArea.reset();

		mainPanel.add(messageArea);
		mainPanel.add(tabContainer);
		mainPanel.add(buttonPanel);
		mainPanel.setCellHorizontalAlignment(buttonPanel, HasHorizontalAlignment.ALIGN_CENTER);

		mainPanel.addStyleName("epg_PopupContent");
		mainPanel.addStyleName("epg_content_with_padding_border");
		mainPanel.addStyleName("epg-program-guide-schedule-detail-panel");

		setWidget(mainPanel);
	}

	private void initTabs() {
		tabContainer.addStyleName("nwt-reszc-tabContainer");
		tabContainer.setWidth("100%");

		this.detailTabs = new IProgramGuideDetailsTab[2];

		ProgramDetailsPanel progDetails = new ProgramDetailsPanel(uiProgram, editableConfigs);
		tabContainer.insert(progDetails, constants.programLabel(), INDEX_PROGRAM);
		detailTabs[INDEX_PROGRAM] = progDetails;

		GenericDetailsPanel progGenericDetails = new GenericDetailsPanel(uiProgram.getGenerics(),
				uiProgram.getProviderId(), uiProgram.getProgramId(), true);
		tabContainer.insert(progGenericDetails, constants.programGeneric(), INDEX_PROGRAM_GENERIC);
		detailTabs[INDEX_PROGRAM_GENERIC] = progGenericDetails;

		tabContainer.selectTab(INDEX_PROGRAM);

		// Runs after both tabs are stored, since it walks detailTabs by index.
		enableUpdateAll();
	}

	private void enableUpdateAll() {
		for (int i = INDEX_PROGRAM; i <= INDEX_PROGRAM_GENERIC; i++) {
			detailTabs[i].enableUpdate(true);
		}
	}

	public void resetAllErrorMessages() {
		messageArea.reset();
		for (int i = INDEX_PROGRAM; i <= INDEX_PROGRAM_GENERIC; i++) {
			detailTabs[i].resetMessageArea();
		}
	}

	private void initButtonPanel() {
		buttonPanel = new SaveCancelButtonPanel(createSaveButtonClickHandler(), createCancelButtonClickHandler());
	}

	private ClickHandler createSaveButtonClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Only the popup's own area is cleared before validation, so tab messages raised
				// by validate stay visible when it fails. All areas are cleared once validation
				// passes.
				messageArea.reset();
				if (!validate()) {
					return;
				}
				resetAllErrorMessages();
				// These casts depend on tab order: index 0 returns a UiProgram and index 1 a
				// List<UIGeneric>.
				UiProgram model = (UiProgram) detailTabs[INDEX_PROGRAM].getUpdatedModel();
				setGenerics(model, (List<UIGeneric>) detailTabs[INDEX_PROGRAM_GENERIC].getUpdatedModel());
				createProgram(model);
			}
		};
	}

	/**
	 * Stamps every generic with the program id from the updated model before attaching the list,
	 * so the generics point to the id being created. An empty list still replaces the program's
	 * generics.
	 */
	private void setGenerics(UiProgram uiProgram, List<UIGeneric> generics) {
		for (UIGeneric generic : generics) {
			generic.setId(uiProgram.getProgramId());
		}
		uiProgram.setGenerics(generics);
	}

	/**
	 * The handler keeps the model it sent, so the saved event carries exactly that object.
	 */
	private void createProgram(final UiProgram uiProgram) {
		CreateProgramAction action = new CreateProgramAction(uiProgram);
		dispatchService.execute(action, new UIHandler<BooleanResult>() {
			@Override
			public void onSuccess(BooleanResult result) {
				// A null reply counts as failure, just like false. The popup stays open and shows
				// the conflict message instead of firing the event.
				if (result == null || !result.isTrue()) {
					messageArea.setErrorMessage(constants.programIdConflict());
					return;
				}
				fireProgramSavedEvent(uiProgram);
				hide();

			}
		});
	}

	private void fireProgramSavedEvent(UiProgram uiProgram) {
		ValueChangeEvent.fire(this, uiProgram);
	}

	/**
	 * Stops at the first invalid tab and selects it, so later tabs are not validated in the same
	 * click.
	 */
	private boolean validate() {
		boolean isValid = true;
		for (int i = INDEX_PROGRAM; i <= INDEX_PROGRAM_GENERIC; i++) {
			if (!detailTabs[i].validate()) {
				tabContainer.selectTab(i);
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	private ClickHandler createCancelButtonClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (isChanged()) {
					PopupBuilder.confirmWithOkAction(constants.abortEditAlert(), new CallbackAction() {
						@Override
						public void doAction() {
							hide();
						}
					});
				} else {
					hide();
				}
			}
		};
	}

	/**
	 * As a side effect, selects the first changed tab, so that tab is on screen when the
	 * confirmation appears.
	 */
	private boolean isChanged() {
		for (int i = INDEX_PROGRAM; i <= INDEX_PROGRAM_GENERIC; i++) {
			if (detailTabs[i].isChanged()) {
				tabContainer.selectTab(i);
				return true;
			}
		}
		return false;
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<UiProgram> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

}
