/*
 * Assembles an ingestion task's basic tab from five collapsible sections: basic settings, ingest
 * endpoint, ingestion settings, trigger and follow-up tasks. All five edit the same UITask and are
 * stacked in a scroll panel. The ingestion form's backup fields are hidden whenever the endpoint
 * type is an API request, both at build time and on later endpoint-type changes. An EPG format
 * change instead hides or shows them by the model's no-endpoint flag and passes the new format to
 * the endpoint form. validate and populateModel walk the forms in section order.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedListener;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class IngestTaskBasicTab extends Composite implements IPartnerTab {
    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";

    private final UITask model;
    private TaskBasicSettingForm basicForm;

    private EndpointForm endpointForm;

    private TaskTriggerSettingForm triggerForm;

    private FollowingTaskSettingForm followingTaskSettingForm;

    private TaskIngestionSettingForm ingestionSettingForm;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public IngestTaskBasicTab(UITask model) {
        this.model = model;
        initForm();
    }

    /**
     * Every section must be built before bindEventHandlers and hideBackupEndpointForApi, which
     * dereference the form fields. setAttribute replaces the container's whole inline style.
     */
    private void initForm() {
        VerticalContainer vc = new VerticalContainer();
        vc.getElement().setAttribute("style", "width:98%!important;");

        initBasicDisclosure(vc);
        initRetrieveChannelDisclosure(vc);
        initIngestionSettingFormDisclosure(vc);
        initTriggerDisclosure(vc);
        initFollowingTaskInfoDisclosure(vc);

        ScrollPanel sp = new ScrollPanel();
        sp.addStyleName("epg-basicTab-scrollContainer");
        sp.add(vc);

        bindEventHandlers();

        hideBackupEndpointForApi();

        initWidget(sp);
    }

    /**
     * Sets the initial backup visibility, since the handler below reacts only to later
     * endpoint-type changes.
     */
    private void hideBackupEndpointForApi() {
        if (isEndpoinTypeApiCallerSelected()) {
            ingestionSettingForm.resetAndHideBackupFields();
        }
    }

    private void bindEventHandlers() {
        basicForm.addEpgFormatValueChangedListener(new ValueChangedListener<String>() {
            @Override
            public void onChanged(String changedValue) {
                // This choice reads model.isNoEndPoint(), not the endpoint form; only after it is
                // the endpoint form told of the new format.
                if (model.isNoEndPoint()) {
                    ingestionSettingForm.resetAndHideBackupFields();
                } else {
                    ingestionSettingForm.displayBackupFields();
                }
                endpointForm.formatChanged(changedValue);
            }
        });

        endpointForm.addEndpointTypeValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                if (isEndpoinTypeApiCallerSelected(event.getValue())) {
                    ingestionSettingForm.resetAndHideBackupFields();
                } else {
                    ingestionSettingForm.displayBackupFields();
                }
            }
        });
    }

    /**
     * The endpoint-type handler uses this one-argument check; the overload below applies it to the
     * form's current selection.
     */
    protected boolean isEndpoinTypeApiCallerSelected(String value) {
        return UIEndPointEnum.isApiRequest(value);
    }

    private boolean isEndpoinTypeApiCallerSelected() {
        return UIEndPointEnum.isApiRequest(endpointForm.getEndPointTypeList().getSelectedItem());
    }

    private void initBasicDisclosure(VerticalContainer vc) {
        basicForm = TaskBasicSettingForm.buildIngestForm(model);
        createClosure(constants.basicTab(), vc, basicForm);
    }

    private void initRetrieveChannelDisclosure(VerticalContainer vc) {
        // For the Ingest category the factory yields the ingestion location form.
        endpointForm = FileLocationFormFactory.getFileLocationForm(model, EndpointCategory.Ingest);
        endpointForm.addStyleName("epg-retrieveChannelForm");
        createClosure(constants.retrieveChannel(), vc, endpointForm);
    }

    private void initIngestionSettingFormDisclosure(final VerticalContainer vc) {
        ingestionSettingForm = new TaskIngestionSettingForm(model);
        createClosure(constants.ingestionSetting(), vc, ingestionSettingForm);
    }

    private void initTriggerDisclosure(VerticalContainer vc) {
        triggerForm = new TaskTriggerSettingForm(JobType.INGEST, model);
        createClosure(constants.triggerSetting(), vc, triggerForm);
    }

    private void initFollowingTaskInfoDisclosure(VerticalContainer vc) {
        followingTaskSettingForm = new FollowingTaskSettingForm(JobType.INGEST, model);
        createClosure(constants.followingIngestionTaskSetting(), vc, followingTaskSettingForm);
    }

    private void createClosure(String title, VerticalContainer vc, Widget form) {
        RoundedDisclosureContainer closure = new RoundedDisclosureContainer(new LabelWidget(title), true);
        closure.addStyleName(STYLE_DISCLOSURE_CONTAINER);

        closure.setContent(form);

        vc.add(closure);
    }

    /**
     * A fixed identifier, separate from the localized display name.
     */
    @Override
    public String getName() {
        return "ingestTaskBasicTab";
    }

    @Override
    public String getDisplayName() {
        return constants.taskBasicTabTitle();
    }

    @Override
    public void setSelected(boolean selected) {
    }

    public TypedListBoxWidget<String> getFormatTypeList() {
        return basicForm.getFormatTypeList();
    }

    /**
     * Concatenates messages from the basic, endpoint, ingestion and trigger forms, in that order.
     */
    @Override
    public List<String> validate() {
        List<String> validationMessages = new ArrayList<String>();
        validationMessages.addAll(basicForm.validate());
        validationMessages.addAll(endpointForm.validate());
        validationMessages.addAll(ingestionSettingForm.validate());
        validationMessages.addAll(triggerForm.validate());

        return validationMessages;
    }

    /**
     * The endpoint is replaced by a freshly parsed entity rather than edited in place; the same
     * model instance is returned once every form has written into it.
     */
    public UITask populateModel() {
        basicForm.populateModel();
        UIEndPoint endPoint = endpointForm.parseFormToUIEndPointEntity();
        model.setEndpoint(endPoint);
        ingestionSettingForm.populateModel();
        triggerForm.populateModel();
        followingTaskSettingForm.populateModel();
        return model;
    }

    public String getFormatId() {
        return basicForm.getFormatId();
    }

    /**
     * Reload and the message-area hook throw UnsupportedOperationException in this tab, while
     * setSelected and updateScrollPanelSize do nothing.
     */
    @Override
    public void reload() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateScrollPanelSize() {
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        throw new UnsupportedOperationException();
    }

}
