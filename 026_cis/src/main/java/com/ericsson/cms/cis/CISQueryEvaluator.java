package com.ericsson.cms.cis;

import com.ericsson.cms.cis.resources.CISQualifiedData;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.torvitro.schemas._130_8._2011.gis.BasicFilterElementType;
import org.torvitro.schemas._130_8._2011.gis.BasicQueryFilterType;
import org.torvitro.schemas._130_8._2011.gis.QueryFilterOpTypeEnumeration;
import org.torvitro.schemas._130_8._2011.gis.QueryType;

/**
 * This class provides method to get qualified call out URLs.
 */

public class CISQueryEvaluator {

  private static final String ASSET_TYPE_TITLE = "TITLE";

  private CISQueryEvaluator() {}

  /**
   * For given TITLE and site cis data, evaluates query and return list of qualified cis data.
   *
   * @param cisData - CISNotificationData List
   * @param siteTitle - site title entity
   * @return List of qualified cis data with their callout URLs
   */
  public static List<CISQualifiedData> getQualifiedCallOutURLs(List<CISNotificationData> cisData, Title siteTitle)
      throws CISException, UnsupportedEncodingException, JAXBException {
    List<CISQualifiedData> result = new ArrayList<>();

    // Each entry is evaluated on its own. Input order is kept and unqualified entries are dropped.
    for (CISNotificationData csd: cisData) {
      CISQualifiedData cisQd = getQualified(csd, siteTitle);
      if (cisQd != null) {
        result.add(cisQd);
      }
    }

    return result;
  }

  /**
   * @param csd
   * @param title
   * @return qualified cis data with its callout url(s), or null if the title is not qualified
   * @throws JAXBException
   * @throws UnsupportedEncodingException
   */
  private static CISQualifiedData getQualified(CISNotificationData csd, Title title) throws JAXBException, UnsupportedEncodingException {
    CISQualifiedData result = new CISQualifiedData();
    // A malformed query string throws JAXBException, which aborts evaluation of the whole list.
    QueryType query = getQueryObject(csd.getQuery());

    // evaluate query
    boolean isQualified = isQualified(query, title);

    // return null if title not qualified.
    if (!isQualified) {
      // The prepared result object is discarded.
      return null;
    }

    result.setCallOutURLs(csd.getCallOutURLs());
    result.setIdentity(csd.getIdentity());
    result.setQueryId(query.getQueryId());
    result.setCmsIdentity(csd.getCmsIdentity());
    result.setCmsSystemId(csd.getCmsSystemId());
    result.setCisId(csd.getId());

    return result;
  }

  /**
   * Converts Query string from site cis data into Java Bean.
   *
   * @param query
   * @return the unmarshalled query
   * @throws JAXBException
   */
  private static QueryType getQueryObject(String query) throws JAXBException  {
    // A new JAXBContext is created on every call.
    JAXBContext context = JAXBContext.newInstance(QueryType.class);
    Unmarshaller jaxbUnmarshaller = context.createUnmarshaller();
    // The query's root element must map to QueryType, otherwise the cast fails.
    @SuppressWarnings("unchecked")
    JAXBElement<QueryType> queryType = (JAXBElement<QueryType>) jaxbUnmarshaller.unmarshal(CISHelperUtil.newStreamReader(query));
    return queryType.getValue();
  }

  /**
   * @param query
   * @param title
   * @return true if title qualified with query otherwise false.
   */
  private static boolean isQualified(QueryType query, Title title) {
    return isQualifiedBasicQueryFilters(query, title);
  }

  /**
   * Evaluate each basicQueryFilter(s) from Query xml.
   * @param query
   * @param title
   * @return true if title qualified.
   */
  private static boolean isQualifiedBasicQueryFilters(QueryType query, Title title) {
    // Filters are combined with OR, and evaluation stops at the first filter that qualifies. An
    // EXCLUDE filter counts as true when its elements do not all match. A query with no filters
    // never qualifies.
    boolean aggregatedResult = false;
    for (BasicQueryFilterType bqf: query.getBasicQueryFilter()) {
      boolean isQualified = isQualifiedBasicFilterElements(bqf, title);
      aggregatedResult |= (bqf.getOp() == QueryFilterOpTypeEnumeration.EXCLUDE) ? !isQualified : isQualified;
      if (aggregatedResult) { break;}
    }
    return aggregatedResult;
  }

  /**
   * Evaluate BasicFilterElements for each BasicQueryFilterType element.
   * @param bqf BasicQueryFilterType element from Query xml.
   * @param title
   * @return true if title qualified.
   */
  private static boolean isQualifiedBasicFilterElements(BasicQueryFilterType bqf, Title title) {
    // Elements are combined with AND and stop at the first mismatch. A filter with no elements
    // matches.
    boolean isQualified = true;
    for (BasicFilterElementType bfe: bqf.getBasicFilterElement()) {
      isQualified &= isQualifiedBasicFilterElement(bfe, title);
      if (!isQualified) {break;}
    }
    return isQualified;
  }

  /**
   * Evaluate the basic filter element criteria.
   */
  private static boolean isQualifiedBasicFilterElement(BasicFilterElementType bfe, Title title) {
    String queryAliasName = bfe.getName();
    String queryAliasValue = bfe.getValue();
    boolean isValueIsRegex = bfe.isValueIsRegex();

    // Get cis values from site cis title
    List<Asset> assets = title.getAssets(ASSET_TYPE_TITLE);
    // Without a TITLE asset no element can match. Only the first TITLE asset and the first field
    // with the alias name are consulted.
    if (assets.isEmpty()) {
      return false;
    }
    Asset titleAsset = assets.get(0);
    Field field = titleAsset.getFirstField(queryAliasName);

    // Check if Query does not want to match any value for the given alias.
    if (queryAliasValue.isEmpty()) {
      return true;
    }

    // Query want to match some value, but the given field in source title not found.
    if (field == null) { return false; }

    String fieldValue = field.getValue();

    // replace the 'T' that is appended to the date format for an ISO-8601 format compliance,
    // to match with Regex Java's Date format
    String fieldDateType = field.getDataType();
    // Every "T" in the value is replaced. For example, "2011-05-01T10:00:00" becomes "2011-05-01
    // 10:00:00", and query patterns must be written for that form.
    if ("date".equalsIgnoreCase(fieldDateType)) {
      fieldValue = fieldValue.replace("T", " ");
    }

    if (isValueIsRegex) {
      return isRegexMatched(queryAliasValue, fieldValue);
    } else {
      // Non-regex values must equal the field value exactly, including case.
      return queryAliasValue.equals(fieldValue);
    }
  }

  /**
   * Return true if value contains a match of the given pattern, otherwise false.
   * @param patternStr - pattern string
   * @param value - value to test the pattern with
   * @return true if pattern match otherwise false
   */
  protected static boolean isRegexMatched(String patternStr, String value) {
    // Create a Pattern object
    Pattern p = Pattern.compile(patternStr);

    // Now create matcher object.
    Matcher m = p.matcher(value);
    // find() accepts a match anywhere in the value, so "HD" matches "MOVIE_HD". Use ^ and $ to
    // require a whole-value match. An invalid pattern throws PatternSyntaxException.
    return m.find();
  }

}
