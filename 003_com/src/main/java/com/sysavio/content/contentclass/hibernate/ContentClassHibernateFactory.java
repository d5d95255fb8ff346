/*
 * Converts between the content class model and its rows in both directions. Metadata is marshalled
 * to XML on the way to a row and unmarshalled back, using one shared ContentClassJaxbService.
 * Building a content class row needs a current Hibernate session from HibernateContext to attach
 * the type row; the partner conversions need no session.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.Date;
import java.util.Map;

/**
 * Converts content classes and their partner constraints to and from their rows; the metadata
 * constraints are kept as content-class XML.
 */
public final class ContentClassHibernateFactory
{
	private static final ContentClassJaxbService JAXB = new ContentClassJaxbService();

	private ContentClassHibernateFactory()
	{
	}

	public static ContentClass.SpecialUsage getSpecialUsage(int specialUsageId)
	{
		ContentClass.SpecialUsage[] values = ContentClass.SpecialUsage.values();
		// An out-of-range id falls back to None instead of failing: 1 gives Default, while 5 or -1
		// gives None.
		return specialUsageId >= 0 && specialUsageId < values.length ? values[specialUsageId] : ContentClass.SpecialUsage.None;
	}

	public static ContentClass createContentClass(ContentClassEntity entity) throws ContentClassPersistenceException
	{
		ContentClass cc = new ContentClass(entity.id, entity.name);
		cc.setDescription(entity.description);
		cc.setDefault(entity.isDefault);
		cc.setSpecialUsage(getSpecialUsage(entity.specialUsageId));
		ContentClassTypeEntity type = entity.getContentClassType();
		// With no type row, the model keeps its default type Content and no ContentClassType. An
		// id outside Type's ordinals leaves the type null, while the ContentClassType still
		// carries that id.
		if (type != null) {
			cc.setType(ContentClass.getTypeById(type.getId()));
			cc.setContentClassType(new ContentClassType(type.getId(), type.getName(), type.isTitleGroup()));
		}
		if (entity.metadataXml != null) {
			cc.setMetadata(JAXB.unmarshalContentClassMetadata(entity.metadataXml));
		}
		return cc;
	}

	/**
	 * The row of the content class (a new row for id 0); its type row is the one of the class's
	 * type. The cached classes are not changed here.
	 */
	public static ContentClassEntity createContentClassHibernate(ContentClass cc, Map<Long, ContentClass> cache)
			throws ContentClassPersistenceException
	{
		ContentClassEntity entity = new ContentClassEntity();
		// Id 0 marks an unsaved class, so it becomes a null row id for a new row.
		entity.id = cc.getId() == null || cc.getId() == 0 ? null : cc.getId();
		entity.name = cc.getName();
		entity.description = cc.getDescription();
		entity.isDefault = cc.isDefault();
		entity.specialUsageId = cc.getSpecialUsage() == null ? 0 : cc.getSpecialUsage().ordinal();
		entity.metadataXml = cc.getMetadata() == null ? null : JAXB.marshalContentClassMetadata(cc.getMetadata());
		// Set to the current time on every conversion.
		entity.updateDate = new Date();
		if (cc.getType() != null) {
			// The type's ordinal is used as the type row id, so Category gives 2. load returns a
			// reference through the current session, which must be open.
			entity.contentClassType = HibernateContext.getContext().getCurrentSession().load(ContentClassTypeEntity.class,
					cc.getType().ordinal());
		}
		return entity;
	}

	public static ContentClassPartner createContentClassPartner(ContentClassPartnerEntity entity)
			throws ContentClassPersistenceException
	{
		// The row's long ids are boxed here and are never null, so the constructor keeps them as
		// they are; the names, type and provider id stay null.
		ContentClassPartner ccp = new ContentClassPartner(entity.contentClassId, entity.partnerId);
		if (entity.metadataXml != null) {
			ccp.setMetadata(JAXB.unmarshalContentClassMetadata(entity.metadataXml));
		}
		return ccp;
	}

	public static ContentClassPartnerEntity createContentClassPartnerEntity(ContentClassPartner ccp)
			throws ContentClassPersistenceException
	{
		ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId());
		entity.metadataXml = ccp.getMetadata() == null ? null : JAXB.marshalContentClassMetadata(ccp.getMetadata());
		return entity;
	}
}
