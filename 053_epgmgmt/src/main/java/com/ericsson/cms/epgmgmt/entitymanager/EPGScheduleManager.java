/*
 * Reads, writes and copies programme schedule rows for a provider through one injected JPA
 * EntityManager, mixing named queries, native SQL and entity operations. Time-window reads run a
 * named query by provider and station, filter the rows in memory, then trim boundary rows that
 * only touch the window. Writes stamp created and updated dates, and create assigns a UUID
 * schedule id when none is set. Copying to another provider builds a new schedule with a re-keyed
 * primary key and re-keyed generic rows, then saves it through create. Series attributes and event
 * ids are copied by the separate copy methods, looked up by provider and program.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.ScheduleEventId;
import com.ericsson.cms.epgmgmt.entity.ScheduleGeneric;
import com.ericsson.cms.epgmgmt.entity.ScheduleGenericPK;
import com.ericsson.cms.epgmgmt.entity.SchedulePK;
import com.ericsson.cms.epgmgmt.entity.ScheduleSeriesAttribute;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * EPGScheduleManager is used to manage the Schedule entities and
 *                    implements the interface IEPGScheduleManager.
 *
 */
public class EPGScheduleManager implements IEPGScheduleManager{

    /**
     * Shared log text for every caught failure; the exception itself carries the detail.
     */
    private final static String ERROR_MSG = "An error occurred.";

    /**
     * Parameter names bound into the named and native queries; each must match the placeholder
     * spelled in the query text, for example ":STATIONID" in the native SQL below.
     */
    private final static String END_TIME = "ENDTIME";
    private final static String START_TIME = "STARTTIME";
    private final static String PROVIDER_ID = "PROVIDER_ID";
    private final static String PROGRAM_ID = "PROGRAM_ID";
    private final static String STATION_ID = "STATIONID";

    /**
     * Container-injected persistence context for the "epgmanagerjpaunit" unit, shared by every
     * method here.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;

    private static final Logger logger = LoggerFactory.getLogger(EPGScheduleManager.class);

    @Override
    @Transactional
    public List<Schedule> getSchedules(String providerId, Date startTime, Date endTime, Station station) {

        Query query = entityManager.createNamedQuery("Schedule.findIncludeProgByStation");

        // The provider id arrives as text but is bound as a Long, so a non-numeric value throws
        // NumberFormatException before the query runs.
        query.setParameter(PROVIDER_ID, Long.valueOf(providerId));

        query.setParameter(STATION_ID, station.getStationId().getStationId());

        // Starts as an empty list so a failed query still reaches the trimming step below with
        // size zero, which it skips.
        List<Schedule> resultList = Collections.emptyList();

        try {
            resultList = query.getResultList();

            // The query does not filter by date; the time range is applied here.
            resultList = filterSchedules(resultList, startTime, endTime);

        } catch (Exception e) {
            logger.error(ERROR_MSG, e);
        }

        // Runs outside the try on purpose, after filtering has produced a mutable ArrayList that
        // remove can change.
        removeUnwantedFirstLastRecords(resultList, startTime, endTime);

        return resultList;
    }

    @Override
    @Transactional
    public List<ScheduleGeneric> getScheduleGenerics(String providerId, String scheduleId) {

        SchedulePK schedulePK = new SchedulePK(providerId, scheduleId);
        Schedule schedule = entityManager.find(Schedule.class, schedulePK);
        List<ScheduleGeneric> scheduleGenerics = schedule.getScheduleGenerics();
        if (scheduleGenerics != null) {
            // Forces the lazy collection to load while the transaction is open, so callers can
            // read it after this method returns.
            Hibernate.initialize(scheduleGenerics);
        }
        // Null and empty collections both come back as the same immutable empty list, so callers
        // never see null.
        return CollectionUtils.isEmpty(scheduleGenerics) ? Collections.<ScheduleGeneric>emptyList() : scheduleGenerics;
    }

    /**
     * Keeps every schedule that overlaps [startTime, endTime] inclusively; for a window
     * 10:00–12:00 a 09:00–10:00 row is kept because its end is not before 10:00, and a 12:00–13:00
     * row is kept because its start is not after 12:00. A null start or end time leaves that side
     * of the check unapplied.
     */
    private List<Schedule> filterSchedules(List<Schedule> schedules, Date startTime, Date endTime) {
        List<Schedule> resultList = new ArrayList<Schedule>();
        if (schedules == null) {
            return resultList;
        }
        for (Schedule schedule : schedules) {
            Date scheduleStartTime = schedule.getStartTime();
            Date scheduleEndTime = schedule.getEndTime();
            if ((scheduleStartTime != null && scheduleStartTime.after(endTime))
                    || (scheduleEndTime != null && scheduleEndTime.before(startTime))) {
                continue;
            }
            resultList.add(schedule);
        }
        return resultList;
    }

