/*
 * Declares the partner service. It covers searching and counting partners for the current user;
 * creating, copying, updating and deleting partners; and walking the parent and child hierarchy by
 * id, affiliation code or level. It also looks partners up by id, context id, name, provider id or
 * lookup key, and reads or updates their thumbnails. Because it extends Service, implementations
 * also carry a service name and start and stop. Several searches take a SearchCriteria together
 * with PartnerType varargs, which callers may leave empty.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import java.util.Collection;
import java.util.List;
import com.sysavio.workflow.core.service.Service;

/**
 * Partner management: partners, their hierarchy, contexts and thumbnails.
 */
public interface IPartnerManagement extends Service {

	List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types);

	List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types);

	List<Partner> getActiveTopPartnersForCurrentUserInSpecificList( SearchCriteria searchCriteria, List<Partner> searchPartners, PartnerType... types);

	int getTopLevelPartnersCountBySearchCriteriaForCurrentUser( SearchCriteria searchCriteria, PartnerType... types);

	List<Partner> getAllActivePartnersForCurrentUser();

	List<Partner> getAllActivePartnersForCurrentUserWithChildren();

	List<Partner> getAllActivePartnerDTOsForCurrentUser();

	Partner createPartner(Partner partner);

	Partner createPartnerCopy(Partner copiedPartner, long originalPartnerId);

	boolean hasChildPartners(long partnerId);

	/**
	 * This is the only deletion, and unlike createPartner and updatePartner it declares the
	 * checked DataOperationException, which callers must handle.
	 */
	boolean deletePartner(long partnerId) throws DataOperationException;

	int countPitchSchedules(Long contextId);

	Partner getPartner(long partnerId);

	Partner getPartnerByContextId(long contextId);

	Partner getPartnerByName(String name);

	Partner getPartnerByProviderId(String providerId);

	Partner getPartnerByLookupKey(String lookupKey);

	/**
	 * Overloaded: this form takes a partner id, the other one an affiliation code as text.
	 */
	List<Partner> findAllChildPartners(long id);

	List<Partner> findPartnersWithChildPartnersLevel(String affilidationCode, int level);

	List<Partner> findAllChildPartners(String affiliationCode);

	List<Partner> findDirectChildPartners(String affiliationCode);

	List<Partner> getAllActivePartners();

	Partner updatePartner(Partner partner);

	void updateServicePartner(Partner partner);

	/**
	 * Both source-partner lookups take a provider id and declare the checked PMMException.
	 */
	Partner getSourcePartner(String providerId) throws PMMException;

	Partner getSourceOrSelfPartner(String providerId) throws PMMException;

	boolean isPartnersDuplicatedInNameCaseInsensitive();

	String checkDuplicateProviderIdPartner(String providerId, Long partnerId);

	int getTotalActivePartnerCountForCurrentUser(PartnerType... types);

	boolean isPartnerActive(long partnerId);

	boolean isPartnerTenant(long partnerId);

	int getNumberOfTenants();

	PartnerThumbnail getPartnerThumbnail(long partnerID);

	Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds);

	PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail);

	/**
	 * Child partners are passed as an array of id strings, and the parent by its context id, also
	 * as text; associateChildrenPartners takes the same arguments.
	 */
	void disassociateChildrenPartners(String[] childPartnersIds, String pContextId);

	List<Partner> searchTopLevelPartnersByName(String partnerName);

	void associateChildrenPartners(String[] selectedPartners, String pContextId);
}
