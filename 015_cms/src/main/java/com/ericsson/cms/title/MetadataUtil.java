package com.ericsson.cms.title;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.TrackableArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;

/**
 * Provide utility method to operate on Asset object.
 */
public class MetadataUtil {

    private MetadataUtil() {
    }

    /**
     * Update field that support multiple occurrence within one container. e.g., Title/@cmsTitleLanguage which belongs to Assets/Title[y], y > 1.
     * 
     * @param asset
     * @param fieldXpath
     * @param values
     * @param rowIndex
     *            occurrence row index for given field within one container, e.g, x: Assets/Title[x] y: Title/@cmsTitleLanguage[y].
     */
    public static void updateMultipleValueField(Asset asset, String fieldXpath, List<String> values, int rowIndex) {
        if (asset == null || StringUtils.isBlank(fieldXpath)) {
            throw new IllegalArgumentException(String.format("Missing necessary arguments, asset: %s, field xpath: %s.", asset, fieldXpath));
        }

        // Existing values at this xpath are removed first, so the call replaces the whole set
        // rather than appending to it.
        TrackableArrayList allFields = (TrackableArrayList) asset.getFields();
        List<Field> originFields = asset.getFields(fieldXpath);
        for (Field field : originFields) {
            allFields.remove(field);
        }

        // A null or empty list leaves the field cleared.
        if (values == null || values.isEmpty()) {
            return;
        }
        // Rows are numbered from 1 in list order, so the list position decides each value's
        // occurrence index.
        int rowNumber = 1;
        for (String property : values) {
            Field f = new Field();

            List<Integer> indices = getIndicesForMultipleValueField(fieldXpath, rowNumber++, rowIndex);
            f.setIndices(indices);
            f.setTtvXPath(fieldXpath);
            f.setParentAsset(asset);
            // A top-level asset has no root, so it acts as its own root.
            f.setRoot(asset.getRoot() == null ? asset : asset.getRoot());
            f.setValue(property);
            asset.addField(f);
        }
    }

    /**
     * Update field that support multiple occurrence within one container. e.g., Title/@cmsTitleLanguage which belongs to Assets/Title[y], y > 1.
     * this method will retrieve row index from xpath via {@link MetadataUtil#getRowIndexForMultipleValueField(String)}
     * 
     * @param asset
     * @param fieldXpath
     * @param values
     */
    public static void updateMultipleValueField(Asset asset, String fieldXpath, List<String> values) {
        updateMultipleValueField(asset, fieldXpath, values, getRowIndexForMultipleValueField(fieldXpath));
    }

    /**
     * Builds one index per path step, all set to 1, with the step at rowIndex set to rowNumber.
     * For example, "A/B/C/D" gives three indices. With rowIndex 2 and rowNumber 4 the result is
     * [1,1,4]. An attribute step ("/@") adds no index. rowIndex must be below the index count, or
     * set throws.
     */
    static List<Integer> getIndicesForMultipleValueField(String fieldXpath, int rowNumber, int rowIndex) {
        List<Integer> indices = new ArrayList<>();
        int indexLength = fieldXpath.split("/").length - 1;
        if (fieldXpath.contains("/@")) {
            // for attribute, e.g., /@CmsTitleLanguage
            // on title basis
            indexLength--;
        }

        IntStream.range(0, indexLength).forEach((int i) -> indices.add(1));
        indices.set(rowIndex, rowNumber);
        return indices;
    }

    /**
     * To-Do: mapping relationship between xpath to row index.
     */
    static int getRowIndexForMultipleValueField(String xpath) {
        // for title language only
        return 2;
    }
}