    @Override
    public void removeUnwantedFirstLastRecords(List<Schedule> resultList, Date startTime, Date endTime) {

        int listSize = resultList.size();
        if (listSize > 0) {

            if (resultList.get(0).getEndTime().compareTo(startTime) == 0) {
                resultList.remove(0);
            }

            // The size is read again because the first removal may have emptied the list or
            // shifted the last index.
            listSize = resultList.size();

            if (listSize > 0) {
                if (resultList.get(listSize - 1).getStartTime().compareTo(endTime) == 0) {
                    resultList.remove(listSize - 1);
                }
            }
        }
    }

    @Override
    @Transactional
    public String getScheduleWindow() {

        // The end of each schedule is its start plus duration seconds; on an empty table both
        // aggregates are null and print as "null".
        String sql = "select min(start_time), max(start_time + duration * interval '1 second') from schedule";

        Query query = entityManager.createNativeQuery(sql);

        Object timeStamps[] = (Object[]) query.getSingleResult();

        StringBuilder sb = new StringBuilder();
        sb.append(" Start time - " + ((Timestamp) timeStamps[0]));
        sb.append(" End time - " + ((Timestamp) timeStamps[1]));

        return sb.toString();
    }

    @Override
    @Transactional
    public List<Date> getScheduleTimeRange(String providerId, List<String> stationIds) {

        // The count column tells an empty match apart from real bounds, because min and max are
        // null when no rows match.
        String sql = "select count(1) as records, min(start_time), max(start_time + duration * interval '1 second')"
                + " from schedule where provider_id = :PROVIDER_ID ";

        if(!CollectionUtils.isEmpty(stationIds)) {
            // The station filter is added only for a non-empty list, and the parameter below is
            // bound under the same condition so the text and the bindings always agree.
            sql += " and station_id in ( :STATIONID )";
        }

        Query query = entityManager.createNativeQuery(sql);

        query.setParameter(PROVIDER_ID, Long.parseLong(providerId));

        if(!CollectionUtils.isEmpty(stationIds)) {
            query.setParameter(STATION_ID, stationIds);
        }

        Object timestamp[] = (Object[]) query.getSingleResult();

        List<Date> dateList = new ArrayList<Date>();

        if (timestamp != null && timestamp.length > 1) {
            // The native count comes back as BigInteger; only when it is positive are the bounds
            // added, at index 0 the earliest start and at index 1 the latest end.
            int rowCount = ((BigInteger)timestamp[0]).intValue();
            if (rowCount > 0) {
                dateList.add(0, new Date(((Timestamp) timestamp[1]).getTime()));
                dateList.add(1, new Date(((Timestamp) timestamp[2]).getTime()));
            }
        }

        return dateList;
    }

    @Override
    @Transactional
    public Schedule getSchedule(String providerId, String stationId, Date startTime) {

        Query query = entityManager.createNamedQuery("Schedule.findIncludeProgByStationAndProgram");

        // A null provider returns null before any parameter is bound, although the query object
        // has already been built.
        if( providerId == null){
            return null;
        }
        query.setParameter(PROVIDER_ID, Long.parseLong(providerId));
        query.setParameter(STATION_ID, stationId);
        query.setParameter(START_TIME, startTime, TemporalType.TIMESTAMP);

        List<Schedule> resultList = null;

        try{
            resultList = query.getResultList();
        } catch(Exception e){
            // Query failures are logged at debug level and treated as "no schedule", which also
            // yields null.
            logger.debug(ERROR_MSG, e);
        }

        if(resultList == null || resultList.isEmpty()){
            return null;
        } else {
            // Only the first match is returned; its generic rows are loaded now so they stay
            // usable after the transaction.
            Schedule schedule = resultList.get(0);
            Hibernate.initialize(schedule.getScheduleGenerics());
            return schedule;
        }

    }

