/*
 * Turns a title's category names into category ids for one subscription and stores them in the
 * title's CATEGORY_IDS property. performOperation reads the names from the title's first TITLE
 * asset through getCategoryNamesFromTitle and looks each one up in a category mapping XML document
 * with getCategoryIdFromProfileByName. It then merges the ids into the stored property value,
 * which getCategoryIdsFromTitleProperty parses and parseKeyValueToPropertyItem rebuilds. A name
 * whose lookup fails is dropped and reported in responseErrorMsgKey, and the request still
 * succeeds. The document comes from getLoader, which builds a loader for a fixed file on first use
 * unless setLoader supplied one.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.prepack.common.util.XMLDomLoader;
import com.google.common.base.Strings;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for get category ids from profile by category names for categories in a Title. Then the category ids will be set to Property of the Title
 */
public class SetCategoryIdByCategoryNameMessageDispatcher extends AbstractMessageDispatcher {
    private static final String CATEGORY_ROOT_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_NAME_XPATH = "/Fields/Categories/Category/Text";
    private static final String CATEGORY_DOMAIN_XPATH = "/Fields/Categories/Category/Domain";
    private static final String CATEGORY_IDS_PROP_KEY = "CATEGORY_IDS";
    /**
     * Fixed location of the mapping document that the default loader built in getLoader reads.
     */
    private static final String CATEGORY_MAPPING_FILE = "/opt/sysavio/cms/workflow/preferences/profiles/categories-mapping.xml";
    /**
     * Upper bound, in characters, on the error text put into the response.
     */
    private static final int MAX_ERROR_MSG_LENGTH = 4000;

    private static final Logger logger;
    static {
        logger = new TitleWoContextLogger(Logger.getLogger(SetCategoryIdByCategoryNameMessageDispatcher.class));
    }

