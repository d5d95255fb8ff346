/*
 * Edits one custom normalization rule inside an ordered list of rules, showing a one-based
 * position box, a list box of custom rules fetched over RPC, a parameter table and, depending on
 * user rights, a delete button. The constructor stores any existing rule and builds the layout.
 * The rule list then loads asynchronously, and when it arrives the existing rule's choice and
 * saved parameters are applied. Changing the position or pressing delete only fires
 * RuleReorderEvent or RuleDeleteEvent, leaving the move or removal to the handlers. validate fills
 * the error set, and getRule builds a fresh UiNormalizationRule from the current choice, its
 * parameters and the stored index.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderEvent;
import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.ParamFlexTable;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.shared.GetCustomRuleMetadataAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.UiCustomRuleData;
import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EPGCustomNormalizationRuleWidget extends SimplePanel implements IEPGNormalizationRuleForm
{

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    private final BusyIndicator busyIndicator = new BusyIndicator();

    private ButtonWidget deleteButton;

    private TextBoxWidget indexWidget;

    private final VerticalPanel container = new VerticalPanel();

    private final VerticalPanel warningMessages = new VerticalPanel();

    /**
     * Once loaded, starts with a blank item whose value is null, followed by one entry per custom
     * rule metadata.
     */
    private TypedListBoxWidget<UiCustomRuleData> ruleListBox = new TypedListBoxWidget<>();

    private ParamFlexTable paramTable = new ParamFlexTable(null);

    /**
     * Existing rule being edited, or null for a new one; read by updateUi after the metadata
     * arrives.
     */
    private UiNormalizationRule normRule;

    /**
     * Null until the RPC reply arrives.
     */
    private List<UiCustomRuleData> customRuleMetadatas;

    /**
     * Zero-based position; the text box shows index + 1.
     */
    private int index;

    /**
     * Stays -1 for a new rule.
     */
    private long ruleId = -1;

    /**
     * Filled by validate; being a Set, repeated messages appear once.
     */
    private Set<String> errors = new HashSet<>();

    private boolean isForIngest;

    /**
     * -1 unless updateUi copies it from the existing rule's metadata; getRule sends it back with
     * the selection.
     */
    private long ruleDataId = -1;

    /**
     * Kept so a reload can remove the previous handler instead of stacking a second one.
     */
    private HandlerRegistration ruleListBoxHandler;
    
    /**
     * False while the constructor runs, so its initRuleListbox call always loads; afterwards a
     * call with an unchanged flag just returns the current list box.
     */
    private boolean isInitialized;

    public EPGCustomNormalizationRuleWidget(UiNormalizationRule rule, boolean isForIngest, int index, boolean enableReordering)
    {
        setWidget(container);
        this.index = index;
        this.isForIngest = isForIngest;

        if (rule != null)
        {
            this.normRule = rule;
            this.ruleId = rule.getId();
        }

        // Builds indexWidget, which enableReorder needs, and starts loading the rule list.
        putTheUiTogether();
        enableReorder(enableReordering);
        
        isInitialized = true;
    }

    @Override
    public UiRule<?> getRule()
    {
        UiNormalizationRule uiRule = new UiNormalizationRule();
        // Copies ruleId, so -1 marks a rule that hasn't been saved yet.
        uiRule.setId(ruleId);
        uiRule.setClauses(new ArrayList<>());
        // The zero-based index becomes the rule's ordering.
        uiRule.setOrdering(getIndex());

        // Assumes a rule is selected, as validate checks; with the blank entry there is no
        // metadata to fill in.
        UiCustomRuleData metaData = getSelecteCustomRule();
        metaData.setRuleDataId(ruleDataId);
        // Parameters are read from the table, so the values edited there are what gets returned.
        metaData.setParams(paramTable.getParams());
        uiRule.setCustomRuleMetaData(metaData);
        uiRule.setName(metaData.getDisplayName());

        return uiRule;
    }

    @Override
    public boolean validate()
    {
        // Cleared first so messages from an earlier run don't linger.
        errors.clear();
        /**
         *  rule is selected 
         */
        UiCustomRuleData uiRuleData = getSelecteCustomRule();

        if (uiRuleData == null)
        {
            errors.add(messages.ruleCustomNotSelected());
            return false;
        }
        /**
         * param should be valid
         */
        List<? extends UiParameter> params = paramTable.getParams();
        // Every parameter is checked, so all failures are reported together rather than stopping
        // at the first.
        for (UiParameter param : params)
        {
            if (!param.validate())
                errors.add(param.getErrorMsg());
        }

        return errors.isEmpty();
    }

    @Override
    public HandlerRegistration addDeleteHandler(RuleDeleteHandler handler)
    {
        return addHandler(handler, RuleDeleteEvent.TYPE);
    }

    @Override
    public void setCurrentIndex(int index)
    {
        this.index = index;
        // Displayed one-based, e.g. index 2 shows 3.
        indexWidget.setText(Integer.toString(index + 1));
    }

    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public HandlerRegistration addReorderHandler(RuleReorderHandler handler)
    {
        return addHandler(handler, RuleReorderEvent.TYPE);
    }

    @Override
    public Set<String> getErrors()
    {
        return errors;
    }

    @Override
    public ButtonWidget getDeleteButton()
    {
        return deleteButton;
    }

    @Override
    public void enableReorder(boolean reorderEnabled)
    {
        indexWidget.setReadOnly(!reorderEnabled);

        String style = (reorderEnabled) ? "rule-order-editable" : "rule-order-noneditable";
        indexWidget.setStyleName(style);
    }

    private Widget initReorder()
    {
        SimpleContainer reorderContainer = new SimpleContainer();
        reorderContainer.setStyleName("rule-order-pos");
        indexWidget = new TextBoxWidget(Integer.toString(index + 1));
        indexWidget.setVisibleLength(4);
        // Four characters allow positions up to 9999.
        indexWidget.setMaxLength(4);

        indexWidget.addChangeHandler(new ChangeHandler()
        {
            @Override
            public void onChange(ChangeEvent event)
            {
                String text = indexWidget.getText();
                int newIndex;

                try
                {
                    // Text 3 gives index 2; the stored index is left as is here and changes only
                    // through setCurrentIndex.
                    newIndex = Integer.parseInt(text) - 1;
                }
                catch (NumberFormatException ex)
                {
                    // Non-numeric input is replaced by the current position and no event is fired.
                    indexWidget.setText(Integer.toString(index + 1));
                    return;
                }

                fireEvent(new RuleReorderEvent(EPGCustomNormalizationRuleWidget.this, newIndex));
            }
        });

        reorderContainer.add(indexWidget);
        return reorderContainer;
    }

    public TypedListBoxWidget<UiCustomRuleData> initRuleListbox(boolean forIngest)
    {
        // Nothing reloads when the ingest flag is unchanged after construction.
        if (forIngest == isForIngest && isInitialized)
            return ruleListBox;

        isForIngest = forIngest;

        // The old choice and parameters are cleared before the request, so they are gone even
        // before the reply comes.
        ruleListBox.clear();
        paramTable.show(null);

        ruleListBox.setWidth("210px");

        // The list is filled only in the callback, so right after this returns the list box is
        // still empty.
        rpc.execute(new GetCustomRuleMetadataAction(isForIngest, false), new UIHandler<ListResult<UiCustomRuleData>>()
        {
            @Override
            public void onSuccess(ListResult<UiCustomRuleData> result)
            {
                busyIndicator.hide();

                customRuleMetadatas = result.getList();
                // The blank first entry lets the rule stay unselected, which validate reports as
                // an error.
                ruleListBox.addItem("", null, null);

                for (UiCustomRuleData customRuleMetadata : customRuleMetadatas)
                {
                    ruleListBox.addItem(customRuleMetadata.getDisplayName(), customRuleMetadata, customRuleMetadata.getRuleDesc());
                }

                addRuleListBoxValueChangeHandler();
                // Runs after the items exist, so the existing rule's entry can be found and
                // selected.
                updateUi();
            }
        });

        return ruleListBox;
    }

    private void updateUi()
    {
        // Nothing to restore for a new rule, or when only the blank entry was added because the
        // list came back empty.
        if (normRule == null || ruleListBox.getItemCount() == 1)
            return;
        UiCustomRuleData ruleMetadata = normRule.getCustomRuleMetaData();
        ruleDataId = ruleMetadata.getRuleDataId();

        // Matched by global name; if no loaded entry has that name, metadata is null.
        UiCustomRuleData metadata = getCustomRuleMetadata(ruleMetadata.getGlobalName());

        List<? extends UiParameter> params = ruleMetadata.getParams();
        ruleListBox.setSelectedItem(metadata);
        // Shows the rule's saved parameter values rather than those of the list entry.
        paramTable.show(params);
    }

    private UiCustomRuleData getCustomRuleMetadata(String globalName)
    {
        for (UiCustomRuleData metadata : customRuleMetadatas)
        {
            if (metadata.getGlobalName().equals(globalName))
                return metadata;
        }
        return null;
    }

    public UiCustomRuleData getSelecteCustomRule()
    {
        return ruleListBox.getSelectedItem();
    }

    private void addRuleListBoxValueChangeHandler()
    {
        // Removing the old registration leaves one handler after each reload, so a change updates
        // the table once.
        if (ruleListBoxHandler != null)
            ruleListBoxHandler.removeHandler();
        ruleListBoxHandler = ruleListBox.addValueChangeHandler(new ValueChangeHandler<UiCustomRuleData>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<UiCustomRuleData> event)
            {
                updateParamTable();
            }
        });
    }

    private void updateParamTable()
    {
        UiCustomRuleData customRuleMetadata = getSelecteCustomRule();

        // The blank entry yields null, the same value initRuleListbox passes when it resets the
        // table.
        List<? extends UiParameter> parametes = customRuleMetadata == null ? null : customRuleMetadata.getParams();

        paramTable.show(parametes);
    }

    private void putTheUiTogether()
    {
        container.clear();
        container.add(initReorder());
        container.add(this.warningMessages);

        HorizontalContainer hc = new HorizontalContainer();
        hc.getElement().getStyle().setWidth(100, Style.Unit.PCT);

        HorizontalContainer rulePanel = new HorizontalContainer();

        HTMLWidget runRuleLabel = new HTMLWidget(constants.runThisRule());
        runRuleLabel.addStyleName("epg-rule-run-rule-label");
        rulePanel.add(runRuleLabel);

        rulePanel.add(initRuleListbox(isForIngest));
        hc.add(rulePanel);

        // Null when the user may not delete this rule.
        deleteButton = deleteButton();
        if (deleteButton != null)
        {
            // A GWT widget has only one parent, so adding it to hc next moves it out of container;
            // it ends up in the row only.
            container.add(deleteButton);

            hc.add(deleteButton);
            hc.setCellHorizontalAlignment(deleteButton, HasHorizontalAlignment.ALIGN_RIGHT);
        }

        container.add(hc);

        HTMLWidget paramLable = new HTMLWidget(constants.ruleParam());
        paramLable.addStyleName("epg-rule-param-label");
        container.add(paramLable);
        container.add(paramTable);
        container.setStyleName("epg-criteria-panel-container");

        setStyleName("epg-criteria-panel");
    }
    
    public boolean isRuleInitialized() {
        // True once the RPC reply has added at least the blank entry; a reload clears the list,
        // making it false until the next reply.
        return (ruleListBox.getItemCount()>0);              
    }

    private ButtonWidget deleteButton()
    {
        // && binds tighter than ||: create rights allow deleting only an unsaved rule (ruleId -1),
        // while modify rights allow deleting any rule.
        if (AuthManager.isAuthorized("EPGManager_Create") && ruleId == -1 || AuthManager.isAuthorized("EPGManager_Modify"))
        {
            return ButtonFactory.createDeleteRuleSmallImageButton(constants.buttonLabelDelete(), new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                    // Removal is left to RuleDeleteEvent handlers.
                    fireEvent(new RuleDeleteEvent(EPGCustomNormalizationRuleWidget.this));
                }
            });
        }
        return null;
    }

    @Override
    public void clearError()
    {
        // Clears the same set getErrors hands out, so callers holding it see it empty.
        getErrors().clear();
    }
}
