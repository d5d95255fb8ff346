/*
 * Reads and writes Station entities through one injected JPA EntityManager. Query methods build
 * JPQL strings, optionally add a caller-supplied station-id clause and an ORDER BY from
 * createSortSql, bind provider or headend ids, and page with setFirstResult and setMaxResults.
 * Some results are then deduplicated in place with a LinkedHashSet, and some are sorted by id
 * length, then by text. create and update set timestamps before persist or merge. Provider ids
 * arrive as strings and go through Long.valueOf, so a null or non-numeric id throws
 * NumberFormatException.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.StationPK;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.service.IStationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class StationManager implements IStationManager {
    private static final Logger logger = LoggerFactory.getLogger(StationManager.class);
    
    /**
     * All methods share this container-injected manager for the named persistence unit.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;
    
    /**
     * Gets the stations of the given headend.
     * 
     * @param isAscending
     *            true mean ascending sort, false mean descending sort
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStations(int start, int count, Headend headend,
            PGSortPropertyEnum sortProperty, boolean isAscending) {
        String orderBy = createSortSql(sortProperty, isAscending);
        
        // The joins through lineups can match one station several times; DISTINCT and the later
        // removeDuplicatedRecord keep it once.
        String queryStr = "SELECT DISTINCT st FROM Station st LEFT JOIN st.lineups lu LEFT JOIN lu.headend he"
                + " WHERE he.headendId.headendId = :HEADENDID " + orderBy;
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("HEADENDID", headend.getHeadendId().getHeadendId());
        // start is a zero-based offset, and a count of zero or less leaves the result unlimited.
        // For example, start 20 and count 10 returns rows 21 to 30.
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
            
        }
        List<Station> result = query.getResultList();
        // Deduplication runs after paging, so the list can hold fewer than count entries if any
        // duplicates were dropped.
        removeDuplicatedRecord(result);
        return result;
    }
    
    @Transactional
    public List<Station> getStationsWithSpecifiedStationIds(String providerId, int start, int count,
            PGSortPropertyEnum sortProperty, boolean isAscending,
            String specifiedStationIdsSql) {
        // There is no join here, so each station row appears once and no deduplication follows.
        StringBuilder queryStr = new StringBuilder("SELECT st FROM Station st"
                + " where st.stationId.providerId = :PROVIDER_ID ");
        // The fragment is appended verbatim after the station-id path, so it must be a complete
        // predicate tail such as "in ('1','2')". A blank fragment selects every station of the
        // provider.
        if (StringUtils.isNotBlank(specifiedStationIdsSql)) {
            queryStr.append(" and st.stationId.stationId " + specifiedStationIdsSql);
        }
        queryStr.append(createSortSql(sortProperty, isAscending));
        logger.info("exec sql: " + queryStr);
        Query query = entityManager.createQuery(queryStr.toString());
        query.setParameter("PROVIDER_ID", Long.valueOf(providerId));
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
            
        }
        return (List<Station>) query.getResultList();
    }
    
    /**
     * Station id is the default sort key; CALLSIGN and AFFILIATION replace it, while null or any
     * other enum value keeps it. For example, CALLSIGN with false gives " ORDER BY  st.callSign
     * desc ".
     */
    private String createSortSql(PGSortPropertyEnum sortProperty, boolean isAscending) {
        String orderBy = " st.stationId.stationId ";
        if (sortProperty != null) {
            switch (sortProperty) {
                case CALLSIGN:
                    orderBy = " st.callSign ";
                    break;
                case AFFILIATION:
                    orderBy = " st.affiliation ";
                    break;
                default:
                    break;
                
            }
        }
        return " ORDER BY " + orderBy + (isAscending ? " asc " : " desc ");
    }
    
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStationsByHeadendIds(String providerId, String headendIds) {
        // Null or empty input returns null rather than an empty list, unlike
        // getStationsByProviderId.
        if (StringUtils.isEmpty(headendIds)) {
            return null;
        }
        // Inner joins drop stations that have no lineup. The provider equalities tie station,
        // lineup and headend to the same provider.
        String queryStr = "SELECT st FROM  Station st  JOIN st.lineups lu JOIN lu.headend he"
                + " WHERE he.headendId.headendId in ( :HEADENDIDS )"
                + " and st.stationId.providerId = lu.id.providerId"
                + " and st.stationId.providerId = he.headendId.providerId "
                + "and st.stationId.providerId in ( :PROVIDERID )";
        Query query = entityManager.createQuery(queryStr);
        // The ids are split on commas only, so "10,20" binds ["10","20"], while "10, 20" binds "
        // 20" with its leading space.
        query.setParameter("HEADENDIDS", Arrays.asList(headendIds.split(",")));
        query.setParameter("PROVIDERID", Long.valueOf(providerId));
        List<Station> result = query.getResultList();
        removeDuplicatedRecord(result);
        // The id sort replaces whatever order the query returned, so no ORDER BY is used.
        sortStationById(result);
        return result;
    }
    
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStations(int start, int count, PGSortPropertyEnum sortProperty,
            boolean isAscending) {
        String orderBy = createSortSql(sortProperty, isAscending);
        
        String queryStr = "SELECT st FROM Station st " + orderBy;
        Query query = entityManager.createQuery(queryStr);
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
            
        }
        List<Station> result = query.getResultList();
        // This is the same order-keeping deduplication as removeDuplicatedRecord, written inline.
        Set<Station> stationIDs = new LinkedHashSet<Station>(); // use LinkedHashSet to keep original
                                                                // order
        stationIDs.addAll(result);
        result.clear();
        result.addAll(stationIDs);
        return result;
    }
    
    @Transactional
    public void create(Station st) {
        // The two separate Date objects may differ by a millisecond.
        st.setUpdateDate(new Date());
        st.setCreatedDate(new Date());
        entityManager.persist(st);
    }
    
    @Transactional
    public void update(Station st) {
        st.setUpdateDate(new Date());
        // merge returns a managed copy that is discarded; the passed object itself stays as it
        // was.
        entityManager.merge(st);
    }
    
    @Transactional
    public long count(String providerId, String specifiedStationIdsSql) {
        StringBuilder queryStr = new StringBuilder(
                "SELECT count(DISTINCT st.stationId.stationId) FROM Station st"
                        + " where st.stationId.providerId = :PROVIDER_ID ");
        if (StringUtils.isNotBlank(specifiedStationIdsSql)) {
            queryStr.append(" and st.stationId.stationId " + specifiedStationIdsSql);
        }
        
        Query query = entityManager.createQuery(queryStr.toString());
        query.setParameter("PROVIDER_ID", Long.valueOf(providerId));
        return (Long) query.getSingleResult();
    }
    
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStationsByProviderId(String providerId) {
        // Only null or "" short-circuits; whitespace passes through to Long.valueOf and fails
        // there.
        if (StringUtils.isEmpty(providerId)) {
            return Collections.<Station> emptyList();
        }
        String queryStr = "SELECT st FROM Station st "
                + "WHERE st.stationId.providerId in ( :PROVIDERID ) ";
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("PROVIDERID", Long.valueOf(providerId));
        List<Station> result = query.getResultList();
        removeDuplicatedRecord(result);
        sortStationById(result);
        return result;
        
    }
    
    private void sortStationById(List<Station> stations) {
        if (CollectionUtils.isEmpty(stations)) {
            return;
        }
        
        // shorter ids first, then lexicographic, so numeric ids sort numerically
        Collections.sort(stations, new Comparator<Station>() {
            
            @Override
            public int compare(Station o1, Station o2) {
                // A missing key compares as "", so such stations sort first.
                String idLeft = o1.getStationId() != null ? o1.getStationId().getStationId() : "";
                String idRight = o2.getStationId() != null ? o2.getStationId().getStationId() : "";
                // "9" against "10" gives a length difference of -1, so "9" comes first. "12"
                // against "10" has equal lengths and falls back to compareTo.
                return idLeft.length() != idRight.length() ? idLeft.length() - idRight.length()
                        : idLeft.compareTo(idRight);
            }
            
        });
    }
    
    /**
     * Equality comes from Station's equals and hashCode, and the first occurrence of each station
     * is kept. The list is changed in place, so it must be mutable.
     */
    private void removeDuplicatedRecord(List<Station> result) {
        Set<Station> stationIDs = new LinkedHashSet<Station>(); // use LinkedHashSet to keep
                                                                // ordering
        stationIDs.addAll(result);
        result.clear();
        result.addAll(stationIDs);
    }
    
    public int getTotalStationsCount(String providerId) {
        
        // This counts rows, not distinct station ids as count() does.
        String queryStr = "SELECT count(*) FROM Station st WHERE st.stationId.providerId = :PROVIDERID ";
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("PROVIDERID", Long.valueOf(providerId));
        long count = (Long) query.getSingleResult();
        // The narrowing cast would wrap values above Integer.MAX_VALUE.
        return (int) count;
    }
    
    public Station findStationById(String providerId, String stationId) {
        StationPK stationPK = new StationPK();
        stationPK.setProviderId(Long.valueOf(providerId));
        stationPK.setStationId(stationId);
        // JPA find returns null when no station has this provider and station id.
        return entityManager.find(Station.class, stationPK);
    }
    
}
