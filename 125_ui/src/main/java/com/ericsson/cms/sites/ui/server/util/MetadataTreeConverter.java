/*
 * Turns a title configuration hierarchy into a UI tree that keeps only the metadata fields whose
 * full XPath is listed as overridable, plus the branches that lead to them. convert prefixes every
 * overridable path with "/ECMFSpec/" and then walks the root title configuration. From there,
 * convertTitleConf recurses into variables, custom field groups and child configurations,
 * convertVariable recurses through complex variables, and convertCustomField builds the custom
 * field leaves. Each node derives its full name, full display name and full XPath from its parent,
 * so a parent's values must be set before its children are converted. Below the root, a node left
 * with no kept children is dropped by returning null.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.HashSet;
import java.util.Set;

public class MetadataTreeConverter {

    private static final String ECMF_XPATH_PREFIX    = "/ECMFSpec/";
    private static final String TITLE_CONFIG_NAME_CF = "CustomFields";
    /**
     * Created by the constructor for each converter and used only to build each title
     * configuration's full XPath.
     */
    private SearchSchemaHelper searchSchemaHelper;

    public MetadataTreeConverter() {
        this.searchSchemaHelper = new SearchSchemaHelper();
    }

    public UiMetadataTree convert(final UISpecification uiSpecification,
            Set<String> msoOverridableFields) {
        UiMetadataTree uiMetadataTree = null;

        // Prefixing first means every later membership test compares against "/ECMFSpec/..."
        // paths. A null set becomes an empty one, so every simple variable and custom field is
        // then filtered out.
        msoOverridableFields = prefixWithECMF(msoOverridableFields);

        // A null specification returns null. The root node itself is never pruned, even when it
        // ends up with no children.
        if (uiSpecification != null) {
            final TitleConf rootTitleConf = uiSpecification.getRootTitleConf();
            uiMetadataTree = convertTitleConf(null, rootTitleConf,
                    msoOverridableFields);
        }

        return uiMetadataTree;
    }

    private Set<String> prefixWithECMF(final Set<String> xPaths) {
        // The new set is sized to the input count. For example, "Title/Name" becomes
        // "/ECMFSpec/Title/Name", and duplicate entries collapse into one.
        final Set<String> prefixedXPaths = new HashSet<String>(
                xPaths == null ? 0 : xPaths.size());

        if (xPaths != null) {
            for (String xPath : xPaths) {
                xPath = new StringBuilder(ECMF_XPATH_PREFIX).append(xPath)
                        .toString();
                prefixedXPaths.add(xPath);
            }

            return prefixedXPaths;
        }

        return prefixedXPaths;
    }

    private UiMetadataTree convertTitleConf(
            final UiMetadataTree parentUiMetadataTree,
            final TitleConf titleConf, final Set<String> msoOverridableFields) {
        UiMetadataTree uiMetadataTree = null;
        if (titleConf != null) {
            uiMetadataTree = new UiMetadataTree();

            uiMetadataTree.setName(titleConf.getName());
            uiMetadataTree.setDisplayName(titleConf.getAlias());
            final String xPath = titleConf.getPath();
            uiMetadataTree.setxPath(xPath);
            // The full path is whatever the search schema helper builds for the title path, with
            // every literal "[1]" removed, since String.replace substitutes all occurrences.
            final String fullXPath = searchSchemaHelper.prepareSelectXpath(
                    xPath, "").replace("[1]", "");

            // Full names chain with dots from the root; for example, parent "Title" and child
            // "Episode" give "Title.Episode". String.valueOf turns a null parent value into the
            // text "null" instead of throwing.
            if (parentUiMetadataTree != null) {
                uiMetadataTree.setFullName(new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullName())).append(".")
                        .append(titleConf.getName()).toString());
                uiMetadataTree.setFullDisplayName(new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullDisplayName())).append(".")
                        .append(titleConf.getAlias()).toString());
            } else {
                uiMetadataTree.setFullName(titleConf.getName());
                uiMetadataTree.setFullDisplayName(titleConf.getAlias());
            }
            uiMetadataTree.setFullXPath(fullXPath);

            // Variables are converted first, so in the children list they come before custom field
            // groups and child configurations. Each variable that survives filtering is appended.
            for (final Variable variable : titleConf.getMetadata()) {
                // Skip the "CustomFields" fake Title Configuration as we will
                // handle this later specifically
                if (TITLE_CONFIG_NAME_CF.equals(variable.getName())) {
                    continue;
                }

                final UiMetadataTree variableUiMetadataTree = convertVariable(
                        uiMetadataTree, variable, msoOverridableFields);

                if (variableUiMetadataTree != null) {
                    uiMetadataTree.getChildren().add(variableUiMetadataTree);
                }
            }

            // Handle "CustomFields" of the Title Configuration. They are not
            // available as variables in the loop above, so their nodes are
            // built here.
            for (final CustomFieldGroup customFieldGroup : titleConf
                    .getTitleConfMetadata().customFields.getGroups()) {
                // skip empty CFG if any
                if ((customFieldGroup.fields == null)
                        || customFieldGroup.fields.isEmpty()) {
                    continue;
                }

                // Every group node shares the name "CustomFields" and the relative path
                // "/Fields/CustomFields". Only the display name tells groups apart in the full
                // display name.
                final String cfgNodeName = TITLE_CONFIG_NAME_CF;
                final String cfgNodeDisplayName = customFieldGroup.displayName;
                final String cfgNodeXPath = new StringBuilder("/Fields")
                        .append("/").append(TITLE_CONFIG_NAME_CF).toString();
                final String cfgNodeFullName = new StringBuilder(
                        String.valueOf(uiMetadataTree.getFullName())).append(".")
                        .append(cfgNodeName).toString();
                final String cfgNodeFullDisplayName = new StringBuilder(
                        String.valueOf(uiMetadataTree.getFullDisplayName())).append(".")
                        .append(cfgNodeDisplayName).toString();
                // The group takes the title's full XPath unchanged instead of appending its own
                // path, because each custom field's path already begins with
                // "/Fields/CustomFields".
                final String cfgNodeFullXPath = uiMetadataTree.getFullXPath();

                final UiMetadataTree cfGroupUiMetadataTree = new UiMetadataTree();
                cfGroupUiMetadataTree.setName(cfgNodeName);
                cfGroupUiMetadataTree.setDisplayName(cfgNodeDisplayName);
                cfGroupUiMetadataTree.setxPath(cfgNodeXPath);
                cfGroupUiMetadataTree.setFullName(cfgNodeFullName);
                cfGroupUiMetadataTree.setFullDisplayName(cfgNodeFullDisplayName);
                cfGroupUiMetadataTree.setFullXPath(cfgNodeFullXPath);

                for (final CustomField customField : customFieldGroup.fields) {
                    final UiMetadataTree cfUiMetadataTree = convertCustomField(
                            cfGroupUiMetadataTree, customField,
                            msoOverridableFields);

                    if (cfUiMetadataTree != null) {
                        cfGroupUiMetadataTree.getChildren()
                                .add(cfUiMetadataTree);
                    }
                }

                // A group is attached only if at least one of its fields was in the overridable
                // set. Empty groups were already skipped above.
                if (!cfGroupUiMetadataTree.getChildren().isEmpty()) {
                    uiMetadataTree.getChildren().add(cfGroupUiMetadataTree);
                }
            }

            // Child configurations recurse with this node as parent, so their full names and
            // display names extend this node's. They come last in the children list.
            for (final TitleConf childTitleConf : titleConf.getChildren()) {
                final UiMetadataTree childTitleConfUiMetadataTree = convertTitleConf(
                        uiMetadataTree, childTitleConf, msoOverridableFields);

                if (childTitleConfUiMetadataTree != null) {
                    uiMetadataTree.getChildren().add(
                            childTitleConfUiMetadataTree);
                }
            }

            // Pruning applies only below the root. A nested configuration with no surviving
            // variables, groups or children returns null, and its parent leaves it out.
            if ((parentUiMetadataTree != null)
                    && uiMetadataTree.getChildren().isEmpty()) {
                uiMetadataTree = null;
            }
        }

        return uiMetadataTree;
    }

    private UiMetadataTree convertVariable(
            final UiMetadataTree parentUiMetadataTree, final Variable variable,
            final Set<String> msoOverridableFields) {
        UiMetadataTree uiMetadataTree = null;

        if (variable != null) {
            final String variableName = variable.getName();
            final String variableDisplayName = variable.getDisplayName();
            final String variableXPath = variable.getXPath();
            String nodeFullName = variableName;
            String nodeFullDisplayName = variableDisplayName;
            String nodeFullXPath = variableXPath;

            // Without a parent, the variable's own values are used as they are. With a parent,
            // names join with "." but the XPath is appended with no separator; for example,
            // "/ECMFSpec/Title" plus "/Name" gives "/ECMFSpec/Title/Name".
            if (parentUiMetadataTree != null) {
                nodeFullName = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullName())).append(".")
                        .append(variableName).toString();
                nodeFullDisplayName = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullDisplayName())).append(".")
                        .append(variableDisplayName).toString();
                nodeFullXPath = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullXPath())).append(
                        variableXPath).toString();
            }

            uiMetadataTree = new UiMetadataTree();
            uiMetadataTree.setName(variableName);
            uiMetadataTree.setDisplayName(variableDisplayName);
            uiMetadataTree.setxPath(variableXPath);
            uiMetadataTree.setFullName(nodeFullName);
            uiMetadataTree.setFullDisplayName(nodeFullDisplayName);
            uiMetadataTree.setFullXPath(nodeFullXPath);

            // Variables that are neither simple nor complex skip both branches and are returned as
            // leaf nodes with no overridable check.
            if (variable instanceof SimpleVariable) {
                // A simple variable is kept only when its full XPath exactly matches an entry in
                // the prefixed set. For the example above, the caller must have passed
                // "Title/Name".
                if (!msoOverridableFields.contains(nodeFullXPath)) {
                    uiMetadataTree = null;
                }
            } else if (variable instanceof ComplexVariable) {
                // A complex variable takes its parent's full XPath instead of the combined one. As
                // a result, its children's paths build on the enclosing node's path, and the
                // complex variable's own XPath does not appear in them. This line dereferences the
                // parent, which every caller here supplies.
                uiMetadataTree.setFullXPath(parentUiMetadataTree.getFullXPath());

                final ComplexVariable complexVariable = (ComplexVariable) variable;

                for (final Variable childVariable : complexVariable
                        .getChildren()) {
                    final UiMetadataTree childVariableUiMetadataTree = convertVariable(
                            uiMetadataTree, childVariable, msoOverridableFields);

                    if (childVariableUiMetadataTree != null) {
                        uiMetadataTree.getChildren().add(
                                childVariableUiMetadataTree);
                    }
                }

                // A complex variable with no kept descendants is dropped, so its parent never
                // receives an empty branch.
                if (uiMetadataTree.getChildren().isEmpty()) {
                    uiMetadataTree = null;
                }
            }
        }

        return uiMetadataTree;
    }

    private UiMetadataTree convertCustomField(
            final UiMetadataTree parentUiMetadataTree,
            final CustomField customField, final Set<String> msoOverridableFields) {
        UiMetadataTree uiMetadataTree = null;

        if (customField != null) {
            // Custom field paths are built from the field name; for example, the name "rating"
            // gives "/Fields/CustomFields/CustomField[@name=rating]/@value". The name is inserted
            // as given, without quotes.
            final String parentXpath = new StringBuilder(
                    "/Fields/CustomFields/CustomField[@name=")
                    .append(customField.name).append("]").toString();
            final String xpath = new StringBuilder(parentXpath).append("/@value")
                    .toString();

            final String nodeName = customField.name;
            final String nodeDisplayName = customField.displayName;
            final String nodeXPath = xpath;
            String nodeFullName = nodeName;
            String nodeFullDisplayName = nodeDisplayName;
            String nodeFullXPath = nodeXPath;

            if (parentUiMetadataTree != null) {
                nodeFullName = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullName())).append(".")
                        .append(nodeFullName).toString();
                nodeFullDisplayName = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullDisplayName())).append(".")
                        .append(nodeFullDisplayName).toString();
                // This is appended to the group node's full XPath, which equals the title's. With
                // title path "/ECMFSpec/Title", the tested path becomes
                // "/ECMFSpec/Title/Fields/CustomFields/CustomField[@name=rating]/@value".
                nodeFullXPath = new StringBuilder(
                        String.valueOf(parentUiMetadataTree.getFullXPath())).append(
                        nodeFullXPath).toString();
            }

            // Unlike variables, a custom field node is created only after the membership test
            // passes.
            if (msoOverridableFields.contains(nodeFullXPath)) {
                uiMetadataTree = new UiMetadataTree();
                uiMetadataTree.setName(nodeName);
                uiMetadataTree.setDisplayName(nodeDisplayName);
                uiMetadataTree.setxPath(nodeXPath);
                uiMetadataTree.setFullName(nodeFullName);
                uiMetadataTree.setFullDisplayName(nodeFullDisplayName);
                uiMetadataTree.setFullXPath(nodeFullXPath);
            }
        }

        return uiMetadataTree;
    }
}
