package com.ericsson.cms.epgmgmt.client.utils;

import java.util.List;

import com.ericsson.cms.epgmgmt.shared.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

/**
 * Shows errors in a screen's message area.
 */
public class MessageAreaUtils
{
    /**
     * The messages one per line, between the given head and tail text.
     */
    public static void displayErrorMessages(String head, List<String> messages, String tail,
            MessageArea messageArea)
    {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(head))
        {
            sb.append(head).append("\n");
        }
        if (messages != null)
        {
            for (String message : messages)
            {
                sb.append(message).append("\n");
            }
        }
        if (StringUtils.isNotEmpty(tail))
        {
            sb.append(tail);
        }
        messageArea.setErrorMessage(sb.toString().trim());
    }

    public static void displayErrorMessages(List<String> messages, MessageArea messageArea)
    {
        displayErrorMessages("", messages, "", messageArea);
    }

    /**
     * A validation failure shows each of its messages, any other failure its message.
     */
    public static void handleException(Throwable caught, MessageArea messageArea)
    {
        if (caught instanceof ValidationException)
        {
            displayErrorMessages(((ValidationException) caught).getValidationMessages(), messageArea);
        }
        else
        {
            messageArea.setErrorMessage(caught.getMessage());
        }
    }

    /**
     * The head, then each message after the separator (e.g. "Rule 1:&lt;br/&gt;a&lt;br/&gt;b").
     */
    public static String buildMessages(String head, List<String> messages, String separator)
    {
        StringBuilder sb = new StringBuilder(head == null ? "" : head);
        if (messages != null)
        {
            for (String message : messages)
            {
                sb.append(separator).append(message);
            }
        }
        return sb.toString();
    }
}