    @Override
    @Transactional
    public void create(Schedule schedule) {

        // Both dates are set to the current time, so a copied schedule also gets fresh creation
        // and update dates here.
        schedule.setCreatedDate(new Date());
        schedule.setUpdateDate(new Date());

        try {
            // A blank schedule id gets a random UUID, while a non-blank id, such as one kept by
            // copyScheduleToProvider, is persisted unchanged.
            if (StringUtils.isBlank(schedule.getScheduleId().getScheduleId())) {
                String scheduleId = UUID.randomUUID().toString();
                schedule.getScheduleId().setScheduleId(scheduleId);
            }
            entityManager.persist(schedule);
        } catch (RuntimeException rEx) {
            logger.error(ERROR_MSG, rEx);
            // Rethrowing after logging lets the runtime exception leave the transactional method,
            // so Spring rolls the transaction back.
            throw rEx;
        }

    }

    @Override
    @Transactional
    public void update(Schedule schedule) {

        // The stored row supplies the original created date, so callers cannot overwrite it
        // through update.
        Schedule scheduleDb = entityManager.find(Schedule.class, schedule.getScheduleId());

        /*
         * Use old createDate & put new updatedDate
         */
        schedule.setCreatedDate(scheduleDb.getCreatedDate());
        schedule.setUpdateDate(new Date());

        List<ScheduleGeneric> generics = scheduleDb.getScheduleGenerics();

        if( generics != null ){

            // The stored collection instance is reused: it is emptied, refilled with the incoming
            // generics and handed to the incoming schedule, so the merge works on the collection
            // already managed for this row. When the stored collection is null, the incoming
            // generics are merged as given.
            generics.clear();

            if(schedule.getScheduleGenerics() != null ){
                generics.addAll(schedule.getScheduleGenerics());
            }

            schedule.setScheduleGenerics(generics);
        }

        try {
            entityManager.merge(schedule);
        } catch (RuntimeException rEx) {
            logger.error(ERROR_MSG, rEx);
            throw rEx;
        }

    }

    @Override
    @Transactional
    public void deleteScheduleById(String providerId, String scheduleId) {

        SchedulePK schedulePK = new SchedulePK(providerId, scheduleId);

        Schedule schedule = entityManager.find(Schedule.class, schedulePK);

        try {
            entityManager.remove(schedule);
        } catch (RuntimeException rEx) {
            logger.error(ERROR_MSG, rEx);
            throw rEx;
        }

    }

    @Override
    public List<Schedule> getSchedules(String providerId, String stationId, Date startTime, Date endDate) {

        // Unlike the station overload above, the time range is applied by the named query itself
        // and no boundary rows are trimmed.
        Query query = entityManager.createNamedQuery("Schedule.findSchduleByTimeRange");
        query.setParameter(PROVIDER_ID, Long.valueOf(providerId));
        query.setParameter(STATION_ID, stationId);
        query.setParameter(START_TIME, startTime, TemporalType.TIMESTAMP);
        query.setParameter(END_TIME, endDate, TemporalType.TIMESTAMP);

        List<Schedule> resultList = null;

        try {
            resultList = query.getResultList();

        } catch (Exception e) {
            logger.error(ERROR_MSG, e);

        }

        // Returns null, not an empty list, when the query throws.
        return resultList;
    }

    @Override
    public Date getMaxScheduleDate(String providerId, String stationId, Date startTime) {
        // Uses a strict "greater than" on the start time, so a schedule starting exactly at
        // startTime is not counted; no match gives a null maximum and this method returns null.
        Query query = entityManager.createNativeQuery("select max(start_time) from schedule where provider_id=:PROVIDER_ID " +
                "and station_id=:STATIONID and start_time >:STARTTIME");
        query.setParameter(PROVIDER_ID, Long.valueOf(providerId));
        query.setParameter(STATION_ID, stationId);
        query.setParameter(START_TIME, startTime, TemporalType.TIMESTAMP);
        Timestamp tt = (Timestamp)query.getSingleResult();
        return tt == null ? null : new Date(tt.getTime());
    }

    @Override
    public List<String> getStationsIds(String providerId) {
        // Distinct station ids for the provider, sorted by the database; a failing query gives an
        // empty list.
        final String sql = "SELECT DISTINCT station_id FROM schedule WHERE provider_id = :PROVIDER_ID order by station_id";
        Query query = entityManager.createNativeQuery(sql);
        query.setParameter(PROVIDER_ID, Long.valueOf(providerId));
        try {
            return query.getResultList();
        } catch (Exception ex) {
            logger.error(ERROR_MSG, ex);
            return Collections.emptyList();
        }
    }

