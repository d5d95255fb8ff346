/*
 * Builds the basic tab of the export task dialog. Basic, delivery-channel, trigger, data-filter
 * and following-task forms are each wrapped in a collapsible container inside one scroll panel,
 * and all are bound to the same UITask. The basic form is handed the filter panel, trigger form
 * and delivery form, and its format changes are forwarded to the delivery form. validate
 * concatenates errors from four of the forms, not the following-task form. populateModel writes
 * every form into the shared task and returns it; reload and setMessageArea throw.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class ExportTaskBasicTab extends Composite implements IPartnerTab {
    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";

    /**
     * The task object that every form edits and that populateModel returns.
     */
    private final UITask model;

    private TaskBasicSettingForm basicForm;

    private TaskTriggerSettingForm triggerForm;

    private MultipleEndpoitsForm deliverChannelForm;

    private FollowingTaskSettingForm followingTaskSettingForm;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private ExportSettingPanel exportSettingPanel;


    public ExportTaskBasicTab(UITask model) {
        this.model = model;
        this.initForm();
    }

    /**
     * initial task general form
     */
    private void initForm() {
        VerticalContainer vc = new VerticalContainer();
        // Sets the width through an inline style attribute with !important, which overrides other
        // width rules.
        vc.getElement().setAttribute("style", "width:98%!important;");
        this.triggerForm = new TaskTriggerSettingForm(JobType.EXPORT, model);
        this.basicForm = TaskBasicSettingForm.buildExportForm(model);
        this.exportSettingPanel = new ExportSettingPanel(model);
        // The basic form keeps references to the filter panel, trigger form and delivery form.
        this.basicForm.setExportSettingPanel(exportSettingPanel);
        this.basicForm.setTriggerForm(this.triggerForm);
        this.deliverChannelForm = new MultipleEndpoitsForm(model);
        this.deliverChannelForm.addStyleName("epg-deliverChannelForm");
        this.basicForm.setDeliverChannelForm(deliverChannelForm);
        this.basicForm.addEpgFormatValueChangedListener(new ValueChangedListener<String>() {

            @Override
            public void onChanged(String changedValue) {
                // Keeps the delivery channels in step with the EPG format chosen in the basic
                // form.
                deliverChannelForm.changeEPGFormat(changedValue);
            }
        });

        this.followingTaskSettingForm = new FollowingTaskSettingForm(JobType.EXPORT, model);

        // Containers are added top to bottom in this order, which is the order shown on screen.
        buildDisclosure(vc, constants.publisherBasicDisplayName(), this.basicForm);
        buildDisclosure(vc, constants.deliveryChannel(), this.deliverChannelForm);
        buildDisclosure(vc, constants.triggerSetting(), this.triggerForm);
        buildDisclosure(vc, constants.dataFilters(), this.exportSettingPanel);
        buildDisclosure(vc, constants.followingExportTaskSetting(), this.followingTaskSettingForm);

        ScrollPanel sp = new ScrollPanel();
        sp.addStyleName("epg-basicTab-scrollContainer");
        sp.add(vc);
        this.initWidget(sp);
    }

    private RoundedDisclosureContainer buildDisclosure(VerticalContainer container, String label, Widget form) {
        RoundedDisclosureContainer basicInfoDisclosure = new RoundedDisclosureContainer(new LabelWidget(label), true);
        basicInfoDisclosure.addStyleName(STYLE_DISCLOSURE_CONTAINER);

        basicInfoDisclosure.setContent(form);
        container.add(basicInfoDisclosure);
        return basicInfoDisclosure;
    }

    @Override
    public String getName() {
        return "exportTaskBasicTab";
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

    @Override
    public List<String> validate() {
        List<String> validationMessages = new ArrayList<String>();
        // Messages are appended form by form, so they are shown in this order.
        validationMessages.addAll(basicForm.validate());
        validationMessages.addAll(deliverChannelForm.validate());
        validationMessages.addAll(triggerForm.validate());
        validationMessages.addAll(this.exportSettingPanel.validate());
        return validationMessages;
    }

    public UITask populateModel() {
        // Each form writes into the same model object, so the returned task carries every form's
        // values.
        this.exportSettingPanel.populateModel();
        this.deliverChannelForm.populateModel();
        this.triggerForm.populateModel();
        this.basicForm.populateModel();
        this.followingTaskSettingForm.populateModel();
        return model;
    }

    @Override
    public void reload() {
        // Calling this throws an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        // Calling this throws an UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Update the scroll panel size with the message
     */
    @Override
    public void updateScrollPanelSize() {
    }

    public String getFormatId() {
        // Delegates to the basic form; the dialog uses this id to fill in plugin properties.
        return basicForm.getFormatId();
    }

    public boolean isEnabled() {
        return basicForm.isEnabled();
    }
}
