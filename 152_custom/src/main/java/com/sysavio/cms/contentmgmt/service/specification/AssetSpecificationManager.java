/*
 * Serves specifications, lookup key names and title table layouts, looking up the registered title
 * services again on every call instead of keeping them in fields. Each specification method copies
 * into a new list, so callers may change the result without touching the manager's collections.
 */
package com.sysavio.cms.contentmgmt.service.specification;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.TitleServices;
import com.sysavio.watchpoint.pmm.util.TableConfigHelper;
import com.sysavio.workflow.web.table.Table;
import com.sysavio.workflow.web.table.TableConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;

/**
 * Answers from the title services (specification manager, lookup key manager) and from the title
 * table configuration file (TableConfigHelper: ${com.sysavio.cms.product.dir}/conf/pmm/table-config.xml).
 */
@Stateless
public class AssetSpecificationManager implements IAssetSpecificationManager {

    private static ISpecificationManager specifications() {
        return TitleServices.registered(ISpecificationManager.class, "specification manager");
    }

    public Collection<Specification> getAllSpecifications() {
        ISpecificationManager sm = specifications();
        List<Specification> all = new ArrayList<Specification>();
        // When there is an internal specification it goes first, ahead of the manager's list;
        // getSpecsWithFromTTVTranslator skips this step and returns only the manager's list.
        if (sm.getInternalSpecification() != null) {
            all.add(sm.getInternalSpecification());
        }
        all.addAll(sm.getAllSpecifications());
        return all;
    }

    public Collection<Specification> getSpecsWithFromTTVTranslator() {
        return new ArrayList<Specification>(specifications().getAllSpecifications());
    }

    public List<String> getAllLookupKeys() {
        ILookupKeyManager keys = TitleServices.registered(ILookupKeyManager.class, "lookup key manager");
        List<String> names = new ArrayList<String>();
        // Names come in the order the manager iterates its keys, and duplicates are kept.
        for (LookupKey key : keys.getLookupKeys()) {
            names.add(key.getName());
        }
        return names;
    }

    public Table getTableConfiguration(String tableName) {
        // The table is read from the file TableConfigHelper names, with an empty map as the third
        // argument.
        return TableConfig.getInstance().getTable(tableName, TableConfigHelper.getTableConfigFile(), Collections.emptyMap());
    }
}
