/*
 * Decides whether a series, or a set of its categories, already appears in a list of added entries
 * read from the jBPM process, and writes the matches and an all-added flag back into the process.
 * Each field holds the name of a process variable rather than a value, so the handler is wired by
 * configuration. execute reads three variables, takes one of three paths (missing input,
 * subscription level or category level) and then sets the output variables.
 */
package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GetAddedSeriesFromListActionHandler implements ActionHandler {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAddedSeriesFromListActionHandler.class));
    private String addedSeriesInfoListKey;
    private String seriesIdKey;
    private String categoryNameListKey;
    private String isAllAddedKey;
    private String addedCategoryListKey;

    /**
     * Returns one entry of categoryList that begins with value, or null when none does; when
     * several entries match, findAny makes no promise about which one is returned.
     */
    private String getMatchedCategory(List<String> categoryList, String value) {
        return categoryList.stream().filter(item -> item.startsWith(value)).findAny().orElse(null);
    }

    @Override
    public void execute(ExecutionContext context) throws Exception {
        List<String> addedSeriesInfoList = (List) context.getVariable(addedSeriesInfoListKey);
        String seriesId = (String) context.getVariable(seriesIdKey);
        List<String> categoryNameList = (List) context.getVariable(categoryNameListKey);

        // The early exits set only the flag to false and leave the added category list variable
        // untouched.
        if (addedSeriesInfoList == null || addedSeriesInfoList.isEmpty()) {
            logger.debug("no series info found because the addedSeriesInfoList is empty");
            context.setVariable(isAllAddedKey, false);
            return;
        }

        if (StringUtils.isEmpty(seriesId)) {
            logger.debug("no series info found because the seriesId is empty");
            context.setVariable(isAllAddedKey, false);
            return;
        }
        // go subscription-level logic
        if (categoryNameList == null || categoryNameList.isEmpty()) {
            // With no categories requested, only an exact entry of seriesId plus ":ROOT" counts:
            // for seriesId "S1" the entry "S1:ROOT" matches but "S1:ROOT:x" does not. The flag is
            // true when at least one such entry exists.
            List<String> addedCategoryList = addedSeriesInfoList.stream()
                    .filter(category -> category.equals(seriesId + ":ROOT")).collect(Collectors.toList());
            boolean isAllAdded = !addedCategoryList.isEmpty();
            logger.debug("found series info for subscription :[" + isAllAdded + "]");
            context.setVariable(addedCategoryListKey, addedCategoryList);
            context.setVariable(isAllAddedKey, isAllAdded);
            return;
        }

        // Each prefix ends in a colon, so category "Drama" of series "S1" yields "S1:Drama:",
        // which matches "S1:Drama:ep1" but not "S1:DramaKids:ep1".
        final List<String> seriesIdCategoryNameList = categoryNameList.stream()
                .map(categoryName -> (seriesId + ":" + categoryName + ":")).collect(Collectors.toList());

        // At most one added entry is kept per requested category, and categories without a match
        // drop out through the nonNull filter.
        final List<String> addedCategoryList = seriesIdCategoryNameList.stream()
                .map(categoryName -> getMatchedCategory(addedSeriesInfoList, categoryName)).filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Example: categories [Drama, News] with added entries ["S1:Drama:a"] give one match
        // against two categories, so the flag is false. A category name listed twice can match the
        // same entry twice and still count twice.
        boolean isAllAdded = addedCategoryList.size() == categoryNameList.size();

        logger.debug("found series info for categories:[" + isAllAdded + "] details:["
                + addedCategoryList.stream().collect(Collectors.joining(",")) + "]");
        context.setVariable(isAllAddedKey, isAllAdded);
        context.setVariable(addedCategoryListKey, addedCategoryList);
    }

    public String getAddedSeriesInfoListKey() {
        return addedSeriesInfoListKey;
    }

    public void setAddedSeriesInfoListKey(String addedSeriesInfoListKey) {
        this.addedSeriesInfoListKey = addedSeriesInfoListKey;
    }

    public String getSeriesIdKey() {
        return seriesIdKey;
    }

    public void setSeriesIdKey(String seriesIdKey) {
        this.seriesIdKey = seriesIdKey;
    }

    public String getCategoryNameListKey() {
        return categoryNameListKey;
    }

    public void setCategoryNameListKey(String categoryNameListKey) {
        this.categoryNameListKey = categoryNameListKey;
    }

    public String getIsAllAddedKey() {
        return isAllAddedKey;
    }

    public void setIsAllAddedKey(String isAllAddedKey) {
        this.isAllAddedKey = isAllAddedKey;
    }

    public String getAddedCategoryListKey() {
        return addedCategoryListKey;
    }

    public void setAddedCategoryListKey(String addedCategoryListKey) {
        this.addedCategoryListKey = addedCategoryListKey;
    }
}
