package com.ericsson.cms.sites.core.mediapath;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;

import java.util.List;

import javax.ejb.Local;

/**
 * Interface defining the MSO manager.
 */

@Local
public interface IMSOManager {


	/**
	 * Returns all MSOs
	 * 
	 * @return A list of MSOs
	 */
	public List < MSO > getAllMSOs () ;


	/**
	 * Returns all MSOs linked to a Site title id
	 * 
	 * @param  siteTitleId A Site title id
	 * @return A list MSOs
	 */
	public List < MSO > getMSOsForSiteTitle ( Long siteTitleId );


	/**
	 * Returns MSO by id 
	 * 
	 * @param  msoId MSO id
	 * @return A MSO
	 */
	public MSO getMSOById ( int msoId ) throws Exception ;


	/**
	 * Saves MSO
	 * 
	 * @param  mso the MSO to save
	 * @param  titleIds title ids
	 * @throws Exception
	 */
	public void saveMSO ( MSO mso, List<Integer> titleIds) throws Exception ;

	
	/**
	 * Saves all MSOs in List
	 * 
	 * @param  msos the MSOs to save
	 * @throws Exception
	 */
	public void saveAllMSOs ( List<MSO> msos) throws Exception ;


	/**
	 * Deletes MSO
	 * 
	 * @param mso the MSO to delete
	 * @throws Exception
	 */
	public void deleteMSO ( MSO mso ) throws Exception ;


	/**
	 * Returns a MSO by name
	 * 
	 * @param  name the MSO name
	 * @return the MSO
	 */
	public MSO getMSOByName( String name );
	
	
	/**
	 * Returns every mediapath distribution site, not filtered by MSO.
	 */
	public List<MediapathDistributionSite> getAllMediapathDistributionSites();
	
	/**
	 * Overload without title ids, so it can be called when no title links are being changed.
	 */
	public void saveMSO(MSO mso) throws Exception;

}
