/*
 * Runs JPQL queries over Station entities, filtered by headend, by provider, or by a
 * caller-supplied station id clause. The paged queries apply setFirstResult and, when count is
 * positive, setMaxResults. All of them except getStationsByHeadendIds share the ORDER BY text
 * built by createSortSql. Several listings then drop repeated Station objects in place while
 * keeping their order, so equality follows Station's equals and hashCode. Two count methods return
 * the query's long result narrowed to int.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Headend;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.entity.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.service.IStationManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;

public class StationManager implements IStationManager {

    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;

    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStations(int start, int count, Headend headend, PGSortPropertyEnum sortProperty,
            boolean isAscending) {

        String orderBy = createSortSql(sortProperty, isAscending);
        // The WHERE on he.headendId drops rows where the LEFT JOIN found no headend, so only
        // stations in a lineup of this headend are returned.
        String queryStr = "SELECT DISTINCT st FROM Station st LEFT JOIN st.lineups lu LEFT JOIN lu.headend he WHERE he.headendId.headendId = :HEADENDID "
                + orderBy;
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("HEADENDID", headend.getHeadendId().getHeadendId());
        // Offset and limit apply to the database rows before removeDuplicatedRecord runs, so a
        // page can end up shorter than count; a count of zero or less leaves the result unbounded.
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
        }
        List<Station> result = query.getResultList();
        removeDuplicatedRecord(result);
        return result;
    }

    /**
     * <p>
     * Returns all stations of the provider if specifiedStationIdsSql is blank.
     * </p>
     * <p>
     * otherwise, it will get the specified station list
     * <p>
     * 
     * @param providerId
     * @param start
     * @param count
     * @param sortProperty
     * @param isAscending
     * @param specifiedStationIdsSql
     * @return
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStationsWithSpecifiedStationIds(String providerId, int start, int count,
            PGSortPropertyEnum sortProperty, boolean isAscending, String specifiedStationIdsSql) {
        // A blank specifiedStationIdsSql returns all of the provider's stations; otherwise its
        // text follows "st.stationId.stationId" directly, so it must start with an operator or
        // keyword that completes that comparison.
        StringBuilder queryStr = new StringBuilder(
                "SELECT st FROM Station st where st.stationId.providerId = :PROVIDER_ID ");
        if (StringUtils.isNotBlank(specifiedStationIdsSql)) {
            // the clause is appended to the query as given
            queryStr.append(" and st.stationId.stationId " + specifiedStationIdsSql);
        }
        // The ORDER BY text begins with a space, so it can be appended directly after the query or
        // the appended clause.
        queryStr.append(createSortSql(sortProperty, isAscending));

        Query query = entityManager.createQuery(queryStr.toString());
        query.setParameter("PROVIDER_ID", providerId);
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
        }

        return query.getResultList();
    }

    /**
     * Builds the ORDER BY suffix; a null sortProperty and any enum value not listed both sort by
     * station id. For example callSign with isAscending true gives " ORDER BY st.callSign asc".
     */
    private String createSortSql(PGSortPropertyEnum sortProperty, boolean isAscending) {
        String orderBy = " ORDER BY ";
        if (sortProperty != null) {
            switch (sortProperty) {
            case callSign:
                orderBy = orderBy + "st.callSign";
                break;
            case stationId:
                orderBy = orderBy + "st.stationId.stationId";
                break;
            case affiliation:
                orderBy = orderBy + "st.affiliation";
                break;
            default:
                orderBy = orderBy + "st.stationId.stationId";
                break;
            }
        } else {
            orderBy = orderBy + "st.stationId.stationId";
        }

        if (isAscending) {
            orderBy = orderBy + " asc";
        } else {
            orderBy = orderBy + " desc";
        }
        return orderBy;
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStationsByHeadendIds(String providerId, String headendIds) {
        // An empty or null headendIds gives null rather than an empty list, so callers must check
        // for null.
        if (StringUtils.isEmpty(headendIds)) {
            return null;
        }

        // The inner joins leave out stations with no lineup, and the extra conditions require the
        // station, lineup and headend to share one provider.
        String queryStr = "SELECT st FROM  Station st  JOIN st.lineups lu JOIN lu.headend he WHERE he.headendId.headendId in ( :HEADENDIDS )"
                + " and st.stationId.providerId = lu.id.providerId and st.stationId.providerId = he.headendId.providerId and st.stationId.providerId in ( :PROVIDERID )";
        Query query = entityManager.createQuery(queryStr);
        // "h1,h2" binds the list ["h1", "h2"] to the IN clause; the parts are not trimmed, so "h1,
        // h2" binds " h2".
        query.setParameter("HEADENDIDS", Arrays.asList(headendIds.split(",")));
        query.setParameter("PROVIDERID", providerId);
        List<Station> result = query.getResultList();
        removeDuplicatedRecord(result);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStations(int start, int count, PGSortPropertyEnum sortProperty, boolean isAscending) {
        String orderBy = createSortSql(sortProperty, isAscending);
        String queryStr = "SELECT st FROM Station st " + orderBy;
        Query query = entityManager.createQuery(queryStr);
        query.setFirstResult(start);
        if (count > 0) {
            query.setMaxResults(count);
        }
        List<Station> result = query.getResultList();
        // Same in-place, order-keeping removal of repeats as removeDuplicatedRecord; this query
        // has no DISTINCT, so repeats can only be dropped here, after paging.
        Set<Station> stationIDs = new LinkedHashSet<Station>();
        stationIDs.addAll(result);
        result.clear();
        result.addAll(stationIDs);
        return result;
    }

    @Transactional
    public void create(Station st) {
        entityManager.persist(st);

    }

    @Transactional
    public void update(Station st) {
        entityManager.merge(st);

    }

    /**
     * <p>
     * Counts the distinct stations of the provider, limited by specifiedStationIdsSql if it is not blank.
     * </p>
     * 
     * @param providerId
     * @param specifiedStationIdsSql
     * @return
     */
    @Transactional
    public int count(String providerId, String specifiedStationIdsSql) {
        // Counts distinct station ids, so repeated rows for one id count once; this can differ
        // from getTotalStationsCount, which counts rows.
        StringBuilder queryStr = new StringBuilder(
                "SELECT count(DISTINCT st.stationId.stationId) FROM Station st where st.stationId.providerId = :PROVIDER_ID ");
        if (StringUtils.isNotBlank(specifiedStationIdsSql)) {
            // the clause is appended to the query as given
            queryStr.append(" and st.stationId.stationId " + specifiedStationIdsSql);
        }
        Query query = entityManager.createQuery(queryStr.toString());
        query.setParameter("PROVIDER_ID", providerId);
        long count = (Long) query.getSingleResult();
        return (int) count;
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public List<Station> getStationsByProviderId(String providerId) {
        // An empty or null providerId gives null rather than an empty list.
        if (StringUtils.isEmpty(providerId)) {
            return null;
        }

        String queryStr = "SELECT st FROM Station st WHERE st.stationId.providerId in ( :PROVIDERID ) ";
        Query query = entityManager.createQuery(queryStr);
        // A single provider value is bound to the IN clause, so it behaves as an equality test.
        query.setParameter("PROVIDERID", providerId);
        List<Station> result = query.getResultList();
        removeDuplicatedRecord(result);
        return result;
    }

    /**
     * Rebuilds the list in place through a LinkedHashSet, which keeps the first occurrence of each
     * Station and its order; the list passed in must support clear and addAll.
     */
    private void removeDuplicatedRecord(List<Station> result) {
        Set<Station> stationIDs = new LinkedHashSet<Station>();
        stationIDs.addAll(result);
        result.clear();
        result.addAll(stationIDs);
    }

    public int getTotalStationsCount(String providerId) {
        String queryStr = "SELECT count(*) FROM Station st WHERE st.stationId.providerId = :PROVIDERID ";
        Query query = entityManager.createQuery(queryStr);
        query.setParameter("PROVIDERID", providerId);
        long count = (Long) query.getSingleResult();
        return (int) count;
    }

}
