package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.UIEntitySorter;
import com.google.gwt.i18n.client.Constants;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;

import java.util.Collection;
import java.util.List;

/**
 * 
 * @ClassName: PaginationDataProvider
 * @Description:Holds a cached list of filter entities and exposes it to data
 *                                                          displays through a list data provider.
 */
public class PaginationDataProvider {

    private final ListDataProvider<UIFilterEntity> listDataProvider;

    interface DatabaseConstants extends Constants {
        public String[] contactDatabaseCategories();
    }

    /**
     * Construct a new, empty instance of PaginationDataProvider
     */
    public PaginationDataProvider() {

        this.listDataProvider = new ListDataProvider<UIFilterEntity>();
    }

    /**
     * Initial PaginationDataProvider with data
     * 
     * @param dbDatas
     *            Entities to put at the top of the cache
     * @param append
     *            false clears the cache before the entities are added
     */
    public PaginationDataProvider(List<UIFilterEntity> dbDatas, boolean append) {

        this.listDataProvider = new ListDataProvider<UIFilterEntity>();

        // A null or empty list leaves the new cache empty.
        if (CollectionUtils.isEmpty(dbDatas)) {
            return;
        }

        List<UIFilterEntity> cacheData = listDataProvider.getList();
        if (!append) {
            cacheData.clear();
        }
        // Inserting at index 0 puts the entities ahead of anything already cached and keeps their
        // order. Changes to this list are pushed to attached displays.
        cacheData.addAll(0, dbDatas);
    }

    /**
     * Merge entities into the cache, overwriting existing ones, and sort the
     * cache by id
     * 
     * @param dbDatas
     *            entities to be added
     */
    public void addData(List<UIFilterEntity> dbDatas) {

        // Only null is skipped. An empty list still re-sorts the cache.
        if (dbDatas == null) {
            return;
        }

        List<UIFilterEntity> cacheData = listDataProvider.getList();
        UIFilterEntity.appendWithOverwrite(cacheData, dbDatas);
        // Sort after the merge so the cache ends up in id order, wherever merged entities were
        // placed.
        new UIEntitySorter().sortById(cacheData);
    }

    /**
     * Remove entities from the cache by id
     * 
     * @param removeList
     *            entities to be removed
     */
    public void removeData(List<UIFilterEntity> removeList) {

        // Null or empty input leaves the cache untouched.
        if (CollectionUtils.isEmpty(removeList)) {
            return;
        }

        List<UIFilterEntity> cacheData = listDataProvider.getList();
        UIFilterEntity.cleanByIDFilter(cacheData, removeList);
    }

    /**
     * Concatenate cached filter names by symbol
     */
    public String getDataAsSymbolString() {

        List<UIFilterEntity> cacheData = listDataProvider.getList();

        if (CollectionUtils.isEmpty(cacheData)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The separator starts empty, so none comes before the first name. For names A, B and C
        // the result is "A|B|C"; a single entity gives just its name.
        String symbol = "";
        for (UIFilterEntity fe : cacheData) {
            sb.append(symbol);
            sb.append(fe.getFilterName());
            symbol = "|";
        }

        return sb.toString();
    }

    public void addDataDisplay(HasData<UIFilterEntity> display) {
        this.listDataProvider.addDataDisplay(display);
    }

    public ListDataProvider<UIFilterEntity> getDataProvider() {
        return listDataProvider;
    }

    public void refreshDisplays() {
        listDataProvider.refresh();
    }

    /**
     * This is the live cache list, not a copy, so changes made through it change the cache.
     */
    public Collection<UIFilterEntity> getData() {

        return getDataProvider().getList();
    }

    /**
     * Clear the cache
     */
    public void clear() {

        getDataProvider().getList().clear();
    }
}
