/*
 * Declares a local EJB contract for site-scoped MSO records and their overrides, which are looked
 * up by title xpath, by MSO id or by request object. It also covers override history per title, a
 * check for a name already used in a site, and a lookup of the sites that use a given xpath.
 */
package com.ericsson.cms.sites.core.mediapath;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverride;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryResponse;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IMSOOverridesManager {
    List<MSO> getMSOs(int siteId);

    List<MSO> getMSOsFromOverridesHistory(long targetTitleId);

    List<MSO> getMSOsWithOverrides(int siteId);

    /**
     * This overload takes a site id plus a title xpath; the overload further down takes only an
     * MSO id.
     */
    List<MSOOverride> getMSOOverrides(int siteId, String titleXpath);

    MSO getMSO(int msoId);

    MSO saveMSO(int siteId, MSO mso);

    boolean isMSONameAlreadyUsed(int siteId, String newName);

    void deleteMSO(int msoId);

    List<MSOOverride> getMSOOverrides(int msoId);

    /**
     * Request/response form of the override lookup, next to the plain list overloads.
     */
    MSOOverridesResponse getMSOOverrides(MSOOverridesRequest request);

    void saveMSOOverrides(int msoId, List<MSOOverride> msoOverrides);

    /**
     * Ids arrive as a Set, so each override id appears at most once per call.
     */
    void deleteMSOOverrides(Set<Long> overridesIds);

    void save(List<MSOOverrideHistory> objectsToSave);

    List<MSOOverrideHistory> getMSOOverridesHistory(long titleId);

    /**
     * Request/response form of the history lookup; the overload above takes only a title id.
     */
    MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest request);

    boolean isMediaPathSiteTitle(Long targetTitleId);
    
    Set<String> getMSOOverridableFields();
    
    Map <String, Set<String>> getSitesUsingXpath(String xpath);
}
