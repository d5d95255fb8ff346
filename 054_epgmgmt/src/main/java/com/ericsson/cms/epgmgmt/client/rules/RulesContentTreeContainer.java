/*
 * Rules tab that fetches a partner's entity mappings asynchronously and turns them into a field
 * tree for the criteria editor. createTreeDefinitions sends the request, and on success
 * toFieldTree groups the mappings under an artificial root, one node per table. The tree is then
 * handed to TreeCreator, and only after that does the subclass's createRuleUI build the rule
 * forms, so the forms can rely on the tree being present.
 */
package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.shared.EntityMappingsResult;
import com.ericsson.cms.epgmgmt.shared.GetEntityMappingsAction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A rules tab with the criteria editor: before its rules are shown, the partner's EPG fields
 * (entity mappings) are loaded into the field tree of the editor (one group per table, a field
 * per mapping, named by the mapping's id), then createRuleUI builds the rule forms.
 */
public abstract class RulesContentTreeContainer extends RulesContentContainer {

    /**
     * Asynchronous dispatcher that carries the entity-mapping request.
     */
    protected final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    /**
     * Assigned only after the superclass constructor returns. That constructor has already called
     * createWidgets, so code reached from createWidgets still sees 0 here.
     */
    protected final long partnerId;

    public RulesContentTreeContainer(AbstractRulesDetailView parent, long partnerId, boolean isNormalization) {
        super(parent, isNormalization);
        this.partnerId = partnerId;
    }

    /** The partner whose fields the rules use (its custom fields). */
    public Long getPartnerId() {
        // The primitive is boxed, so the result is never null.
        return partnerId;
    }

    /** Builds the rule forms once the field tree is there. */
    protected abstract void createRuleUI();

    protected void createTreeDefinitions() {
        // The request is asynchronous and this method returns before any result arrives.
        dispatchService.execute(new GetEntityMappingsAction(partnerId, null), new UIHandler<EntityMappingsResult>() {
            @Override
            public void onSuccess(EntityMappingsResult result) {
                // The tree is passed to TreeCreator through a static call before createRuleUI
                // runs, and createRuleUI is reached only from this success callback.
                TreeCreator.setEpgData(toFieldTree(result.getResult()));
                createRuleUI();
            }
        });
    }

    /** The mappings as field definitions: an artificial root, a group per table. */
    static UIComplexFieldDefinition toFieldTree(List<UiEntityMapping> mappings) {
        // A null mapping list yields this root with no children.
        UIComplexFieldDefinition root = new UIComplexFieldDefinition();
        root.setArtificial(true);
        root.setName("EPG");
        root.setDisplayName("EPG");
        // A LinkedHashMap keeps tables in first-seen order and gathers each table's mappings under
        // one node, whatever order the mappings arrive in. For example, mappings program.title,
        // channel.name, program.year give root → program(title, year), channel(name).
        Map<String, UIComplexFieldDefinition> tables = new LinkedHashMap<String, UIComplexFieldDefinition>();
        if (mappings != null) {
            for (UiEntityMapping m : mappings) {
                UIComplexFieldDefinition table = tables.get(m.getTableName());
                if (table == null) {
                    table = new UIComplexFieldDefinition();
                    table.setName(m.getTableName());
                    // Only the display name is capitalized. The name and table name keep the raw
                    // table name.
                    table.setDisplayName(StringUtils.initialCapitalize(m.getTableName()));
                    table.setTableName(m.getTableName());
                    tables.put(m.getTableName(), table);
                    root.addChild(table);
                }
                table.addChild(toField(m));
            }
        }
        return root;
    }

    private static UISimpleFieldDefinition toField(UiEntityMapping m) {
        UISimpleFieldDefinition field;
        // A null data type is treated as String, and the default branch covers String and any type
        // not listed.
        switch (m.getDataType() == null ? com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum.String
                : m.getDataType()) {
            case Int:
                field = new UIIntegerFieldDefinition();
                break;
            case DateTime:
                field = new UIDateFieldDefinition();
                break;
            case Boolean:
                field = new UIBooleanFieldDefinition();
                break;
            case Float:
                field = new UIFloatFieldDefinition();
                break;
            default:
                field = new UIStringFieldDefinition();
        }
        // The field is identified by the mapping's id written as decimal text.
        field.setFieldId(String.valueOf(m.getId()));
        field.setName(m.getName());
        field.setDisplayName(m.getDisplayName());
        field.setTableName(m.getTableName());
        field.setColumnName(m.getColumnName());
        field.setMaxLength(m.getMaxLength());
        // The two permission flags travel as suggested-value options, keyed by name, with the text
        // "true" or "false".
        field.getSuggestedValues().add(new UIValueOption("isAllowAsCriteria", String.valueOf(m.isAllowAsCriteria())));
        field.getSuggestedValues().add(new UIValueOption("isAllowAsPredicate", String.valueOf(m.isAllowAsPredicate())));
        return field;
    }
}
