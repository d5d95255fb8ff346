/*
 * Assembles the basic tab of a metadata-enhancement task editor as a scrolling column of five
 * collapsible sections: basic settings, field settings, data filters, trigger and following task.
 * Each section is a form built on the same UITask instance. validate and populateModel fan out to
 * the forms and gather their results, so every section writes into that one shared model.
 * Format-related calls from outside go to the basic form (format list, chosen format id) or to the
 * field-setting form (selector updates).
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class MEBasicTab extends Composite implements IPartnerTab {

    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";

    private final UITask model;
    private MEBasicSettingForm basicForm;
    private TaskTriggerSettingForm triggerForm;
    private MEFieldSetting meFieldSettingForm;
    private MEDataFiltersSettingForm meDataFiltersSettingForm;
    private FollowingTaskSettingForm followingTaskSettingForm;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public MEBasicTab(UITask model) {
        this.model = model;
        initForm();
    }

    /**
     * Sections appear in the order these init methods are called. Each one also stores its form in
     * a field that validate and populateModel use later, so all of them must run before either
     * method is called.
     */
    private void initForm() {
        VerticalContainer vc = new VerticalContainer();
        // Setting the style attribute directly replaces any inline style already on the element
        // with the 98% width.
        vc.getElement().setAttribute(MEConflictFixDialog.CSS_STYLE, "width:98%!important;");
        
        // Basic Setting
        initBasicDisclosure(vc);
        
        // Query Field Setting
        initQueryFieldSettingDisclosure(vc);

        // Me Data Filters Setting
        initMeDataFiltersSettingDisclosure(vc);

        // Trigger Setting
        initTriggerDisclosure(vc);

        // Following Task Info
        initFollowingTaskInfoDisclosure(vc);

        ScrollPanel sp = new ScrollPanel();
        sp.addStyleName("epg-basicTab-scrollContainer");
        sp.add(vc);
        initWidget(sp);
    }

    private void initBasicDisclosure(VerticalContainer vc) {
        // Ingest variant of the basic form; this tab exposes its format list and format id.
        basicForm = MEBasicSettingForm.buildIngestForm(model);
        createClosure(constants.basicTab(), vc, basicForm);
    }

    private void initQueryFieldSettingDisclosure(VerticalContainer vc) {
        meFieldSettingForm = new MEFieldSetting(model);
        createClosure(constants.metadataEnhancementSetting(), vc, meFieldSettingForm);
    }

    private void initMeDataFiltersSettingDisclosure(VerticalContainer vc) {
        meDataFiltersSettingForm = new MEDataFiltersSettingForm(JobType.INGEST, model);
        createClosure(constants.metadataEnhancementDataFilter(), vc, meDataFiltersSettingForm);
    }

    private void initTriggerDisclosure(VerticalContainer vc) {
        triggerForm = new TaskTriggerSettingForm(JobType.INGEST, model);
        createClosure(constants.triggerSetting(), vc, triggerForm);
    }

    private void initFollowingTaskInfoDisclosure(VerticalContainer vc) {
        followingTaskSettingForm = new FollowingTaskSettingForm(JobType.INGEST, model);
        createClosure(constants.followingIngestionTaskSetting(), vc, followingTaskSettingForm);
    }

    /**
     * Wraps one form in a titled disclosure container with the shared style and appends it to vc,
     * so the call order sets the section order.
     */
    private void createClosure(String title, VerticalContainer vc, Widget form) {
        RoundedDisclosureContainer closure = new RoundedDisclosureContainer(new LabelWidget(title), true);
        closure.addStyleName(STYLE_DISCLOSURE_CONTAINER);
        closure.setContent(form);
        vc.add(closure);
    }

    @Override
    public String getName() {
        // Fixed identifier for the tab, separate from the localized title returned by
        // getDisplayName.
        return "meTaskBasicTab";
    }

    @Override
    public String getDisplayName() {
        return constants.taskBasicTabTitle();
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public void reload() {
        throw new UnsupportedOperationException();
    }

    public TypedListBoxWidget<String> getMEFormatTypeList() {
        return basicForm.getMEFormatTypeList();
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        throw new UnsupportedOperationException();
    }

    /**
     * Messages are concatenated in section order: basic, field settings, data filters, trigger. An
     * empty list means all four forms passed; the following-task form is not asked here.
     */
    @Override
    public List<String> validate() {
        List<String> validationMessages = new ArrayList<String>();
        validationMessages.addAll(basicForm.validate());

        validationMessages.addAll(meFieldSettingForm.validate());

        validationMessages.addAll(meDataFiltersSettingForm.validate());

        validationMessages.addAll(triggerForm.validate());

        return validationMessages;
    }

    /**
     * Each form writes its part into the shared model, and the same instance given to the
     * constructor is returned. The basic form's call also sets the value later returned by
     * getFormatId.
     */
    public UITask populateModel() {
        basicForm.populateModel();
        meFieldSettingForm.populateModel();
        meDataFiltersSettingForm.populateModel();
        triggerForm.populateModel();
        followingTaskSettingForm.populateModel();
        return model;
    }

    @Override
    public void updateScrollPanelSize() {

    }

    /**
     * Passes the plugin properties to the field-setting form, which resets its selector from them.
     */
    public void validatePropertyValue(List<UIPluginProperty> properties) {
        meFieldSettingForm.propertyChangeResetSelector(properties);
    }

    /**
     * Passes a newly chosen format name so the field-setting form can update its selector.
     */
    public void epgFormatValueChanged(String meFormatName) {
        meFieldSettingForm.updateSelector(meFormatName);
    }

    /**
     * Null until populateModel has run.
     */
    public String getFormatId() {
        return basicForm.getFormatId();
    }
}
