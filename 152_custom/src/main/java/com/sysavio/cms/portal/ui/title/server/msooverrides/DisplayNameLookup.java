package com.sysavio.cms.portal.ui.title.server.msooverrides;

import com.ericsson.cms.sites.ui.client.entities.UiMetadataTree;
import com.ericsson.cms.sites.ui.server.util.MetadataTreeConverter;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collections;

/** The display name of an overridable metadata field, from the package UI specification. */
public final class DisplayNameLookup {

    private DisplayNameLookup() {
    }

    /**
     * The field's full display name (its sections' and its own display names, joined by dots);
     * the XPath itself when the specification has no such field.
     */
    public static String getFieldDisplayName(String fieldXPath) {
        ISpecificationManager specs = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        UISpecification spec = specs == null ? null : specs.getUISpecification(UISpecification.Type.PACKAGE);
        UiMetadataTree tree = new MetadataTreeConverter().convert(spec, Collections.singleton(fieldXPath));
        UiMetadataTree leaf = find(tree, "/ECMFSpec/" + fieldXPath);
        return leaf == null ? fieldXPath : leaf.getFullDisplayName();
    }

    /** The node of the field: the converter gives it the full XPath "/ECMFSpec/" + the field's XPath. */
    private static UiMetadataTree find(UiMetadataTree node, String fullXPath) {
        if (node == null) {
            return null;
        }
        if (fullXPath.equals(node.getFullXPath())) {
            return node;
        }
        for (UiMetadataTree child : node.getChildren()) {
            UiMetadataTree found = find(child, fullXPath);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
