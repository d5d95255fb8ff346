package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.MeConflict;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Task;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Manage ME Conflict data.
 */
public interface IConflictDataManger {

    /**
     * Save conflict which happen while enhancing ETV.
     * @param segmentAndFields has a relation between segment ID and conflicted fields.
     * @throws Exception
     */
    void save(Map<String, Set<Map<String, String>>> segmentAndFields, Task task) throws Exception;

    /**
     * Fix task conflict.
     * @param task
     */
    public FixResult fixTaskConflict(Task task, Map<String, Integer> idToSegment );

    /**
     * Delete conflicted entries for task.
     * @param task
     */
    void deleteConflictedEntriesByTask(final Task task);

    /**
     * Return unfixed conflicted entries for task.
     * @param task Task
     * @param pageIndex Page index
     * @param pageSize Page size
     * @return MEConflict list
     */
    List<MeConflict> getUnFixedConflictedEntry(Task task, int pageIndex, int pageSize);

    /**
     * Return count for unfixed conflicted entries for task.
     * @param task Task
     * @return count
     */
    int getUnFixedConflictedCount(final Task task);

    /**
     * Return program.
     * @param id
     * @param  segmentId
     * @return program which found
     */
    Optional<Program> getProgram(Long id, String segmentId);

    /**
     * Result of fix task conflict action.
     */
    enum FixResult {

        /**
         * Out of data ETV are fixed.
         */
        OUTOFDATE_FIXED,

        /**
         * Segment level conflict and epg data conflict are fixed.
         */
        SEGMENT_FIXED,
        /**
         * ALL conflict fixed.
         */
        ALL_FIXED;
    }


}
