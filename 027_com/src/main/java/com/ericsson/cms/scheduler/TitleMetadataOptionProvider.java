/*
 * Builds a tree of Node objects for a UI menu from the title configuration hierarchy of the
 * package UI specification, keeping only title metadata fields flagged as job parameters.
 * getJobParameterMenuOptions fetches the specification and puts the converted root configuration
 * under a fixed "Title Metadata" node. convertTitleConf recurses through child configurations.
 * createGroup builds each level's item list from getMetadataFields, which swaps stored custom
 * field groups for synthetic complex variables, and filterJobVariable, which keeps flagged simple
 * variables and non-empty complex ones. Nested groups that end up with no children are dropped.
 */
package com.ericsson.cms.scheduler;

import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This Class is responsible for returning Title Metadata field options from
 * Title Configuration.
 */
public class TitleMetadataOptionProvider {

    /**
     * Prepares node structure for UI menu of Title Metadata Job Parameters. It has
     * hierarchy resembling Title Metadata groups (nested, according to Title
     * Conf.).
     * <p/>
     * Only Title Metadata fields selected as Job Parameters are included;
     * groups without any such field are left out.
     * <p/>
     * Each field node shows the field display name and has the field XPath as
     * its name.
     */
    public Node getJobParameterMenuOptions() {
        // The specification manager comes from the default service registry rather than injection,
        // so this only works where that registry has an ISpecificationManager registered.
        ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        UISpecification s = specMgr.getUISpecification(UISpecification.Type.PACKAGE);
        Node rootNode = new Node("Title Metadata", "Title Metadata");
        // The root configuration's group is added even when it has no children; the empty-group
        // check in convertTitleConf applies only to nested configurations.
        rootNode.addChild(convertTitleConf(s.getRootTitleConf(), true));
        return rootNode;

    }

    /**
     * A child group counts as non-empty if it has items or kept subgroups of its own, so a
     * configuration with no selected fields is still kept when a deeper descendant has some.
     */
    private static Node convertTitleConf(TitleConf tc, boolean isJobParameter) {
        Node group = createGroup(tc, isJobParameter);
        for (TitleConf childTc : tc.getChildren()) {
            Node childGroup = convertTitleConf(childTc, isJobParameter);
            if (!childGroup.getChildren().isEmpty()) {
                group.addChild(childGroup);
            }
        }
        return group;
    }

    /**
     * The group gets only the field items here; nested configuration groups are appended
     * afterwards by convertTitleConf, so items come before subgroups in the child list.
     */
    private static Node createGroup(TitleConf tc, boolean isJobParameter) {
        Node group = new Node();
        group.setName(tc.getName());
        group.setDisplayName(tc.getAlias());
        List<Variable> fields = getMetadataFields(tc);
        List<Node> items = filterJobVariable(fields, isJobParameter);
        group.setChildren(items);
        return group;
    }

    /**
     * Complex variables whose XPath contains "/CustomFields" are skipped in the first loop, and
     * each custom field group from the configuration metadata is then added as a new
     * ComplexVariable whose children come from createCustomFieldVar.
     */
    private static List<Variable> getMetadataFields(TitleConf tc) {
        List<Variable> fields = new ArrayList<Variable>();
        for (Variable v : tc.getMetadata()) {
            if (v instanceof ComplexVariable) {
                // exclude TitleConf custom field group
                if (isCustomFieldGroup((ComplexVariable) v)) {
                    continue;
                }
            }
            fields.add(v);
        }
        // add custom field groups (Custom Field Sets)
        for (CustomFieldGroup g : tc.getTitleConfMetadata().customFields.getGroups()) {
            ComplexVariable grp = new ComplexVariable();
            grp.setDisplayName(g.displayName);
            grp.setName(g.displayName);
            // This XPath contains "/CustomFields" but not "/CustomField[", so isCustomField is
            // false for these synthetic groups and they are never flattened into their single
            // child.
            grp.setXPath("/CustomFields");
            List<Variable> cfFields = new ArrayList<Variable>();
            for (CustomField cf : g.fields) {
                cfFields.add(tc.createCustomFieldVar(cf));
            }
            grp.setChildren(cfFields);
            fields.add(grp);
        }
        return fields;
    }

    /**
     * Simple variables are kept by isJobParameter or isJobRuleParameter depending on the flag.
     * Complex variables are filtered recursively and become a group only if something survives.
     * For example, a variable at ".../CustomField[2]" with exactly one kept child contributes that
     * child directly, while one with two kept children becomes a group.
     */
    private static List<Node> filterJobVariable(List<Variable> vars, boolean isJobParameter) {
        List<Node> items = new ArrayList<Node>();
        for (Variable v : vars) {
            if (v instanceof SimpleVariable) {
                if (isJobParameter) {
                    if (((SimpleVariable) v).isJobParameter()) {
                        items.add(createItem(v));
                    }
                } else {
                    if (((SimpleVariable) v).isJobRuleParameter()) {
                        items.add(createItem(v));
                    }
                }
            } else if (v instanceof ComplexVariable) {
                List<Node> variableChildItems = filterJobVariable(((ComplexVariable) v).getChildren(), isJobParameter);
                if (!variableChildItems.isEmpty()) {
                    Node variableGroup = new Node();
                    if (variableChildItems.size() == 1 && isCustomField((ComplexVariable) v)) {
                        // skip including custom field as its own group
                        items.add(variableChildItems.get(0));
                        continue;
                    }
                    variableGroup.setDisplayName(v.getDisplayName());
                    // Group entries carry only a display name; only leaf items from createItem
                    // carry an XPath as their name.
                    variableGroup.setName(null);
                    variableGroup.setChildren(variableChildItems);
                    items.add(variableGroup);
                }
            }
        }
        return items;
    }

    /**
     * The XPath is stored as the node name, so a selected menu entry resolves to the field's
     * XPath.
     */
    private static Node createItem(Variable v) {
        Node item = new Node();
        item.setDisplayName(v.getDisplayName());
        item.setName(v.getXPath());
        return item;
    }
    
    /**
     * Substring match, so any XPath that has "/CustomFields" somewhere in it counts, not only one
     * ending there.
     */
    private static boolean isCustomFieldGroup(ComplexVariable v){
    	String XPath = v.getXPath();
    	 return XPath.contains("/CustomFields");
    }

    private static boolean isCustomField(ComplexVariable v) {
        // Matches an indexed custom field element such as "/CustomField[1]", and does not match
        // the "/CustomFields" group path.
        return v.getXPath().contains("/CustomField[");
    }
}
