/*
 * Creates, updates, looks up and deletes MSO entities through the current Hibernate session taken
 * from HibernateContext. Both save methods treat a null id as a new MSO and otherwise load the
 * stored MSO by id. They copy the name and description onto it and reject a new name that another
 * row already holds, using getMSOByName. They then call saveOrUpdate and flush. The list-based
 * save turns site ids into MediapathDistributionSite entities via setSites, while the
 * single-argument save copies the caller's site set directly.
 */
package com.ericsson.cms.sites.core.mediapath;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

@Stateless
@TransactionAttribute
public class MSOManager implements IMSOManager {
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;

	private static final String ERR_MSO_ALREADY_EXIST = "MSO already exists: ";

	private static Logger logger = Logger.getLogger(MSOManager.class);

	public MSOManager() {

	}
	
	@Transactional
	public List<MSO> getAllMSOs() {
		Session session = this.getSession();

		// The native SQL result is mapped onto MSO through addEntity, so the columns of
		// sites_mso_mtm must match MSO's mapping.
		SQLQuery query = session.createSQLQuery("select * from sites_mso_mtm").addEntity(MSO.class);

		List<MSO> msoList = query.list();

		return msoList;
	}

	@Transactional
	public List<MSO> getMSOsForSiteTitle(Long siteTitleId) {
		Session session = this.getSession();

		// The HQL walks from an MSO to its media path sites and then to their distribution site
		// titles, keeping MSOs where a title's id matches. There is no distinct, so an MSO linked
		// through two matching sites can appear twice.
		Query query = session
				.createQuery("select m from MSO m join m.mediaPathSiteSet ds join ds.distributionSiteTitles t where t.title.id = :distSiteTitleId");
		query.setLong("distSiteTitleId", siteTitleId);

		List<MSO> msoList = query.list();

		return msoList;
	}

	@Transactional
	public MSO getMSOById(int msoId) throws Exception {
		MSO mso = null;

		Session session = this.getSession();

		try {
			// Hibernate's session.get returns null for an unknown id rather than throwing, so
			// callers receive null.
			mso = session.get(MSO.class, msoId);

		} catch (Exception e) {
			logger.error("error retrieving mso: " + e);

			throw e;
		}

		return mso;
	}

	@Transactional
	public void saveMSO(MSO mso, List<Integer> siteIds) throws Exception {
		Session session = this.getSession();

		try {
			if (mso.getId() != null) {
				MSO oldMso = session.get(MSO.class, mso.getId());

				// If the id matches no row, nothing is saved, no exception is raised, and the
				// flush below still runs.
				if (oldMso != null) {
					// make sure the name is not being overwritten to be a duplicate value
					if (!mso.getMsoName().equalsIgnoreCase(oldMso.getMsoName())) {
						// A rename that changes only case, such as "abc" to "ABC", skips this
						// check because equalsIgnoreCase matches. Any other new name must not
						// already be found by getMSOByName.
						if (!checkDuplicatesPass(mso.getMsoName())) {
							throw new Exception(ERR_MSO_ALREADY_EXIST + mso.getMsoName());
						} else {
							updateMso(mso, oldMso);

							// Sites are set on the persistent oldMso, not on the passed-in object,
							// so the session tracks the change.
							setSites(oldMso, siteIds);

							session.saveOrUpdate(oldMso);
						}
					} else {
						updateMso(mso, oldMso);

						setSites(oldMso, siteIds);

						session.saveOrUpdate(oldMso);
					}
				}
			} else {
				// this must be a new MSO; check for duplicates
				if (!checkDuplicatesPass(mso.getMsoName())) {
					throw new Exception(ERR_MSO_ALREADY_EXIST + mso.getMsoName());
				} else {
					setSites(mso, siteIds);

					session.saveOrUpdate(mso);
				}
			}
		} catch (Exception e) {
			logger.error("Could not save mso: " + e);

			throw e;
		}

		// Flushing sends the pending changes to the database inside this call, so constraint
		// errors surface here.
		session.flush();
	}

