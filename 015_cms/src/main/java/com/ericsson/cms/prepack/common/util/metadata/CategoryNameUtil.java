package com.ericsson.cms.prepack.common.util.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Helper class to get category names from title metadata.
 */
public class CategoryNameUtil {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CategoryNameUtil.class));
    private static final String CATEGORY_ROOT_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_NAME_XPATH = "/Fields/Categories/Category/Text";
    private static final String CATEGORY_DOMAIN_XPATH = "/Fields/Categories/Category/Domain";
    private static final String SEPARATOR_DIAGONAL = "/";

    private CategoryNameUtil() {
    }

    /**
     * Get the category names from metadata whose first path segment equals the given subscription name.
     * For example, getCategoryNameFromMetadata(title, "News") will return only the categories of "News/".
     * The comparison is case-sensitive.
     *
     * @param title            title source
     * @param subscriptionName first path segment of the category
     * @return category name list, maybe empty
     */
    public static List<String> getCategoryNameFromMetadata(final Title title, final String subscriptionName) {
        final List<String> allCategoryNames = getCategoryNameFromMetadata(title);
        // Only the part before the first "/" is compared, so "News/Sports" and a bare "News" both
        // match "News", while "Newsroom/x" does not. A name starting with "/" yields an empty
        // first segment.
        return allCategoryNames.stream()
            .filter(categoryName -> categoryName.split(SEPARATOR_DIAGONAL)[0].equals(subscriptionName))
            .collect(Collectors.toList());
    }

    /**
     * Get all category names in a list from metadata. Categories that carry a domain are skipped.
     *
     * @param title title source
     * @return category name list, maybe empty, never null
     */
    public static List<String> getCategoryNameFromMetadata(final Title title) {
        final List<Asset> assets = title.getAssets(AssetType.TITLE.name());
        // Only the first title asset and the first tree under the category root are read. Any step
        // that finds nothing falls through to an empty list rather than null.
        final List<FieldTreeNode> rows = assets.stream().findFirst()
            .map(titleAsset -> titleAsset
                .getFieldTreeForXpath(Arrays.asList(AssetType.TITLE.name()), CATEGORY_ROOT_XPATH))
            .map(Collection::stream).flatMap(Stream::findFirst).map(FieldTree::getRootElement)
            .map(FieldTreeNode::getChildren)
            .flatMap(children -> children.stream().findFirst().map(FieldTreeNode::getChildren))
            .orElse(Collections.emptyList());
        // Each row is one category: its children map xpath to value. Rows with a domain are
        // dropped, and rows without a text value are skipped instead of adding null.
        final List<String> names = rows.stream().map(FieldTreeNode::getChildren)
            .map(CategoryNameUtil::changeFieldTreeNodeListToMap)
            .filter(map -> map.get(CATEGORY_DOMAIN_XPATH) == null)
            .map(map -> map.get(CATEGORY_NAME_XPATH)).filter(Objects::nonNull).map(String::trim)
            .collect(Collectors.toList());
        // The guard skips building the joined string when debug output is off.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("category name list is [%s]",
                names.stream().collect(Collectors.joining(","))));
        }
        return names;
    }

    private static Map<String, String> changeFieldTreeNodeListToMap(final List<FieldTreeNode> fieldTreeNodes) {
        // Nodes without a field are ignored. Two fields sharing an xpath in one row make toMap
        // throw IllegalStateException, and a null value makes it throw NullPointerException.
        return fieldTreeNodes.stream().map(FieldTreeNode::getField).filter(Objects::nonNull)
            .collect(Collectors.toMap(FieldBase::getTtvXPath, FieldBase::getValue));
    }
}
