package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.web.table.Table;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

/**
 * The metadata specifications, file lookup keys and title table configurations the content
 * management screens and exports use (cms/AssetSpecificationManager/local).
 */
@Local
public interface IAssetSpecificationManager {

    /** Every metadata specification, the internal one included. */
    Collection<Specification> getAllSpecifications();

    /** The specifications a title can be translated to from the internal (TTV) model. */
    Collection<Specification> getSpecsWithFromTTVTranslator();

    /** The names of the file lookup keys. */
    List<String> getAllLookupKeys();

    /** The table of that name in the title table configuration, or null if it has none. */
    Table getTableConfiguration(String tableName);
}