	@Transactional
	private void setSites(MSO mso, List<Integer> siteIds) {
		Session session = this.getSession();

		// Clearing the set first makes siteIds a full replacement. A null list leaves the MSO with
		// no sites, and ids with no matching row are skipped.
		mso.setMediaPathSiteSet(null);

		if (siteIds != null) {
			for (Integer siteId : siteIds) {
				MediapathDistributionSite site = session.get(MediapathDistributionSite.class, siteId);

				if (site != null) {
					mso.addMediaPathSiteSet(site);

				}
			}
		}
	}

	@Transactional
	private boolean checkDuplicatesPass(String msoName) {
		boolean ok = true;

		// The criteria in getMSOByName use exact equality, so case sensitivity depends on the
		// database comparison.
		MSO mso = getMSOByName(msoName);

		if (mso != null) {
			ok = false;
		}

		return ok;
	}

	/**
	 * Only the description and name are copied, so oldMso keeps its own id and every other field.
	 */
	private void updateMso(MSO mso, MSO oldMso) {
		oldMso.setMsoDescription(mso.getMsoDescription());
		oldMso.setMsoName(mso.getMsoName());
	}

	@Override
	public void saveAllMSOs(List<MSO> msoList) throws Exception {
	}

	@Transactional
	public void deleteMSO(MSO mso) throws Exception {
		Session session = this.getSession();

		try {
			// The link rows in sites_mso_site are deleted before the MSO's own row in
			// sites_mso_mtm.
			Query query = session.createSQLQuery("delete from sites_mso_site where mso_id = ?").addEntity(MSO.class)
					.setInteger(1, mso.getId().intValue());
			query.executeUpdate();

			Query query2 = session.createSQLQuery("delete from sites_mso_mtm where mso_id = ?").addEntity(MSO.class)
					.setInteger(1, mso.getId().intValue());
			query2.executeUpdate();

		} catch (Exception e) {
			logger.error("Could not delete mso: " + e);

			throw e;
		}
	}

	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	public HibernateTemplate getTemplate() {
		return template;
	}

	public PlatformTransactionManager getPlatformTxMgr() {
		return platformTxMgr;
	}

	public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
		this.platformTxMgr = platformTxMgr;
	}

	public void setTemplate(HibernateTemplate template) {
		this.template = template;
	}

	@Transactional
	public MSO getMSOByName(String msoName) {
		Session session = this.getSession();

		List<MSO> msoList = session.createCriteria(MSO.class).add(Restrictions.eq("msoName", msoName)).list();

		// When several rows share a name, only the first row returned is used.
		if (msoList.size() > 0) {
			return msoList.get(0);
		}

		return null;
	}
	
	public List<MediapathDistributionSite> getAllMediapathDistributionSites(){
		return null;
	}
	
	@Transactional
	@Override
	public void saveMSO(MSO mso) throws Exception {
		Session session = this.getSession();

		try {
			if (mso.getId() != null) {
				MSO oldMso = session.get(MSO.class, mso.getId());

				if (oldMso != null) {
					// make sure the name is not being overwritten to be a duplicate value
					if (!mso.getMsoName().equalsIgnoreCase(oldMso.getMsoName()) && !checkDuplicatesPass(mso.getMsoName())) {
						throw new Exception(ERR_MSO_ALREADY_EXIST + mso.getMsoName() + ". ");
					}

					updateMso(mso, oldMso);
					
					// The caller's site set replaces oldMso's set as given, without looking up any
					// sites through the session.
					oldMso.setMediaPathSiteSet(mso.getMediaPathSiteSet());

					session.saveOrUpdate(oldMso);
				}
			} else {
				// this must be a new MSO; check for duplicates
				if (!checkDuplicatesPass(mso.getMsoName())) {
					throw new Exception(ERR_MSO_ALREADY_EXIST + mso.getMsoName() + ". ");
				} else {
					session.saveOrUpdate(mso);
				}
			}
		} catch (Exception e) {
			logger.error("Could not save mso: " + e);

			throw e;
		}

		session.flush();
		
	}
}
