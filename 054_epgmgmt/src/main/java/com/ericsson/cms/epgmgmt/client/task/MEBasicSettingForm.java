/*
 * Builds the basic-settings section of a metadata-enhancement task editor from a UITask, laid out
 * in a two-column MultiColumnForm: an id field, a name box, an enabled checkbox and an embedded
 * MEFormatForm. The name and enabled widgets write back to the model while the user edits them (on
 * blur and on value change). populateModel copies every field at once, derives the format name and
 * records the chosen format as a LAST_FORMAT task setting. validate only reports a blank name or a
 * missing format and never touches the model.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.partner.IdWidget;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MEBasicSettingForm extends Composite {

    protected static final Long NONE_SELECTED_VALUE = Long.valueOf(-1);

    private UITask model;
    private final JobType type;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();

    private final IdWidget idWidget = new IdWidget();
    private final TextBoxWidget taskName = new TextBoxWidget();
    private final CheckBoxWidget isTaskEnabled = new CheckBoxWidget(constants.enable());

    private MultiColumnForm formTable;
    /**
     * Set only by populateModel, so it stays null until the form has populated a model at least
     * once.
     */
    private String formatId;
    private static final String STANDARD_WIDTH = "180px";
    private MEFormatForm emformatForm;

    /**
     * initForm must run before bindEventHandler, because initForm creates formTable and
     * emformatForm, which the later public methods rely on.
     */
    private MEBasicSettingForm(JobType type, UITask model) {
        this.type = type;
        this.model = model;
        initForm();
        bindEventHandler();
    }

    /**
     * Fixes the job type to INGEST, which populateModel later writes onto the model.
     */
    public static MEBasicSettingForm buildIngestForm(UITask model) {
        return new MEBasicSettingForm(JobType.INGEST, model);
    }

    private void initForm() {
        formTable = new MultiColumnForm(2);

        idWidget.bindForm(formTable);

        idWidget.setWidth(STANDARD_WIDTH);
        idWidget.setValue(Long.valueOf(model.getId()));

        taskName.setValue(model.getName());
        taskName.setWidth(STANDARD_WIDTH);
        // Caps the task name at 50 characters in the box itself.
        taskName.setMaxLength(50);
        formTable.addField(new LabelWidget(constants.providerTaskNameLabel()), taskName, true);

        isTaskEnabled.setValue(model.isEnabled());
        formTable.addField(new LabelWidget(), isTaskEnabled);

        // The format sub-form shares this model and job type; its selection is what validate
        // checks and what populateModel reads.
        emformatForm = new MEFormatForm(type, model);
        emformatForm.setWidth("120px");
        formTable.addField(new LabelWidget(constants.pluginTypeEnhancer()), emformatForm, true, 2);

        formTable.setLabelWidth(0, "140px");
        formTable.setValueWidth(0, STANDARD_WIDTH);
        formTable.setLabelWidth(1, "80px");

        initWidget(formTable);

        setFocusOnNameWhenEmpty();
    }

    private void setFocusOnNameWhenEmpty() {
        // A blank name puts the cursor in the name box, so a task that already has a name does not
        // steal focus.
        if (StringUtils.isBlank(model.getName())) {
            taskName.setFocus(true);
        }
    }

    /**
     * Both handlers read the model field when the event fires, not when they are bound, so after
     * loadModel swaps the model they write to the new one.
     */
    private void bindEventHandler() {
        taskName.addBlurHandler(new BlurHandler() {

            @Override
            public void onBlur(BlurEvent event) {
                // The name reaches the model only when the box loses focus; typing alone changes
                // nothing until then.
                model.setName(taskName.getValue());
            }
        });

        isTaskEnabled.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                model.setEnabled(event.getValue());
            }
        });
    }

    /**
     * The field is replaced before the widgets are refreshed because the bound handlers and
     * populateModel all act on whatever model this field holds.
     */
    public void loadModel(UITask model) {
        this.model = model;

        idWidget.setValue(Long.valueOf(model.getId()));
        isTaskEnabled.setValue(model.isEnabled());
        taskName.setValue(model.getName());

        emformatForm.loadByModel(model);
    }

    /**
     * Earlier error markers are cleared first, so a corrected field loses its message. Each
     * failing check both adds a message and marks its widget. For example, a blank name with no
     * format gives two messages, the name message first.
     */
    public List<String> validate() {
        List<String> validationMessages = new ArrayList<String>();
        formTable.clearErrorMessage();
        if (StringUtils.isBlank(taskName.getValue())) {
            validationMessages.add(constantsMsg.requiredTaskName());
            formTable.setErrorMessage(taskName, constantsMsg.requiredTaskName());
        }

        if (emformatForm.getSelectedFormat() == null) {
            validationMessages.add(constantsMsg.requiredMEFormatTypeName());
            formTable.setErrorMessage(emformatForm, constantsMsg.requiredMEFormatTypeName());
        }
        return validationMessages;
    }

    public UITask populateModel() {
        model.setName(taskName.getValue());
        model.setType(type);
        model.setEnabled(isTaskEnabled.getValue());
        // formatId must be set here before setLastFormat runs, since that method stores it.
        formatId = emformatForm.getFormatId();
        model.setFormatName(EpgFormatUtil.getName(formatId));

        setLastFormat();
        return model;
    }

    /**
     * Stores formatId under key LAST_FORMAT in the model's settings map, which must not be null.
     * If an entry already exists, its id is copied onto the new setting, so the same stored
     * setting is replaced rather than a second one created.
     */
    private void setLastFormat() {
        Map<String, Object> lastFormatValue = new HashMap<String, Object>();
        lastFormatValue.put("LAST_FORMAT", formatId);

        UITaskSetting lastFormatSetting = new UITaskSetting();
        lastFormatSetting.setSetting(lastFormatValue);
        lastFormatSetting.setKey("LAST_FORMAT");
        lastFormatSetting.setTaskId(model.getId());

        Map<String, UITaskSetting> taskSettings = model.getTaskSettings();

        if (taskSettings.get("LAST_FORMAT") != null) {
            lastFormatSetting.setId(taskSettings.get("LAST_FORMAT").getId());
        }
        taskSettings.put("LAST_FORMAT", lastFormatSetting);
    }

    public TypedListBoxWidget<String> getMEFormatTypeList() {
        return emformatForm.getMEPluginDropdownList();
    }

    public CheckBoxWidget getIsTaskEnabled() {
        return isTaskEnabled;
    }

    public void clearValidationError() {
        formTable.clearErrorMessage();
    }

    /**
     * Null until populateModel has run.
     */
    public String getFormatId() {
        return formatId;
    }
    
    public boolean isEnabled() {
        return isTaskEnabled.getValue();
    }
}