    @Transactional
    @Override
    public void copyScheduleSeriesAttributeToSchedule(Schedule toSchedule,
            List<ScheduleSeriesAttribute> scheduleSeriesAttributes) {
        // Each attribute is copied into a new object and pointed at the target schedule, so
        // persist inserts a new row and the source attribute is left as it was.
        for (ScheduleSeriesAttribute scheduleSeriesAttribute : scheduleSeriesAttributes) {
            ScheduleSeriesAttribute modifiedScheduleSeriesAttribute = new ScheduleSeriesAttribute();
            BeanUtils.copyProperties(scheduleSeriesAttribute, modifiedScheduleSeriesAttribute);
            modifiedScheduleSeriesAttribute.setSchedule(toSchedule);
            entityManager.persist(modifiedScheduleSeriesAttribute);
        }
    }

    @Transactional
    @Override
    public void copyScheduleEventIdToSchedule(Schedule toSchedule, ScheduleEventId eventId) {
        ScheduleEventId modifiedEventId = new ScheduleEventId();
        BeanUtils.copyProperties(eventId, modifiedEventId);
        modifiedEventId.setSchedule(toSchedule);
        entityManager.persist(modifiedEventId);
    }

    @Transactional
    @Override
    public Schedule copyScheduleToProvider(Schedule schedule, String toProviderId) {
        Schedule modifiedSchedule = new Schedule();
        // All properties except the generic rows are shallow-copied; the generics are rebuilt
        // below because their keys embed the provider id.
        BeanUtils.copyProperties(schedule, modifiedSchedule,
                new String[]{"scheduleGenerics"});
        // The key keeps the schedule id and swaps only the provider; copying (provider 5, "abc")
        // to "7" gives (7, "abc"). This must run before the deep copy, which reads the provider
        // from the new key.
        modifiedSchedule.setScheduleId(new SchedulePK(toProviderId, schedule
                .getScheduleId().getScheduleId()));
        deepCopyScheduleGenerics(schedule, modifiedSchedule);
        // create keeps the non-blank schedule id and stamps new created and updated dates on the
        // copy.
        create(modifiedSchedule);
        return modifiedSchedule;
    }

    private void deepCopyScheduleGenerics(Schedule schedule,
            Schedule modifiedSchedule) {
        List<ScheduleGeneric> generics = new ArrayList<ScheduleGeneric>();
        // With no source generics the method returns early and sets nothing on the copy.
        if (null == schedule.getScheduleGenerics()) {
            return;
        }
        for (ScheduleGeneric sg : schedule.getScheduleGenerics()) {
            ScheduleGenericPK newSGKey = new ScheduleGenericPK();
            // Each new key takes the target provider but keeps the source schedule id, asset and
            // name, and each new row points back to the copied schedule.
            newSGKey.setProviderId(modifiedSchedule.getProviderId());
            newSGKey.setScheduleId(sg.getId().getScheduleId());
            newSGKey.setAsset(sg.getId().getAsset());
            newSGKey.setName(sg.getId().getName());
            ScheduleGeneric newSG = new ScheduleGeneric();
            newSG.setId(newSGKey);
            newSG.setValue(sg.getValue());
            newSG.setSchedule(modifiedSchedule);
            generics.add(newSG);
        }
        modifiedSchedule.setScheduleGenerics(generics);
    }

    @Override
    public List<ScheduleSeriesAttribute> getScheduleSeriesAttribute(Schedule schedule) {
        List<ScheduleSeriesAttribute> scheduleSeriesAttributes = new ArrayList<ScheduleSeriesAttribute>();
        Query query = entityManager.createNamedQuery("ScheduleSeriesAttribute.findScheduleAttributes");
        // Attributes are looked up by provider and program, not by schedule id, so every schedule
        // of the same program shares them.
        query.setParameter(PROVIDER_ID, schedule.getProviderId());
        query.setParameter(PROGRAM_ID, schedule.getProgramId());
        try {
            scheduleSeriesAttributes = query.getResultList();
        } catch (Exception e) {
            logger.error(ERROR_MSG, e);
        }
        // Starts as an empty list, so a failed query returns empty instead of null.
        return scheduleSeriesAttributes;
    }

    @Override
    public ScheduleEventId getScheduleEventId(Schedule schedule) {
        Query query = entityManager.createNamedQuery("ScheduleEventId.findEventId");
        query.setParameter(PROVIDER_ID, schedule.getProviderId());
        query.setParameter(PROGRAM_ID, schedule.getProgramId());
        ScheduleEventId eventId = null;
        try {
            // getSingleResult throws when there is no row or more than one; both cases, and any
            // other failure, are logged and give null.
            eventId = (ScheduleEventId)query.getSingleResult();
        } catch (Exception e) {
            logger.error(ERROR_MSG, e);
        }
        return eventId;
    }

}
