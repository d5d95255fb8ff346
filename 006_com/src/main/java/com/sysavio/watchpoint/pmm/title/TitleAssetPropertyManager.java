/*
 * Reads and writes TitleAssetProperty entities with HQL through session(), which is the session
 * HibernateContext binds to the current context. Each data method is marked @Transactional and
 * each query sorts by ascending id. The Service methods keep no state, and start and stop do
 * nothing.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;

import java.util.List;

import org.hibernate.Session;

/**
 * The asset properties of titles in PMM_TITLEASSETPROPERTY, oldest first.
 */
public class TitleAssetPropertyManager implements ITitleAssetPropertyManager
{
	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId, String name)
	{
		// All three conditions must match; binding a null name makes p.name = null, which no row
		// satisfies in SQL, so the list comes back empty.
		return session().createQuery("from TitleAssetProperty p where p.titleId = :titleId and p.assetId = :assetId"
				+ " and p.name = :name order by p.id", TitleAssetProperty.class)
				.setParameter("titleId", titleId).setParameter("assetId", assetId).setParameter("name", name).list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, String name)
	{
		// Same filter as above but over every asset of the title, so one name can return rows from
		// several assets.
		return session().createQuery("from TitleAssetProperty p where p.titleId = :titleId and p.name = :name order by p.id",
				TitleAssetProperty.class).setParameter("titleId", titleId).setParameter("name", name).list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitleAsset(long titleId, long assetId)
	{
		return session().createQuery("from TitleAssetProperty p where p.titleId = :titleId and p.assetId = :assetId order by p.id",
				TitleAssetProperty.class).setParameter("titleId", titleId).setParameter("assetId", assetId).list();
	}

	@Override
	@Transactional
	public List<TitleAssetProperty> getByTitle(long titleId)
	{
		return session().createQuery("from TitleAssetProperty p where p.titleId = :titleId order by p.id", TitleAssetProperty.class)
				.setParameter("titleId", titleId).list();
	}

	@Override
	@Transactional
	public TitleAssetProperty save(TitleAssetProperty property)
	{
		// saveOrUpdate makes this very instance persistent, unlike merge, so the argument itself
		// is returned and carries the id once the session assigns it.
		session().saveOrUpdate(property);
		return property;
	}

	@Override
	@Transactional
	public void delete(Long id)
	{
		// get gives null for an unknown id, so deleting a missing or already deleted id does
		// nothing instead of failing.
		TitleAssetProperty property = session().get(TitleAssetProperty.class, id);
		if (property != null) {
			session().delete(property);
		}
	}

	private static Session session()
	{
		return HibernateContext.getContext().getCurrentSession();
	}

	@Override
	public String getServiceName()
	{
		return "Title Asset Property Manager";
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}
}