    /**
     * Created lazily by getLoader; setLoader replaces it.
     */
    private XMLDomLoader loader;

    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage request, WorkflowMessage response) throws Exception {
        final WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
        Util.validateRequired(request, "titleId");
        Util.validateRequired(request, "subscriptionId");
        final Long titleId = Util.getLongValue(request, "titleId");
        final String subscriptionId = Util.getStringValueTrimmed(request, "subscriptionId");
        // Optional; when it is blank, the lookup XPath is built from the subscription id instead.
        final String categoryNameXpathPrefix = Util.getStringValueTrimmed(request, "categoryNameXpathPrefix");
        // Checked before any work, so a missing title manager fails the request before any lookup
        // starts.
        if (this.getTitleManager() == null) {
            throw new DispatcherException("Could not get TitleManager from EJB service provider");
        }
        // Collects one line for each category name that could not be resolved; the lambda below
        // fills it.
        final StringBuilder errorMessageBuilder = new StringBuilder();
        // get category ids for the subscription id
        final List<String> categoryIds = getCategoryNamesFromTitle(titleId).stream()
                .map(categoryName -> {

                    // getCategoryIdFromProfileByName wraps every lookup failure in a
                    // RuntimeException, so each failure lands here and the name yields null, which
                    // the filter then removes.
                    try {
                        return getCategoryIdFromProfileByName(categoryName, subscriptionId, categoryNameXpathPrefix);
                    }
                    catch (final RuntimeException e) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(String.format("No category Id is found for category name [%s] for referenced Title [%s] :",
                                    categoryName, titleId), e);
                        }
                        errorMessageBuilder.append(String.format("No category Id is found for category name [%s] for referenced Title [%s].%n",
                                categoryName, titleId));
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("category id list is [%s]", categoryIds.stream().collect(Collectors.joining(","))));
        }
        // get existed category ids map from title property
        final Map<String, List<String>> originalCategoryIdsMap = getCategoryIdsFromTitleProperty(titleId);
        // replace the subscription's category ids
        originalCategoryIdsMap.put(subscriptionId, categoryIds);
        // sort the map by the subscription id, then store it to Property
        final String categoryIdsPropValue = originalCategoryIdsMap.entrySet().stream()
                .sorted((entry1, entry2) -> entry1.getKey().compareTo(entry2.getKey()))
                .filter(Objects::nonNull)
                .map(this::parseKeyValueToPropertyItem)
                .collect(Collectors.joining(";"));
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("category ids property value is [%s]", categoryIdsPropValue));
        }
        // The property is written even when every lookup failed; this subscription then gets an
        // empty list, stored as B:.
        this.getTitleManager().setProperty(titleId, CATEGORY_IDS_PROP_KEY, categoryIdsPropValue);

        final String errorMessage = errorMessageBuilder.toString();
        // if error message exist, trim the message and put it to response
        if (!Strings.isNullOrEmpty(errorMessage)) {
            // Errors go back in the ack, cut to the first 4000 characters.
            ackResponse.putValue("responseErrorMsgKey",
                    errorMessage.length() > MAX_ERROR_MSG_LENGTH ? errorMessage.substring(0, MAX_ERROR_MSG_LENGTH) : errorMessage);
        }
        return ackResponse;
    }

    private String getCategoryIdFromProfileByName(final String categoryName, final String subscriptionId, final String categoryNameXpathPrefix) {
        final StringBuilder categoryNameXpathBuilder = new StringBuilder();
        if ((categoryNameXpathPrefix != null) && !categoryNameXpathPrefix.trim().isEmpty()) {
            categoryNameXpathBuilder.append(categoryNameXpathPrefix);
        }
        else {
            categoryNameXpathBuilder.append("/profiles/profile[@name=")
                    .append(toXPathLiteral(subscriptionId))
                    .append("]/");
        }

        categoryNameXpathBuilder.append("categories/category[@name=")
                .append(toXPathLiteral(categoryName))
                .append("]");
        final String categoryNameXpath = categoryNameXpathBuilder.toString();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("category name xpath is [%s]", categoryNameXpath));
        }
        try {
            final NodeList categoryXpathValueList = (NodeList) XPathFactory.newInstance()
                    .newXPath()
                    .compile(categoryNameXpath)
                    .evaluate(getLoader().getObject(), XPathConstants.NODESET);
            if ((categoryXpathValueList == null) || (categoryXpathValueList.getLength() <= 0)) {
                throw new RuntimeException("could not found category id");
            }
            // Only the first matching category is used when the name appears more than once.
            return categoryXpathValueList.item(0).getFirstChild().getNodeValue();
        }
        catch (final Exception e) {
            // This catch also rewraps the no-match exception thrown just above.
            throw new RuntimeException("could not found category id", e);
        }
    }

    // Quotes a value as an XPath string literal, also when it contains quote characters
    private static String toXPathLiteral(final String value) {
        // A null value becomes the text null. News gives 'News' and O'Brien gives "O'Brien";
        // a'b"c, which holds both kinds of quote, gives concat('a',"'",'b"c').
        final String text = String.valueOf(value);
        if (!text.contains("'")) {
            return "'" + text + "'";
        }
        if (!text.contains("\"")) {
            return "\"" + text + "\"";
        }
        return "concat('" + text.replace("'", "',\"'\",'") + "')";
    }

    @SuppressWarnings("unchecked")
    private List<String> getCategoryNamesFromTitle(final Long titleId) {
        // A title the manager cannot find yields no names and hence an empty id list.
        final Title title = this.getTitleManager().get(titleId);
        if (title != null) {
            final List<Asset> assets = title.getAssets(AssetType.TITLE.name());
            // Walks the first TITLE asset's first field tree for the Category root: the root
            // element, then its first child, then that child's children, one row per category. A
            // level missing at any step gives an empty list.
            final List<FieldTreeNode> rows = assets.stream()
                    .findFirst()
                    .map(titleAsset -> titleAsset.getFieldTreeForXpath(Arrays.asList(AssetType.TITLE.name()),
                            CATEGORY_ROOT_XPATH))
                    .map(Collection::stream)
                    .flatMap(Stream::findFirst)
                    .map(FieldTree::getRootElement)
                    .map(FieldTreeNode::getChildren)
                    .flatMap(children -> children.stream().findFirst().map(FieldTreeNode::getChildren))
                    .orElse(Collections.emptyList());

            // Each row becomes a map from field XPath to value. Rows with a Domain field are left
            // out and rows without a Text value are dropped; duplicate names are kept and so
            // produce duplicate ids.
            final List<String> names = rows.stream()
                    .map(FieldTreeNode::getChildren)
                    .map(this::changeFieldTreeNodeListToMap)
                    .filter(map -> map.get(CATEGORY_DOMAIN_XPATH) == null) //skip categories that have a domain
                    .map(map -> map.get(CATEGORY_NAME_XPATH))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("category name list is [%s]", names.stream().collect(Collectors.joining(","))));
            }

            return names;
        }
        return Collections.emptyList();
    }

    /**
     * Fields without an XPath or a value are skipped; two fields with the same XPath in one row
     * make Collectors.toMap throw IllegalStateException.
     */
    private Map<String, String> changeFieldTreeNodeListToMap(final List<FieldTreeNode> nodes) {
        return nodes.stream()
                .map(FieldTreeNode::getField)
                .filter(Objects::nonNull)
                .filter(field -> (field.getTtvXPath() != null) && (field.getValue() != null))
                .collect(Collectors.toMap(FieldBase::getTtvXPath, FieldBase::getValue));
    }

    private Map<String, List<String>> getCategoryIdsFromTitleProperty(final Long titleId) {
        // A missing property gives an empty map; the same subscription id appearing twice in the
        // stored value makes toMap throw IllegalStateException.
        final Map<String, List<String>> categoryIdsMap = Optional.ofNullable(this.getTitleManager().getProperty(titleId, CATEGORY_IDS_PROP_KEY))
                .map(item -> item.split(";"))
                .map(Arrays::asList)
                .orElse(Collections.emptyList())
                .stream()
                .map(this::getKeyValueFromPropertyItem)
                .map(entry -> entry.orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("category ids map is {%s}", categoryIdsMap.entrySet()
                    .stream()
                    .map(entry -> entry.getKey() + ":[" +
                            entry.getValue().stream()
                                    .collect(Collectors.joining(",")) + "]")
                    .collect(Collectors.joining(";"))));
        }
        return categoryIdsMap;
    }

    /**
     * Splits one stored item at its colons. A:1,2 gives A with [1, 2]. B: gives B with an empty
     * list, because split drops trailing empty strings. Anything after a second colon is ignored,
     * and an item made only of colons splits into nothing and gives an empty Optional.
     */
    private Optional<Map.Entry<String, List<String>>> getKeyValueFromPropertyItem(final String item) {
        final String[] splits = item.split(":");
        if (splits.length > 1) {
            return Optional.of(new AbstractMap.SimpleEntry<>(splits[0], Arrays.asList(splits[1].split(","))));
        }
        if (splits.length > 0) {
            return Optional.of(new AbstractMap.SimpleEntry<>(splits[0], new ArrayList<>()));
        }
        return Optional.ofNullable(null);
    }

    private String parseKeyValueToPropertyItem(final Map.Entry<String, List<String>> entry) {
        // A null key is written as an empty item.
        if (entry.getKey() == null) {
            return "";
        }
        return entry.getKey() + ":" + Optional.ofNullable(entry.getValue()).orElse(Collections.emptyList()).stream().collect(Collectors.joining(","));
    }

    /**
     * Builds the default loader on the first call, reading the fixed mapping file; a loader set
     * through setLoader is used as it is.
     */
    public XMLDomLoader getLoader() {
        if (this.loader == null) {
            this.loader = new XMLDomLoader() {
                @Override
                protected File getFile() {
                    return new File(CATEGORY_MAPPING_FILE);
                }
            };
        }
        return this.loader;
    }

    public void setLoader(final XMLDomLoader loader) {
        this.loader = loader;
    }
}
