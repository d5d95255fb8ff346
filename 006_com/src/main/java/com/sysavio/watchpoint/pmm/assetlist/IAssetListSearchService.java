/*
 * Registry service that, for one asset list type, counts the lists matching a SearchCriteria or
 * returns those lists.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/** Counts and finds asset lists by search criteria. */
public interface IAssetListSearchService<L extends IAssetList> extends Service {

    int count(SearchCriteria criteria);

    Collection<L> search(SearchCriteria criteria);
}
