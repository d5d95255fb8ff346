/*
 * Stores and resolves metadata-enhancement conflicts for ingest tasks, one row per task, partner
 * and entity id, with the competing field maps kept as JSON. The read methods use named queries
 * filtered by partner and task. fixTaskConflict writes each user's chosen alternative back into
 * its row and marks the row resolved. Once nothing for the task is left unresolved, it turns every
 * resolved row into a program row in the task's me-enhanced-data.xml and then deletes the task's
 * conflict rows.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.camel.enhancement.ETVProgramBuilder;
import com.ericsson.cms.epgmgmt.entity.MeConflict;
import com.ericsson.cms.epgmgmt.entity.MeConflictPK;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.ProgramGuide;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.service.IConflictDataManger;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class ConflictDataManger implements IConflictDataManger {

    private static final Logger logger = LoggerFactory.getLogger(ConflictDataManger.class);

    public static final String PROVIDER_ID_PARAM_NAME = "providerId";

    public static final String TASK_ID_PARAM_NAME = "taskId";

    public static final String ENTRY_IDS_SET = "entryIds";

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();


    private IActivityLogger activityLogger;

    @Autowired
    public void setActivityLogger(IActivityLogger activityLogger) {
        this.activityLogger = activityLogger;
    }

    @Transactional
    @Override
    public void save(final Map<String, Set<Map<String, String>>> programsConflict, final Task task)
                    throws Exception {
        // Each map key becomes the entity id of one new row, with resolved set to 0 and all of
        // that key's alternative maps serialized together as its conflict data.
        for (final Map.Entry<String, Set<Map<String, String>>> entry : programsConflict.entrySet()) {
            final MeConflict meConflict = new MeConflict();
            final MeConflictPK meConflictId = new MeConflictPK();
            meConflictId.setTaskId(task.getId());
            meConflictId.setPartnerId(task.getPartnerId());
            meConflictId.setEntityId(entry.getKey());
            meConflict.setMeConflictId(meConflictId);
            meConflict.setResolved(0);
            meConflict.setConflictData(getConflictData(entry.getValue()));

            entityManager.persist(meConflict);
        }
    }

    public boolean hasFixedConflictedEntry(final Task task, final Set<String> entryIds) {
        final Query query =
                        entityManager
                                        .createNamedQuery("MeConflict.hasFixedConflictedEntry");

        // The partner id is converted with Long.valueOf for these named queries, while the list
        // queries below pass getPartnerId() unchanged.
        query.setParameter(PROVIDER_ID_PARAM_NAME, Long.valueOf(task.getPartnerId()));
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());
        query.setParameter(ENTRY_IDS_SET, entryIds);

        // The result is cast to Long, so the named query must return a single count; any count
        // above zero yields true.
        return ((Long) query.getSingleResult()) > 0L;
    }


    public boolean hasUnFixedConflictedEntry(final Task task) {
        final Query query =
                        entityManager
                                        .createNamedQuery("MeConflict.hasUnFixedConflictedEntry");

        query.setParameter(PROVIDER_ID_PARAM_NAME, Long.valueOf(task.getPartnerId()));
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());

        return ((Long) query.getSingleResult()) > 0L;
    }

    public List<MeConflict> getConflictedEntriesByTask(final Task task) {
        final TypedQuery<MeConflict> query =
                        entityManager.createNamedQuery("MeConflict.getConflictedEntriesByTask",
                                        MeConflict.class);

        query.setParameter(PROVIDER_ID_PARAM_NAME, task.getPartnerId());
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());

        return query.getResultList();
    }

    public List<MeConflict> getConflictedEntriesByTask(final Task task,
                    final Set<String> entryIds) {
        final TypedQuery<MeConflict> query =
                        entityManager.createNamedQuery(
                                        "MeConflict.getConflictedEntriesByTaskAndEntriesId", MeConflict.class);

        query.setParameter(PROVIDER_ID_PARAM_NAME, task.getPartnerId());
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());
        query.setParameter(ENTRY_IDS_SET, entryIds);

        return query.getResultList();
    }

    public List<MeConflict> getUnFixedConflictedEntry(final Task task,
                    final int startPosition, final int pageRows) {
        final TypedQuery<MeConflict> query =
                        entityManager.createNamedQuery("MeConflict.getUnFixedConflictedEntry",
                                        MeConflict.class);

        query.setParameter(PROVIDER_ID_PARAM_NAME, task.getPartnerId());
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());
        // Paging works on zero-based offsets: a startPosition of 20 with pageRows of 10 returns
        // results 21 to 30.
        query.setFirstResult(startPosition);
        query.setMaxResults(pageRows);

        return query.getResultList();
    }

    public int getUnFixedConflictedCount(final Task task) {
        final TypedQuery<Long> query =
                        entityManager.createNamedQuery("MeConflict.countUnFixedConflictedEntry",
                                        Long.class);
        query.setParameter(PROVIDER_ID_PARAM_NAME, task.getPartnerId());
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());

        // The Long count is narrowed to int.
        return query.getSingleResult().intValue();
    }

    @Transactional
    @Override
    public void deleteConflictedEntriesByTask(final Task task) {
        final Query query =
                        entityManager
                                        .createNamedQuery("MeConflict.deleteConflictedEntriesByTask");

        query.setParameter(PROVIDER_ID_PARAM_NAME, Long.valueOf(task.getPartnerId()));
        query.setParameter(TASK_ID_PARAM_NAME, task.getId());

        query.executeUpdate();
    }

    public Optional<Program> getProgram(final Long providerId, final String programId) {
        final TypedQuery<Program> query =
                        entityManager
                                        .createQuery(
                                                        "select t from Program t where t.programId.providerId=:providerId and t.programId.programId=:programId",
                                                        Program.class);
        query.setParameter("providerId", providerId);
        query.setParameter("programId", programId);
        // Only the first match is returned, or an empty Optional when no program has this
        // composite id.
        return query.getResultList().stream().findFirst();
    }

    @Transactional
    public FixResult fixTaskConflict(final Task task, final Map<String, Integer> params) {
        try {
            // If any submitted entry is already resolved, the whole request is rejected as out of
            // date before any row changes.
            if (this.hasFixedConflictedEntry(task, params.keySet())) {
                return FixResult.OUTOFDATE_FIXED;
            }
            final List<MeConflict> conflictedEntries =
                            this.getConflictedEntriesByTask(task, params.keySet());

            for (final MeConflict conflictedEntry : conflictedEntries) {
                final String conflictData = conflictedEntry.getConflictData();
                final List<Map<String, String>> mapList = JsonUtil.parseMeConflictData(conflictData);
                final Integer index =
                                params.get(conflictedEntry.getMeConflictId().getEntityId());
                // Each stored conflict must hold at least two alternatives, and the chosen index
                // must exist for it. For example, with three alternatives, index 2 picks the third
                // map, while index 3 or a missing index throws.
                if (index == null || mapList.size() < 2 || index >= mapList.size()) {
                    throw new IllegalArgumentException("Illegal conflict data "
                                    + conflictedEntry + " resolved index " + index);
                }
                final Map<String, String> resolveData = mapList.get(index);
                final String resolveString = JsonUtil.writeValue(resolveData);

                // The conflict data is replaced by the single chosen map. That is why later code
                // reads resolved rows with parseJsonToStringMap instead of as a list.
                conflictedEntry.setConflictData(resolveString);
                conflictedEntry.setResolved(1);
                entityManager.persist(conflictedEntry);
                logger.debug("fix conflict data {}- {}", conflictedEntry.getMeConflictId()
                                .getEntityId(), resolveString);
            }

            // SEGMENT_FIXED means this request's entries are resolved but others for the task are
            // still open.
            FixResult result = FixResult.SEGMENT_FIXED;

            if (!this.hasUnFixedConflictedEntry(task)) {
                final List<MeConflict> entriesByTask = this.getConflictedEntriesByTask(task);

                // Because the path uses %d, the partner id and task id must be integral types, or
                // String.format throws.
                final String endpointFilePath =
                        String.format("/opt/sysavio/cms/plugins/provider/tmp/%d/%d/me-enhanced-data.xml",
                        			task.getPartner().getId(),
                                    task.getId());

                final ProgramGuide programGuide =
                                this.jaxbContextHolder.unmarshalProgramGuide(new File(endpointFilePath));
                final List<RowTypeSGDPROGRAM> rows =
                                programGuide.getSlicerGuideData().getPROGRAM().getRow();

                // Every resolved row is turned into a new program row, taking its program id from
                // the DATABASE_KEY field and copying each field into the builder.
                for (final MeConflict meConflict : entriesByTask) {
                    final Map<String, String> stringMap =
                                    JsonUtil.parseJsonToStringMap(meConflict.getConflictData());
                    logger.debug("Parser json {} to string map {}",
                                    meConflict.getConflictData(), stringMap);
                    final ETVProgramBuilder builder = new ETVProgramBuilder();
                    builder.setActivityLogger(this.activityLogger);
                    builder.setTask(task);
                    builder.setProgramId(stringMap.get("DATABASE_KEY"));
                    for (final Map.Entry<String, String> entry : stringMap.entrySet()) {
                        builder.setField(entry.getKey(), entry.getValue());
                    }
                    final RowTypeSGDPROGRAM resolveProgram = builder.build();
                    rows.add(resolveProgram);
                }

                // The file is overwritten in place with the original rows plus the appended ones.
                this.jaxbContextHolder.createETVMarshler().marshal(programGuide, new File(endpointFilePath));

                // The conflict rows are deleted only after the file is written, so a failure while
                // reading or writing the file leaves them in place.
                this.deleteConflictedEntriesByTask(task);

                result = FixResult.ALL_FIXED;
            }
            return result;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            logger.error("Fix ME conflict error", e);
            throw new RuntimeException("Fix ME conflict error", e);
        }
    }

    /**
     * This serializes the whole set of alternatives; fixTaskConflict later reads it back as a list
     * with parseMeConflictData.
     */
    private String getConflictData(final Set<Map<String, String>> conflictDataList) throws Exception {
        return JsonUtil.writeValue(conflictDataList);
    }

}
