package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Messages of the metadata enhancement screens.
 */
public interface MEComponentMessages extends Messages
{
    /** @return the message when a title is saved or previewed while a profile is still unresolved */
    @DefaultMessage("Resolve the conflicts of every profile first.")
    String profilesNotResolveErrorMessage();
}
