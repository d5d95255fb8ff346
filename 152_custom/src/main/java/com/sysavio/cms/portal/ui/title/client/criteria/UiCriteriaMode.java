package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * What a title search or title link is about: master episodes, series, or site copies of titles.
 */
public enum UiCriteriaMode implements IsSerializable
{
    EPISODE, SERIES, SITE
}
