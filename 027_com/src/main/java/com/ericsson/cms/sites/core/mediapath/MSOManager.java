/*
 * Loads, saves and deletes MSO entities through the Hibernate session bound to the current
 * HibernateContext, using native SQL, HQL and criteria queries. For updates, both saveMSO methods
 * load the stored MSO by id, copy the name and description onto it and then save it. Each rejects
 * a name already held by another MSO, found through getMSOByName, and a new MSO goes through the
 * same check. One save rebuilds the site links from ids through setSites, and the other takes them
 * from the caller's object. Deletion removes join-table rows before the MSO row.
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
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

@Stateless
@TransactionAttribute
public class MSOManager implements IMSOManager {
	private HibernateTemplate template;
	private PlatformTransactionManager platformTxMgr;


	private static Logger logger = Logger.getLogger(MSOManager.class);

	@Override
	@Transactional
	public List<MSO> getAllMSOs() {
		
		Session s = getSession();
		// Native query over the whole sites_mso_mtm table; addEntity maps each row to a managed
		// MSO, so the selected columns must match the entity mapping.
		SQLQuery query = s.createSQLQuery("select * from sites_mso_mtm").addEntity(MSO.class);
		List<MSO> msoList = query.list();
		
		return msoList;
	}
	
	@Override
	@Transactional
	public List<MSO> getMSOsForSiteTitle(Long siteTitleId) {
		
		Session s = getSession();
		// Joins each MSO through its sites to their distribution-site titles; with no distinct, an
		// MSO linked to the title by two sites comes back twice.
		Query q = s.createQuery("select m from MSO m join m.mediaPathSiteSet ds join ds.distributionSiteTitles t where t.title.id = :distSiteTitleId");
		q.setLong("distSiteTitleId", siteTitleId);
		
		List<MSO> msoList = q.list();
		
		return msoList;
	}
	
	
	@Override
	@Transactional
	public MSO getMSOById(int msoId) throws Exception {
		MSO mso = null;
		Session session = getSession();
		try{
			// session.get yields null when no row has this id, so a missing MSO is returned as
			// null, not thrown.
			mso = (MSO)session.get(MSO.class, msoId);
		} catch (Exception ex){
			logger.error("error retrieving mso: " + ex);
			throw ex;
		}
		return mso;
	}
	

	@Override
	@Transactional
	public void saveMSO(MSO mso, List<Integer> siteIds) throws Exception {
		Session session = getSession();
		try{
			// A non-null id means update; if no stored MSO has that id, nothing is written and no
			// error is raised, though the session is still flushed.
			if (mso.getId() != null) {
				// Update
				MSO oldMso = (MSO)session.get(MSO.class, mso.getId());
								
				if(oldMso!=null){
					// The duplicate lookup runs only when the name changes ignoring case, so
					// renaming "Abc" to "ABC" skips it; a null incoming name throws here.
					if(!mso.getMsoName().equalsIgnoreCase(oldMso.getMsoName())){
						if(checkDuplicatesPass(mso.getMsoName())){
							
							// Values are copied onto the loaded oldMso, so fields updateMso does
							// not copy keep their stored values.
							updateMso(mso, oldMso);
							setSites(oldMso, siteIds);
							session.saveOrUpdate(oldMso);
						}
						else{
							throw new Exception("MSO already exists: "+mso.getMsoName());
						}
					}
					else{
						updateMso(mso, oldMso);
						setSites(oldMso, siteIds);
						session.saveOrUpdate(oldMso);
					}
				}
			} else { 
				
				if(checkDuplicatesPass(mso.getMsoName())){
					setSites(mso, siteIds);
					session.saveOrUpdate(mso);
				}
				else{
					throw new Exception("MSO already exists: "+mso.getMsoName());
				}
			}
				
			
		} catch (Exception ex){
			// Duplicate-name exceptions also land here, are logged and rethrown, and the flush
			// below is skipped.
			logger.error("Could not save mso: " + ex);
			throw ex;
		}
		session.flush();
	}
	
	@Transactional
	private void setSites(MSO mso, List<Integer> siteIds) {
		Session session = getSession();
		// Clearing first makes the id list replace the links rather than add to them; a null list
		// leaves the MSO with no sites.
		mso.setMediaPathSiteSet(null);
		
		if (siteIds != null) {
			for (Integer siteId : siteIds) {
				MediapathDistributionSite site = (MediapathDistributionSite) session.get(MediapathDistributionSite.class, siteId);
				// Ids with no matching site are skipped without error.
				if (site != null) {					
					mso.addMediaPathSiteSet(site);
				}
			}
		}
		
	}


	@Transactional
	private boolean checkDuplicatesPass(String msoName){
		
		MSO mso = getMSOByName(msoName);
		if(mso!=null){
			return false;
		}
		return true;
	}

	private void updateMso(MSO mso, MSO oldMso) {
		oldMso.setMsoDescription(mso.getMsoDescription());
		oldMso.setMsoName(mso.getMsoName());
	}
	
	@Override
	public void saveAllMSOs(List<MSO> msoList) throws Exception {
		
		
	}
	

	@Override
	@Transactional
	public void deleteMSO(MSO mso) throws Exception {
		Session session = getSession();
		try{
			//delete mso from sites_mso_site join table
			Query query= session.createSQLQuery("delete from sites_mso_site where mso_id = ?").addEntity(MSO.class).setInteger(0, mso.getId());
			query.executeUpdate();
			
			//delete mso row from sites_mso_mtm
			Query query2= session.createSQLQuery("delete from sites_mso_mtm where mso_id = ?").addEntity(MSO.class).setInteger(0, mso.getId());
			query2.executeUpdate();
		} catch (Exception ex){
			logger.error("Could not delete mso: " + ex);
			throw ex;
		}
		
		
	}
	
	protected Session getSession(){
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
	public MSO getMSOByName(String msoName){
		Session s = getSession();
		List<MSO> msoList = s.createCriteria(MSO.class)
				  .add(Restrictions.eq("msoName", msoName))
				  .list();
		// When several rows share the name, only the first returned is used.
		if(msoList.size()>0){
			return msoList.get(0);
		}
		else{
			return null;
		}
	}

	@Override
	public List<MediapathDistributionSite> getAllMediapathDistributionSites() {

		return null;
	}

	@Override
	@Transactional
	public void saveMSO(MSO mso) throws Exception {
		Session session = getSession();
		try{
			// Unlike the other save, an update here takes the caller's site set as is.
			if (mso.getId() != null) {
				// Update
				MSO oldMso = (MSO)session.get(MSO.class, mso.getId());
								
				if(oldMso!=null){
					// Same rule as the other save in one condition: the lookup runs only when the
					// name differs ignoring case.
					if(!mso.getMsoName().equalsIgnoreCase(oldMso.getMsoName()) && !checkDuplicatesPass(mso.getMsoName())){
						throw new Exception("MSO already exists: "+mso.getMsoName());
					}
					updateMso(mso, oldMso);
					oldMso.setMediaPathSiteSet(mso.getMediaPathSiteSet());
					session.saveOrUpdate(oldMso);
				}
			} else { 
				
				if(checkDuplicatesPass(mso.getMsoName())){
					// A new MSO is saved with whatever site set it already carries.
					session.saveOrUpdate(mso);
				}
				else{
					throw new Exception("MSO already exists: "+mso.getMsoName());
				}
			}
				
			
		} catch (Exception ex){
			logger.error("Could not save mso: " + ex);
			throw ex;
		}
		session.flush();
		
	}
}
