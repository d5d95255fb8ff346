package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.entity.ScheduleDuration;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ScheduleDurationUtil {
    private static final int STEP_SIZE = 2;
    private static final int RUN_TO_LAST_INDEX = 3;
    private static final int INDEX_EARLIER_END_TIME = 1;
    private static final int INDEX_LATER_START_TIME = 2;
    private static final int INDEX_LATER_END_TIME = 3;
    private static final long MILLISECOND_TO_SECOND = 1000;
    private static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;

    public List<ScheduleDuration> getOverlappingPreSchedule(List<Timestamp> timestamps){
        List<ScheduleDuration> scheduleDurations = new ArrayList<>();
        // The list holds start/end pairs, so the last pair whose successor exists starts at size -
        // 4; with 6 entries the loop visits indexes 0 and 2. With fewer than 4 entries the bound
        // is 1 or less and no pair is compared.
        int lastIndexEarlierStartTime = timestamps.size()- RUN_TO_LAST_INDEX;

        for(int indexEarlierStartTime = 0 ; indexEarlierStartTime< lastIndexEarlierStartTime; indexEarlierStartTime = indexEarlierStartTime + STEP_SIZE ){
            // Strictly after: an earlier end equal to the later start is not an overlap.
            if(timestamps.get(indexEarlierStartTime + INDEX_EARLIER_END_TIME).after(timestamps.get(indexEarlierStartTime + INDEX_LATER_START_TIME))){
                scheduleDurations.add(getScheduleDuration(timestamps.get(indexEarlierStartTime), timestamps.get(indexEarlierStartTime),
                        timestamps.get(indexEarlierStartTime + INDEX_LATER_START_TIME)));
            }
        }
        return scheduleDurations;
    }


    /**
     * Iterate the schedules in time order, calculate the duration relationship between the next start time and the previous end time.
     * if {@code earlierEndTime} is after {@code laterStartTime} then we regard the start time is overlap, otherwise, we set the earlierEndTime = null.
     *
     *  If currentEndTime <= nextStartTime then we regard as the next have no overlapping schedule.
     *  If operation crop the next schedule, then maybe create a new overlapping schedule, at this time, we put the next start time into conflictStarTimes
     *  collection and use the new duration record the new next schedule.
     * @param timestamps schedule Time collection, every two timestamp are one line record, order by schedule time, the earlier put on the front.
     * @param conflictTimestamps if create a new overlapping schedule, then put the conflict start time into conflictTimeStamps collection,
     *                           which can be used to delete the conflict schedule.
     * @return the later schedules whose start time is moved to the earlier end time.
     */
    public List<ScheduleDuration> getOverlappingNextSchedule(List<Timestamp> timestamps, List<Timestamp> conflictTimestamps){
        List<ScheduleDuration> scheduleDurations = new ArrayList<>();
        int lastIndexEarlierStartTime = timestamps.size()- RUN_TO_LAST_INDEX;
        Timestamp earlierEndTime = null;
        Timestamp laterEndTime = null;
        Timestamp laterStartTime = null;

        for(int indexEarlierStartTime = 0; indexEarlierStartTime < lastIndexEarlierStartTime;
            indexEarlierStartTime = indexEarlierStartTime + STEP_SIZE){
            // A non-null earlierEndTime carries over from a previous pair whose follower was
            // swallowed, so later schedules are still measured against that longer end time.
            if(earlierEndTime == null){
                earlierEndTime  = timestamps.get(indexEarlierStartTime + INDEX_EARLIER_END_TIME);
            }

            laterStartTime = timestamps.get(indexEarlierStartTime + INDEX_LATER_START_TIME);

            // No overlap resets the carried end time, so the next pair starts fresh from its own
            // end.
            if(!earlierEndTime.after(laterStartTime)) {
                earlierEndTime = null;
                continue;
            }
            laterEndTime = timestamps.get(indexEarlierStartTime + INDEX_LATER_END_TIME);
            // The later schedule lies fully inside the earlier one, so it is recorded for deletion
            // and the earlier end keeps being carried forward.
            if(earlierEndTime.after(laterEndTime)){
                conflictTimestamps.add(laterStartTime);
            }else{
                // The later schedule now starts at the earlier end; for example 10:00 to 11:00
                // after one ending 10:30 gives a duration of 1800 seconds.
                scheduleDurations.add(getScheduleDuration(laterStartTime, earlierEndTime, laterEndTime));
                earlierEndTime = null;
            }

        }

        return scheduleDurations;
    }


    /**
     * Create a ScheduleDuration entity, set the starTime, newStartTime, duration, endTime.
     */
    private ScheduleDuration getScheduleDuration(Timestamp starTime, Timestamp newStartTime, Timestamp endTime) {
        ScheduleDuration scheduleDuration = new ScheduleDuration();
        scheduleDuration.setStartTime(starTime);
        scheduleDuration.setNewStartTime(newStartTime);
        scheduleDuration.setDuration(countDuration(endTime, newStartTime));
        scheduleDuration.setEndTime(endTime);
        return scheduleDuration;

    }

    public long countDuration(Timestamp end, Timestamp start){
        // Integer division truncates toward zero, so sub-second remainders are dropped; a negative
        // result occurs when end precedes start.
        return (end.getTime()- start.getTime())/MILLISECOND_TO_SECOND;
    }


    public Timestamp getCurrentDay(){
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // Uses the JVM default time zone, so "today" midnight depends on the host settings.
        return new Timestamp(timestamp.getYear(),timestamp.getMonth(), timestamp.getDate(),
                0, 0, 0, 0);
    }

    /**
     * Get a timestamp, the time part is 00:00:00.0, {@code afterTodayDays} + 2 days after current day.
     * @param afterTodayDays days after current day.
     * @return Timestamp
     */
    public Timestamp getAfterCurrentTimestamp(int afterTodayDays) {
        // The +2 makes the window end after the whole last day; with 3 days, midnight of today
        // plus 5 days. The int by long product is done in long.
        return new Timestamp(getCurrentDay().getTime() + (afterTodayDays + 2) * MILLISECONDS_PER_DAY);
    }

    /**
     * Get a timestamp, the time part is 00:00:00.0, {@code beforTodayDays} + 1 days before current day.
     * @param beforTodayDays days before current day.
     * @return Timestamp
     */
    public Timestamp getBeforCurrentTimestamp(int beforTodayDays) {
        // With 7 days this gives midnight of today minus 8 days.
        return new Timestamp(getCurrentDay().getTime() - (beforTodayDays + 1) * MILLISECONDS_PER_DAY);
    }

    /**
     * Get an IN clause for start_time which contains {@code size} placeholders '?', so that schedules
     * can be updated or deleted in one statement instead of one by one.
     * Example: AND start_time IN (? ,? ,? )
     *
     * @param size number of placeholders
     * @return the IN clause
     */
    public String getStartTimeIn(int size){
        StringBuilder inBuilder = new StringBuilder();
        inBuilder.append(" AND start_time IN (");
        // Each placeholder is followed by a comma; the trailing ",)" is then removed, so size 3
        // gives " AND start_time IN (? ,? ,? ) ". Size 0 yields "IN () ", which is not valid SQL.
        for (int index = 0; index < size; index++) {
            inBuilder.append("? ,");
        }
        inBuilder.append(") ");
        return inBuilder.toString().replace(",)", ")");
    }
}
