/*
 * Reads title lists through the current Hibernate session in read-only transactions and fills each
 * entry's title from the title service. It also hands a list to the first exporter that
 * ServiceLoader finds. export calls get, so an exported list carries the refreshed titles.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import javax.ejb.Stateless;

import org.hibernate.Session;

/**
 * The title lists (cms/AssetListManager/local), kept in the title database (TitleList.hbm.xml). A
 * list is exported by the exporter the class path names (META-INF/services IAssetListExporter).
 */
@Stateless
public class AssetListManager implements IAssetListManager {

    private static Session session() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /** The list, its entries' titles with their asset trees (from the title service), or null. */
    @Transactional(readOnly = true)
    public AssetList get(long id) {
        // Returns null for an unknown id. Otherwise each entry's stored title is swapped for the
        // title service's object with the same id, so every entry must already hold a non-null
        // title.
        AssetList list = session().get(AssetList.class, id);
        if (list != null) {
            ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
            for (AssetListAssetMap entry : list.getAssetsMap()) {
                entry.setTitle(titles.get(entry.getTitle().getId()));
            }
        }
        return list;
    }

    @Transactional(readOnly = true)
    public List<AssetList> getAllAssetLists() {
        // The HQL uses the entity's class name and orders by id; unlike get, this leaves the
        // entries' titles as loaded.
        return session().createQuery("from " + AssetList.class.getName() + " l order by l.id", AssetList.class).list();
    }

    @Transactional(readOnly = true)
    public String export(long id, String dirPath) throws AssetListExporterException {
        AssetList list = get(id);
        if (list == null) {
            throw new AssetListExporterException("The title list[" + id + "] does not exist.");
        }
        // Only the first exporter found is used; with several installed, the choice follows
        // ServiceLoader's class path order.
        Iterator<IAssetListExporter> exporters = ServiceLoader.load(IAssetListExporter.class).iterator();
        if (!exporters.hasNext()) {
            throw new AssetListExporterException("No title list exporter is installed.");
        }
        return exporters.next().export(list, dirPath);
    }
}
