package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

/**
 * One tab of a rule group's detail view (properties, when to run, rules): the subclass builds its
 * widgets when it is created and validates its input; errors go to the detail view.
 */
public abstract class RulesContentContainer extends Composite {

    protected static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();

    protected static final EPGComponentMessagesWrapper MESSAGES = new EPGComponentMessagesWrapper();

    protected final AbstractRulesDetailView parent;

    private final boolean normalization;

    public RulesContentContainer(AbstractRulesDetailView parent, boolean isNormalization) {
        this.parent = parent;
        this.normalization = isNormalization;
        initWidget(createWidgets());
    }

    protected abstract Widget createWidgets();

    protected abstract boolean validate();

    public AbstractRulesDetailView getParentDetailView() {
        return parent;
    }

    /** Whether the group holds normalization rules (else validation rules). */
    public boolean isNormalization() {
        return normalization;
    }
}
