package com.ericsson.cms.cis;

import com.ericsson.cms.cis.resources.CISQualifiedData;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.torvitro.schemas._130_8._2011.gis.BasicFilterElementType;
import org.torvitro.schemas._130_8._2011.gis.BasicQueryFilterType;
import org.torvitro.schemas._130_8._2011.gis.QueryFilterOpTypeEnumeration;
import org.torvitro.schemas._130_8._2011.gis.QueryType;

@SuppressWarnings("restriction")
public class CISQueryEvaluator {

    private CISQueryEvaluator() {
    }

    /**
     * Return List of callout URL's that qualifies CIS provided Query Filters.
     * 
     * @param cisData
     * @param siteTitle
     * @return
     * @throws CISException
     * @throws UnsupportedEncodingException
     * @throws JAXBException
     */
    public static List<CISQualifiedData> getQualifiedCallOutURLs(List<CISNotificationData> cisData,
            Title siteTitle) throws CISException, UnsupportedEncodingException, JAXBException {

        List<CISQualifiedData> result = new ArrayList<>();
        CISQualifiedData cisQd = null;

        // Qualified entries keep input order, and entries that do not qualify are dropped. Any
        // exception aborts the whole list.
        for (CISNotificationData csd : cisData) {
            cisQd = getQualified(csd, siteTitle);

            if (cisQd != null) {
                result.add(cisQd);
            }
        }

        return result;
    }

    /*
     * Evaluates the Query Filters against the title and returns the
     * qualified data, or null if the title does not qualify
     * 
     */
    private static CISQualifiedData getQualified(CISNotificationData csd, Title title)
            throws JAXBException, UnsupportedEncodingException {

        CISQualifiedData result = new CISQualifiedData();

        // The query is parsed before qualification is checked. Malformed query XML throws
        // JAXBException instead of disqualifying the entry.
        QueryType query = getQueryObject(csd.getQuery());

        boolean isQualified = isQualified(query, title);

        if (!isQualified) {
            return null;
        }

        result.setCallOutURLs(csd.getCallOutURLs());
        result.setIdentity(csd.getIdentity());
        result.setQueryId(query.getQueryId());
        result.setCmsIdentity(csd.getCmsIdentity());
        result.setCmsSystemId(csd.getCmsSystemId());

        return result;
    }

    /*
     * Converts a string to Java Object.
     */
    private static QueryType getQueryObject(String query) throws JAXBException {
        // A new JAXBContext is created on every call.
        JAXBContext jc = JAXBContext.newInstance(QueryType.class);
        Unmarshaller jaxbUnmarshaller = jc.createUnmarshaller();

        // parse without DTDs or external entities
        XMLInputFactory inputFactory = XMLInputFactory.newFactory();
        // DTD processing and external entity resolution are turned off for the query text.
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

        try {
            @SuppressWarnings("unchecked")
            JAXBElement<? extends QueryType> queryType =
                    (JAXBElement<? extends QueryType>) jaxbUnmarshaller
                            .unmarshal(inputFactory.createXMLStreamReader(new StringReader(query)));
            // The cast is unchecked. A root element that JAXB binds to another type fails only
            // when the value is used as QueryType.
            return queryType.getValue();
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    // Top-level query filter handling to process all Basic Query Filters
    private static boolean isQualified(QueryType query, Title title) {
        return isQualifiedBasicQueryFilters(query, title);
    }

    // Process Basic Query Filters
    private static boolean isQualifiedBasicQueryFilters(QueryType query, Title title) {
        boolean isQualified;
        boolean aggregatedResult = false;
        // Iterate over each Basic Query Filter; if any of the filters
        // qualifies, the title is qualified. An EXCLUDE filter qualifies when
        // its elements do not match.
        
        for (BasicQueryFilterType bqf : query.getBasicQueryFilter()) {

            isQualified = isQualifiedBasicFilterElements(bqf, title);

            // Filters combine with OR, and an EXCLUDE filter counts when its elements do not
            // match. The loop stops at the first filter that qualifies. A query with no filters
            // never qualifies.
            aggregatedResult |= (bqf.getOp() == (QueryFilterOpTypeEnumeration.EXCLUDE) ? !isQualified
                                                                                       : isQualified);

            if (aggregatedResult) {
                break;
            }
        }
        return aggregatedResult;
    }

    // Process Basic Filter Elements. Currently we support proprietary metadata
    // level query filters; all elements must match.
    private static boolean isQualifiedBasicFilterElements(BasicQueryFilterType bqf, Title title) {
        // Elements combine with AND. A filter with no elements matches every title, so as EXCLUDE
        // it matches none.
        boolean isQualified = true;

        for (BasicFilterElementType bfe : bqf.getBasicFilterElement()) {

            isQualified &= isQualifiedBasicFilterElement(bfe, title);

            if (!isQualified) {
                break;
            }
        }

        return isQualified;
    }

    // Process Basic Filter Element for actual comparison of values connected
    // with metadata elements
    private static boolean isQualifiedBasicFilterElement(BasicFilterElementType bfe, Title title) {
        boolean isQualified = false;

        // basic filter query always uses the title asset.
        String queryAlaias = bfe.getName();
        String queryAliasValue = bfe.getValue();

        // Only the first TITLE asset is consulted. With no TITLE asset this returns false, even
        // when the filter value is empty.
        List<Asset> assets = title.getAssets("TITLE");

        if (assets == null || assets.isEmpty()) {
            return false;
        }
        Asset titleAsset = assets.get(0);

        Field f = titleAsset.getFirstField(queryAlaias);

        // If CMS did not provide values for metadata elements then it is an
        // eligible query
        if (queryAliasValue.isEmpty()) {
            return true;
        }

        // The comparison is exact and case-sensitive, against the first field of that name only.
        if (f != null && f.getValue().equals(queryAliasValue)) {
            isQualified = true;
        }

        return isQualified;

    }
}
