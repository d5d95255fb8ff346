/*
 * Picks one child title of a hosted package, and that title's buy option, by walking a priority
 * list supplied by the caller. performOperation turns the request's package asset ids into titles
 * through getUAChildTitles and searchTitleByPackageAssetId. It then makes three passes: titles
 * carrying a poster asset, then titles carrying a boxcover asset, then every resolved title. The
 * first case-insensitive match ends the method and is returned as preferredBuyOption and
 * preferredTitle on an ack message.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.metadata.IMetadataService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Returns the preferred buy option and preferred title, using priority based logic.
 */
public class PrioritizedTitleMessageDispatcher extends AbstractMessageHandler {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger
            .getLogger(PrioritizedTitleMessageDispatcher.class));

    /**
     * XPath of the BuyOption custom field on a title's TITLE asset; every matching pass reads a
     * title's buy option through it.
     */
    public static final String TITLE_BUY_OPTION = "/Fields/CustomFields/CustomField[@name=BuyOption]/@value";
    /**
     * Identifier field of a PACKAGE asset; the metadata service translates it, and it becomes the
     * search key that maps a package asset id to its title.
     */
    public static final String ASSET_ID_FIELD_XPATH = "/Fields/Identifier/Id";
    public static final String HD_CONTENT_XPATH = "/Fields/Video/HDContent";

    @Override
    @SuppressWarnings("unchecked")
    protected WorkflowMessage performOperation(final WorkflowMessage request, WorkflowMessage response) throws Exception {
        // Only priorityBuyoptionList is required; when childTitlePackageAssetIds is missing, no
        // titles are resolved and the ack carries no preference.
        Util.validateRequired(request, "priorityBuyoptionList");
        response = WorkflowMessageFactory.createAckMessage(request);
        // comma separated buy options, highest priority first
        final String buyOptionStr = Util.getStringValueTrimmed(request, "priorityBuyoptionList");
        final List<String> childTitlePackageAssetIds = (List<String>) request.getParameterValue("childTitlePackageAssetIds");

        // Whitespace around the commas is dropped, so "SVOD, TVOD" yields "SVOD" and "TVOD". An
        // empty list string gives a single empty option.
        final String[] buyOptions = buyOptionStr.split("\\s*,\\s*");
        LOGGER.debug("buy option priority list: " + buyOptionStr);
        // Titles keep the order of the incoming asset ids, and that order breaks ties between
        // titles that share a buy option.
        List<Title> titles = this.getUAChildTitles(childTitlePackageAssetIds);

        // first look at poster/boxcover. get the first one that matches the buy option priority list
        List<Title> posterTitles = getTitlesByAssetType(titles, AssetType.POSTER.name());
        // A title with both a poster and a boxcover asset is in both lists, so either of the first
        // two passes can choose it.
        List<Title> boxcoverTitles = getTitlesByAssetType(titles, AssetType.BOXCOVER.name());

        // The buy option is the outer loop, so the whole priority list is tried over poster titles
        // before any boxcover title is looked at; with SVOD,TVOD, a poster title with TVOD beats a
        // boxcover title with SVOD.
        for (String buyOption : buyOptions) {
            for (Title t : posterTitles) {
                LOGGER.debug("Check title: " + t.getId());
                // Each title needs at least one TITLE asset; get(0) throws on a title that has
                // none, and that fails the whole request.
                final Asset titleAsset = t.getAssets(AssetType.TITLE.name()).get(0);
                Field f = null;
                // A missing field reads as an empty string, so an empty entry in the priority list
                // matches titles that have no buy option.
                final String titleBuyOption = (f = titleAsset.getFirstField(TITLE_BUY_OPTION)) != null ? f
                        .getValue() : "";
                if (buyOption.equalsIgnoreCase(titleBuyOption)) {
                    LOGGER.debug("Prioritied/Preferred title: " + t.getId());
                    response.putValue("preferredBuyOption", buyOption);
                    response.putValue("preferredTitle", String.valueOf(t.getId()));
                    return response;
                }
            }
        }
        // The second pass is reached only when no poster title matched any option; it applies the
        // same matching to boxcover titles.
        for (String buyOption : buyOptions) {
            for (Title t : boxcoverTitles) {
                LOGGER.debug("Check title: " + t.getId());
                final Asset titleAsset = t.getAssets(AssetType.TITLE.name()).get(0);
                Field f = null;
                final String titleBuyOption = (f = titleAsset.getFirstField(TITLE_BUY_OPTION)) != null ? f
                        .getValue() : "";
                if (buyOption.equalsIgnoreCase(titleBuyOption)) {
                    LOGGER.debug("Prioritied/Preferred title: " + t.getId());
                    response.putValue("preferredBuyOption", buyOption);
                    response.putValue("preferredTitle", String.valueOf(t.getId()));
                    return response;
                }
            }
        }
        // none. reaches here, buy option is itself.
        for (String buyOption : buyOptions) {
            // The last pass also covers titles with neither artwork type, and it reads the buy
            // option through getTitleBuyOption, which uses getField rather than getFirstField.
            for (Title t : titles) {
                LOGGER.debug("Check title: " + t.getId());
                final String titleBuyOption = getTitleBuyOption(t);
                if (buyOption.equalsIgnoreCase(titleBuyOption)) {
                    LOGGER.debug("Prioritied/Preferred title: " + t.getId());
                    response.putValue("preferredBuyOption", buyOption);
                    response.putValue("preferredTitle", String.valueOf(t.getId()));
                    return response;
                }
            }
        }
        // No title matched any option, so the plain ack goes back without preferredBuyOption or
        // preferredTitle.
        return response;
    }

    /*
     * Return List of TItles that contains the specified assetType
     */
    public List<Title> getTitlesByAssetType(List<Title> titles, String assetType) {
        // Keeps the input order and only tests that getAssets returns a non-empty list for the
        // given type.
        List<Title> matchedTitles = new ArrayList<Title>();
        for (Title title : titles) {
            if (!title.getAssets(assetType).isEmpty()) {
                matchedTitles.add(title);
            }
        }

        return matchedTitles;
    }

    /**
     * @param title
     * @return buy option. If does not exist, return empty string.
     */
    private String getTitleBuyOption(final Title title) {
        // Has the same TITLE-asset precondition as the first two passes; a field with an empty
        // value is reported like a missing one, as an empty string.
        final Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);
        final Field buyOptionField = titleAsset.getField(TITLE_BUY_OPTION);
        if ((buyOptionField != null) && !buyOptionField.getValue().isEmpty()) {
            return buyOptionField.getValue();
        }
        else {
            return "";
        }
    }

    /**
     * Get the child titles associated with the hosted package asset.
     * 
     * @return List<Title>
     * @throws NamingException
     */
    public List<Title> getUAChildTitles(List<String> childTitlePackageAssetIds) throws NamingException {
        List<Title> titles = new ArrayList<Title>();
        // A null id list yields an empty list; ids that resolve to no title are skipped, and a
        // repeated id gives a repeated title.
        if (childTitlePackageAssetIds != null) {
            for (String assetId : childTitlePackageAssetIds) {
                Long titleId = searchTitleByPackageAssetId(assetId);
                if (titleId != null) {
                    Title title = EjbServicesProvider.getTitleManager().get(titleId);
                    titles.add(title);
                }
            }
        }
        return titles;
    }

    private Long searchTitleByPackageAssetId(String packageAssetId) {
        LOGGER.debug("Search Title Id by Package Asset Id: " + packageAssetId);
        // Null or empty ids are answered with null without querying the search service.
        if ((packageAssetId == null) || packageAssetId.isEmpty()) {
            return null;
        }

        List<String> values = new ArrayList<String>();
        values.add(packageAssetId);

        IMetadataService metadataService = EjbServicesProvider.getMetadataService();
        // A single EQUAL predicate on the PACKAGE asset's identifier field, with the id as its
        // only value.
        PredicateRightValue filter = new PredicateRightValue(metadataService
                .translateXPath(ASSET_ID_FIELD_XPATH), AssetType.PACKAGE.name(), FieldType.ASSET, values,
                LogicalOperator.EQUAL, false);

        ExpValue field = new ExpValue(filter);
        ExpList searchFields = new ExpList();
        searchFields.addItem(field);

        ITitleSearchService titleSearchService = EjbServicesProvider.getTitleSearchService();
        List<Long> titleIds = titleSearchService.getTitleIds(searchFields);
        // When several titles match, the first id the search returns is used; no match gives null.
        return (titleIds != null) && !titleIds.isEmpty() ? titleIds.get(0) : null;
    }
}
