package com.ericsson.cms.prepack.configmigration.configtransformer.handler;

import com.ericsson.cms.prepack.common.util.dom.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Evaluate the value of a key entry in a given config file against an operand ("equals" or "contains")
 */
public class EntryValuePredicate implements IEntryPredicate {

    private String entryKey;
    private String operand;
    private String value;

    @Override
    public boolean evaluate(String group, Document doc) {
        // The key is "group.entryKey"; with a null or empty group it is just "entryKey".
        // Exactly one matching entry is expected; if no node is returned, the next
        // line fails on null.
        Node node = DOMUtils
                .getUniqueNodeforXpath(doc, "/properties/entry[@key='" + (group != null && !group.isEmpty() ? group + "." : "") + entryKey + "']");
        String nodeValue = node.getTextContent();
        // Operand matching ignores case, but the value comparison does not; any other operand
        // evaluates to false.
        if (operand.equalsIgnoreCase("equals")) {
            return nodeValue.equals(value);
        } else if (operand.equalsIgnoreCase("contains")) {
            return nodeValue.contains(value);
        }
        return false;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public String getOperand() {
        return operand;
    }

    public void setOperand(String operand) {
        this.operand = operand;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
