package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Schedule;
import com.ericsson.cms.epgmgmt.entity.Station;
import com.ericsson.cms.epgmgmt.service.IEPGScheduleManager;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.springframework.transaction.annotation.Transactional;

/**
 * EPGScheduleManager implements IEPGScheduleManager 
 * 
 */
public class EPGScheduleManager implements IEPGScheduleManager {

    @PersistenceContext(unitName = "epgmanagerjpaunit")
    private EntityManager entityManager;
    
    /** {@inheritDoc} */
    @Transactional
    public List<Schedule> getSchedules(String providerId, Date startTime,
            Date endTime, Station station) {
       
        List<Schedule> resultList = null;
       
        Query query =  entityManager.createNamedQuery("Schedule.findIncludeProgByStation");
        query.setParameter("PROVIDER_ID", providerId);
        query.setParameter("STATIONID", station.getStationId().getStationId());
        // Both bounds are bound as timestamps so the time of day is kept in the comparison.
        query.setParameter("STARTTIME", startTime, TemporalType.TIMESTAMP);
        query.setParameter("ENDTIME", endTime, TemporalType.TIMESTAMP);
        
        try {
            resultList = query.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (resultList != null) {
            removeUnwantedFirstLastRecords(resultList,startTime,endTime);
        }
        return resultList;
    }
    
    /**
     *  1.The Schedule.findIncludeProgByStation query returns 
     *  recodes including first and last extra than the requested range;
     *  
     *  2.This function deletes those first and last extra returned recoders.
     */
    public void removeUnwantedFirstLastRecords(List<Schedule> resultList, Date startTime, Date endTime) {
        int listSize = resultList.size();
        if(listSize > 0) {
            //Remove first record if its end_time is same with startTime
            if(resultList.get(0).getEndTime().compareTo(startTime) == 0){
                resultList.remove(0);
            }
            
            //Remove last record if its start_time is same with endTime
            listSize = resultList.size();
            // The size is read again after the first removal; this guards a one-element list that
            // has already been emptied.
            if(listSize > 0 &&  resultList.get(listSize - 1 ).getStartTime().compareTo(endTime) == 0 ){
                resultList.remove(listSize - 1 );
            }            
        }        
    }

    @Transactional
    public String getScheduleWindow(){
        Query query = entityManager.createNamedQuery("Schedule.minMaxTime");
        // The named query returns one row of two values, min and max, in that order; both are
        // null on an empty table.
        Object[] timeStamps = (Object[]) query.getSingleResult();
        StringBuilder sb = new StringBuilder();
        sb.append(" Start time - " + ((Timestamp)timeStamps[0]));
        sb.append(" End time - " + ((Timestamp)timeStamps[1]));
        return sb.toString();
    }
}
