/*
 * Dispatch exception that carries a list of validation messages, which also form its message text.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends DispatchException
{

    private static final long serialVersionUID = 2081827994844911621L;
    /**
     * Starts as an empty list, so the no-arg form and getMessage never see null.
     */
    private List<String> validationMessages = new ArrayList<String>();

    public ValidationException()
    {
    }

    public ValidationException(List<String> validationMessages)
    {
        setValidationMessages(validationMessages);
    }

    public List<String> getValidationMessages()
    {
        return validationMessages;
    }

    public void setValidationMessages(List<String> validationMessages)
    {
        // A null argument empties the list currently held instead of storing null. That list may
        // be one a caller passed earlier, since any non-null list is kept by reference.
        if (validationMessages == null)
        {
            this.validationMessages.clear();
            return;
        }
        this.validationMessages = validationMessages;
    }

    @Override
    public String getMessage()
    {
        // Builds the text from the list's toString, so messages "a" and "b" give "[a, b]", and an
        // empty list gives "[]".
        return validationMessages.toString();
    }
}
