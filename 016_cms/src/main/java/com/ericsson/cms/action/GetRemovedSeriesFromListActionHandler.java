/*
 * Decides, inside a jBPM process, which ids in a comma-separated category list appear in a list of
 * removed entries, and whether all of them do. Every input and output is a process variable whose
 * name is injected through the setters, so the keys must be configured before execute runs.
 * execute always writes the flag under isAllRemovedKey, but writes the matched ids under
 * removedCategoryListKey only when both guard checks pass.
 */
package com.ericsson.cms.action;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRemovedSeriesFromListActionHandler implements ActionHandler {
    private final static Logger LOGGER = LoggerFactory.getLogger(GetRemovedSeriesFromListActionHandler.class);

    /**
     * These fields hold names of process variables, not the values themselves.
     */
    private String removedSeriesInfoListKey;
    private String seriesIdKey;
    private String categoryIdsKey;
    private String isAllRemovedKey;
    private String removedCategoryListKey;

    /**
     * Returns the list element equal to value, which is value itself when present, or null so the
     * caller can drop misses with a nonNull filter.
     */
    private String getRemovedCategory (List<String> categoryList, String value) {
        return categoryList.stream().filter(item -> item.equals(value)).findAny().orElse(null);
    }

    @Override
    public void execute (ExecutionContext context) throws Exception {
        List<String> removedSeriesInfoList = (List<String>) context.getVariable(removedSeriesInfoListKey);
        String seriesId = (String) context.getVariable(seriesIdKey);
        String categoryIds = (String) context.getVariable(categoryIdsKey);
        // check if there is any series removed
        if (removedSeriesInfoList == null || removedSeriesInfoList.isEmpty()) {
            LOGGER.debug("no series info found because the removedSeriesInfoList is empty");
            // return false when there is no series removed
            context.setVariable(isAllRemovedKey, false);
            return;
        }
        // check if series id is empty
        if (StringUtils.isEmpty(seriesId)) {
            LOGGER.debug("no series info found because the seriesId is empty");
            // return false when the series id is empty
            context.setVariable(isAllRemovedKey, false);
            return;
        }

        // categoryIds is split with no null check or trimming, so it must be set once the guards
        // pass, and "A, B" yields " B", which matches only an entry with the same leading space.
        List<String> categoryIdList = Stream.of(categoryIds.split(",")).collect(Collectors.toList());
        // Example: categoryIds "A,B" with removed list ["B","C"] gives ["B"]; the sizes 2 and 1
        // differ, so isAllRemoved is false. Duplicate ids count each time they occur: "A,A" with
        // ["A"] gives ["A","A"] and true.
        List<String> removedCategoryIdList = categoryIdList.stream().map(categoryId -> getRemovedCategory(removedSeriesInfoList, categoryId)).filter(Objects::nonNull).collect(Collectors.toList());
        boolean isAllRemoved = (categoryIdList.size() == removedCategoryIdList.size());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("found series info for categories:[{}] details:[{}]", isAllRemoved, removedCategoryIdList.stream().collect(Collectors.joining(",")));
        }
        context.setVariable(isAllRemovedKey, isAllRemoved);
        context.setVariable(removedCategoryListKey, removedCategoryIdList);
    }

    public String getRemovedSeriesInfoListKey() {
        return removedSeriesInfoListKey;
    }

    public void setRemovedSeriesInfoListKey(String removedSeriesInfoListKey) {
        this.removedSeriesInfoListKey = removedSeriesInfoListKey;
    }

    public String getSeriesIdKey() {
        return seriesIdKey;
    }

    public void setSeriesIdKey(String seriesIdKey) {
        this.seriesIdKey = seriesIdKey;
    }

    public String getCategoryIdsKey() {
        return categoryIdsKey;
    }

    public void setCategoryIdsKey(String categoryIdsKey) {
        this.categoryIdsKey = categoryIdsKey;
    }

    public String getIsAllRemovedKey() {
        return isAllRemovedKey;
    }

    public void setIsAllRemovedKey(String isAllRemovedKey) {
        this.isAllRemovedKey = isAllRemovedKey;
    }

    public String getRemovedCategoryListKey() {
        return removedCategoryListKey;
    }

    public void setRemovedCategoryListKey(String removedCategoryListKey) {
        this.removedCategoryListKey = removedCategoryListKey;
    }
}
