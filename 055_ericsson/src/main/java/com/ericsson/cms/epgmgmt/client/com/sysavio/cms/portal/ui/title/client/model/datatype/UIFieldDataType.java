package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represents the data types supported by the UI.
 */
public abstract class UIFieldDataType
        implements IsSerializable {

    /**
     * The instance of {@link DataTypeNames}.
     */
    protected static final DataTypeNames NAMES = getDataTypeNames();

    /**
     * Returns the {@link DataTypeNames} instance if running on the client otherwise null.
     *
     * @return
     */
    private static final DataTypeNames getDataTypeNames() {
        // GWT.create for Constants only works in client code, so server-side use of these types
        // must get null here instead of failing.
        DataTypeNames names = null;
        if (GWT.isClient()) {
            names = GWT.create(DataTypeNames.class);
        }
        return names;
    }

    /**
     * Gets the field data type name.
     *
     * @return
     */
    public abstract String getName();

    /**
     * Gets the field data type display name.
     *
     * @return
     */
    public abstract String getDisplayName();

    /**
     * Accepts {@link IUIFieldDataTypeVisitor}'s hooks.
     *
     * @param visitor
     *            an instance of the {@link IUIFieldDataTypeVisitor}
     */
    public abstract void accept(IUIFieldDataTypeVisitor visitor);

}
