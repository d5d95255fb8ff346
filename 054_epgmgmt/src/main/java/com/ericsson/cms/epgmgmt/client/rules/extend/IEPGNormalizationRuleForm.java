/*
 * Adds position handling, reorder events, access to errors and the delete button to the basic rule
 * form, as EPGNormalizationRuleWidget implements them.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.Set;

public interface IEPGNormalizationRuleForm extends IRuleForm {

    /**
     * Index is zero-based; the implementing widget displays index + 1.
     */
    void setCurrentIndex(int index);

    int getIndex();

    void enableReorder(boolean reorderEnabled);

    Set<String> getErrors();

    HandlerRegistration addReorderHandler(RuleReorderHandler handler);

    ButtonWidget getDeleteButton();
    
    void clearError();

}
