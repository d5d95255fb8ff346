/*
 * Finds seasons that belong to given series and match the request's field criteria. A predicate
 * limiting seriesTitleId to the comma-separated seriesIds is appended to the criteria list. The
 * title search service returns series information, and the reply lists series document ids and
 * season asset ids in matching order, with a count. Validation requires seriesIds and the first
 * field slot, and rejects any non-numeric series id before the search runs.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SeasonSearchMessageDispatcher extends SearchBaseMessageDispatcher {

  //
  // Message Input Parameter Names
  private static String SERIES_IDS = "seriesIds";

  //
  // Message Output Parameter Names
  private static String MATCHING_SERIES_IDS = "matchingSeriesIds";
  private static String MATCHING_SEASON_IDS = "matchingSeasonIds";
  private static String MATCHING_SEASON_COUNT = "matchingSeasonCount";

  /**
   * Searches for matching seasons and builds response message.
   * @param searchFields
   * @param requestMessage
   * @return
   */
  @Override
  protected WorkflowMessage getResponseMessage(ExpNode searchFields, final WorkflowMessage requestMessage) {

    //
    // Build seriesIds parameter criteria and append to searchFields
    List<String> seriesIdsList = new ArrayList<String>();
    // The seriesIds text was already checked by validateRequest, which performOperation runs
    // first, so every token here parses as a number. StringTokenizer skips empty tokens between
    // commas.
    StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(requestMessage, SERIES_IDS), ",");
    while (seriesIdsTokenizer.hasMoreTokens())
      seriesIdsList.add(seriesIdsTokenizer.nextToken());
    // The cast relies on buildSearchFields returning an ExpList; the series predicate goes into
    // the same list as the field predicates.
    final PredicateRightValue predicate = new PredicateRightValue("seriesTitleId", null, FieldType.PMM_TITLE, seriesIdsList, LogicalOperator.IN, "integer", false);
    ((ExpList) searchFields).addItem(new ExpValue(predicate));

    //
    // Get Search Service
    final ITitleSearchService service = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    //
    // Search for Matching seasons
    List<SeriesInfo> seriesInfo = null;
    try {
      // Any failure from the search service is rethrown unchecked with the cause attached.
      seriesInfo = service.getSeriesInfos(searchFields);
    } catch (final Exception e) {
      final String msg = "Failed to search for season: " + e.getMessage();
      throw new RuntimeException(msg, e);
    }

    //
    // Build Response Message
    return buildResponse(requestMessage, seriesInfo);
  }

  /**
   * Builds Response Message
   * @param message
   * @param seriesInfo
   * @return
   */
  private WorkflowMessage buildResponse(final WorkflowMessage message, List<SeriesInfo> seriesInfo) {

    // Build respond message
    final IMessageUID uid = message.getMessageUID();
    final IMessageKey key = message.getKey();

    // A null result from the service yields a nack reply with no values rather than an empty ack.
    if (seriesInfo == null)
      return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
    
    final WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

    // Build Series Ids and Season Ids Strings
    StringBuffer seriesIds = new StringBuffer();
    StringBuffer seasonIds = new StringBuffer();
    // matchingSeasonCount is the number of SeriesInfo entries, so both id lists always hold that
    // many items.
    int matchingSeriesCount = seriesInfo.size();
    for (SeriesInfo ssInfo : seriesInfo) {
      String seriesId = ssInfo.seriesDocumentId;
      if (seriesIds.length() > 0)
        seriesIds.append(",");
      // Null ids are written as a single space to keep the two lists aligned by position: entries
      // (series 5, season null) and (series 6, season 41) give "5,6" and " ,41".
      seriesIds.append((seriesId == null) ? " " : seriesId);

      String seasonId = ssInfo.seasonAssetId;
      if (seasonIds.length() > 0)
        seasonIds.append(",");
      seasonIds.append((seasonId == null) ? " " : seasonId);
    }
    response.putValue(MATCHING_SERIES_IDS, seriesIds.toString());
    response.putValue(MATCHING_SEASON_IDS, seasonIds.toString());
    response.putValue(MATCHING_SEASON_COUNT, String.valueOf(matchingSeriesCount));

    return response;
  }

  /**
   * Analyse the request message, only a valid message is accepted. A valid message must contain a
   * numeric seriesIds list and at least 1 search field.
   * @param requestMessage
   * @throws RuntimeException
   */
  @Override
  protected void validateRequest(final WorkflowMessage requestMessage) {

    //
    // Validate Required Parameters
    try {
      Util.validateRequired(requestMessage, new String[] { SERIES_IDS, FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE });
    } catch (final Exception e) {
      throw new RuntimeException("SeriesIds and at least 1 search field must be provided.");
    }

    try {
      StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(requestMessage, SERIES_IDS), ",");
      while (seriesIdsTokenizer.hasMoreTokens()){
        String seriesId = seriesIdsTokenizer.nextToken();	
        // Each token is parsed only to check it; Long.parseLong throws NumberFormatException for
        // text such as 12a, which maps to the numeric-only message.
        Long.parseLong(seriesId);
      }
    } catch (final NumberFormatException nfe) {
      throw new RuntimeException("Only numeric values are allowed for seriesIds list");
    } catch (final Exception e) {
      // Any other exception while reading the list gives the format message instead.
      throw new RuntimeException("Invalid value for seriesIds, expected format is a comma separated list of numbers representing series ids.");      
    }
    
  }

}
