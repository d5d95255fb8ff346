/*
 * Represents a selectable filter item, identified by a string filterId and shown by filterName,
 * plus static helpers that match, join, remove and merge lists of items by filterId. Sorting uses
 * filterName, while equality reads filterId as an integer where possible. The list helpers compare
 * raw filterId strings, so "07" and "7" are equal as objects yet different for the helpers.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.google.common.collect.Lists;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.view.client.ProvidesKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Using filter entity ID and name, UIFilterEntity class can be implemented by Developer to manage the entity.
 */
public class UIFilterEntity implements Comparable<UIFilterEntity>, IsSerializable {

    /**
     * {@link ProvidesKey} for accessing a unique and immutable key.
     */
    public static final ProvidesKey<UIFilterEntity> KEY_PROVIDER = new ProvidesKey<UIFilterEntity>() {

        // Keys items by filterId for GWT views, and a null item yields a null key.
        @Override
        public String getKey(UIFilterEntity item) {

            return item == null ? null : item.getFilterId();
        }
    };

    private int id;

    private String filterId;

    private String filterName;

    private String theSecondaryFilter;

    private String theThirdFilter;

    public UIFilterEntity() {
    }

    public UIFilterEntity(String filterId, String filterName) {
        this.filterId = filterId;
        this.filterName = filterName;
    }

    /**
     * Orders by filterName. A null other, or one with a null name, puts this first with -1, and
     * this.filterName must be non-null.
     */
    @Override
    public int compareTo(UIFilterEntity o) {
        if (o == null || o.filterName == null) {
            return -1;
        }
        return this.filterName.compareTo(o.filterName);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UIFilterEntity) {
            // Equality parses both filterIds as ints, so "07" equals "7". Ids that are null or do not
            // parse are compared as strings.
            String otherId = ((UIFilterEntity) o).filterId;
            // For example, "12" and "012" give true, while "12" and "ab" make parseInt throw and
            // the string fallback gives false.
            try {
                return Integer.parseInt(this.filterId) == Integer.parseInt(otherId);
            } catch (NumberFormatException e) {
                return this.filterId == null ? otherId == null : this.filterId.equals(otherId);
            }
        } else {
            return false;
        }

    }

    /**
     * True only for a non-blank string in which every char is a digit. "123" is true, "12a" and "
     * 12" are false, and "" and null are false. Character.isDigit also accepts non-ASCII digits.
     */
    public boolean isDigit(String str) {
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        boolean isDigit = true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                isDigit = false;
                break;
            }
        }
        return isDigit;
    }

    /**
     * @return the name
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * @return the filterId
     */
    public String getFilterId() {
        return filterId;
    }

    /**
     * @param filterId
     *            the filterId to set
     */
    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    /**
     * @param filterName
     *            the name to set
     */
    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * @return the theSecondaryFilter
     */
    public String getTheSecondaryFilter() {
        return theSecondaryFilter;
    }

    /**
     * @param theSecondaryFilter
     *            the theSecondaryFilter to set
     */
    public void setTheSecondaryFilter(String theSecondaryFilter) {
        this.theSecondaryFilter = theSecondaryFilter;
    }

    /**
     * @return the theThirdFilter
     */
    public String getTheThirdFilter() {
        return theThirdFilter;
    }

    /**
     * @param theThirdFilter
     *            the theThirdFilter to set
     */
    public void setTheThirdFilter(String theThirdFilter) {
        this.theThirdFilter = theThirdFilter;
    }

    /**
     * Returns ids in iteration order, keeping duplicates and null ids. The empty case returns
     * Collections.emptyList(), which rejects add.
     */
    public static List<String> getFilterIdList(Collection<? extends UIFilterEntity> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return Collections.emptyList();
        }
        List<String> ids = new ArrayList<String>();
        for (UIFilterEntity fe : collection) {
            ids.add(fe.getFilterId());
        }
        return ids;
    }

    public static String getFilterIdString(List<UIFilterEntity> dataList, String separator) {
        if (CollectionUtils.isEmpty(dataList)) {
            return "";
        }

        // 1000 is only the initial capacity, and the builder grows past it.
        StringBuilder sb = new StringBuilder(1000);
        for (UIFilterEntity fe : dataList) {
            // The separator goes between ids, not before the first, so ids 3, 5 and 9 with ","
            // give "3,5,9". A null id appends "null".
            if (sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(fe.getFilterId());
        }
        return sb.toString();
    }

    public static String getFilterIdString(List<UIFilterEntity> dataList) {
        return getFilterIdString(dataList, ",");
    }

    /**
     * Keeps source order, not ids order, and keeps every source entity with a wanted id, so
     * duplicates in source appear twice. The HashSet makes each lookup constant time.
     */
    public static List<UIFilterEntity> findEntitiesById(List<UIFilterEntity> source, List<String> ids) {
        if (CollectionUtils.isEmpty(ids) || CollectionUtils.isEmpty(source)) {
            return Collections.emptyList();
        }
        List<UIFilterEntity> matchedEntities = new ArrayList<UIFilterEntity>();
        Set<String> keys = new HashSet<String>(ids);
        for (UIFilterEntity entity : source) {
            if (keys.contains(entity.getFilterId())) {
                matchedEntities.add(entity);
            }
        }
        return matchedEntities;
    }

    /**
     * Matches like the list version but stops once maximumMatchedSize matches are found. The size
     * check runs after each entity, so a limit of 0 ends the loop after the first source entity.
     * For example, source ids 1,2,3,4 with wanted 2,3,4 and limit 2 give [2,3].
     */
    public static List<UIFilterEntity> findEntitiesById(List<UIFilterEntity> source, String[] ids, int maximumMatchedSize) {
        if (CollectionUtils.isEmpty(source) || ids == null || ids.length == 0) {
            return Collections.emptyList();
        }

        Set<String> keys = new HashSet<String>(Lists.newArrayList(ids));
        List<UIFilterEntity> matchedEntities = new ArrayList<UIFilterEntity>();
        for (UIFilterEntity entity : source) {
            if (keys.contains(entity.getFilterId())) {
                matchedEntities.add(entity);
            }
            if (matchedEntities.size() >= maximumMatchedSize) {
                break;
            }

        }
        return matchedEntities;
    }

    /**
     * Removes from target, in place, every entity whose filterId string equals one in filters.
     * This uses String equality, not equals above, so "07" does not remove "7". target must allow
     * Iterator.remove.
     */
    public static void cleanByIDFilter(List<UIFilterEntity> target, List<UIFilterEntity> filters) {
        if (CollectionUtils.isEmpty(filters) || CollectionUtils.isEmpty(target)) {
            return;
        }

        List<String> removeIds = getFilterIdList(filters);
        Iterator<UIFilterEntity> it = target.iterator();
        while (it.hasNext()) {
            UIFilterEntity e = it.next();
            if (removeIds.contains(e.getFilterId())) {
                it.remove();
            }
        }
    }

    /**
     * Replaced entries move to the end, so target [A with id 1, B with id 2] with append [B' with
     * id 2] gives [A, B']. An empty append leaves target unchanged.
     */
    public static void appendWithOverwrite(List<UIFilterEntity> target, List<UIFilterEntity> append) {
        cleanByIDFilter(target, append);
        target.addAll(append);
    }
}
