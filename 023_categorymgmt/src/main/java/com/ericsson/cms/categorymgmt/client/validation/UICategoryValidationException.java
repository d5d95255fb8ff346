package com.ericsson.cms.categorymgmt.client.validation;

import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A category, or one of its fields, breaks its field schema: the field, the reason, and the
 * failures of the field's children; shown as an error message of the validation view.
 */
public class UICategoryValidationException extends Exception implements IsSerializable, UICategoryMessage {

    private static final long serialVersionUID = 1L;

    private String field;
    private String reason;
    private List<UICategoryValidationException> children;

    public UICategoryValidationException() {
    }

    public UICategoryValidationException(String field, String reason) {
        super(field + ": " + reason);
        this.field = field;
        this.reason = reason;
    }

    /** The cause stays on the server; only its field and reason travel. */
    public UICategoryValidationException(String field, String reason, Throwable cause) {
        this(field, reason);
    }

    public String getField() {
        return field;
    }

    public String getReason() {
        return reason;
    }

    public List<UICategoryValidationException> getChildren() {
        return children;
    }

    public void setChildren(List<UICategoryValidationException> children) {
        this.children = children;
    }

    @Override
    public MessageLevel getLevel() {
        return MessageLevel.ERROR;
    }

    @Override
    public String formatMessage() {
        return field == null ? reason : field + ": " + reason;
    }
}
