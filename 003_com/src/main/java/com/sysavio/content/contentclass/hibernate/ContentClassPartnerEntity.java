package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;
import java.util.Objects;

/**
 * A row of PMM_CONTENT_CLASS_PARTNER: a partner allowed to use a content class, with the
 * partner's own metadata constraints as XML. The two ids are the key.
 */
public class ContentClassPartnerEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	long contentClassId;
	long partnerId;
	String metadataXml;

	public ContentClassPartnerEntity()
	{
	}

	public ContentClassPartnerEntity(long contentClassId, long partnerId)
	{
		this.contentClassId = contentClassId;
		this.partnerId = partnerId;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ContentClassPartnerEntity && ((ContentClassPartnerEntity) o).contentClassId == contentClassId
				&& ((ContentClassPartnerEntity) o).partnerId == partnerId;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(contentClassId, partnerId);
	}
}
