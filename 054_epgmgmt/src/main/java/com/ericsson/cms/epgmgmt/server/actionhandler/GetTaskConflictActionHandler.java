/*
 * Returns one page of unfixed conflict records for an enhancer task, ready for display. The task's
 * "EnhancingFields" setting lists program fields. Each field is mapped to an XML tag through the
 * task's enhancement settings and to a UI label through resource keys, and the two lists stay
 * aligned by index. Each conflict entry's JSON is parsed into rows. Every row becomes a RecordRow
 * whose values are keyed by label. Rows are capped per program, and the program's title and
 * descriptions go on its first row. A missing or non-enhancer task yields a result with only the
 * row limit set.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.camel.enhancement.EnhancementSettings;
import com.ericsson.cms.epgmgmt.client.model.TaskConflictResult;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UITaskSetting;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.entity.MeConflict;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetTaskConflictAction;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetTaskConflictActionHandler extends TaskActionHandlerBase implements ActionHandler<GetTaskConflictAction, TaskConflictResult> {

    private static Logger logger = LoggerFactory.getLogger(GetTaskConflictActionHandler.class);

    /**
     * Maximum rows shown per program, read as text and parsed below; the default is 5.
     */
    @Value("${me.conflict.maxRowDisplay:5}")
    private String maxRowDisplay;

    @Autowired
    private LoadMEFieldActionHandler fieldActionHandler;

    @Override
    public Class<GetTaskConflictAction> getActionType() {
        return GetTaskConflictAction.class;
    }

    @Override
    public TaskConflictResult execute(GetTaskConflictAction action) throws DispatchException {
        TaskConflictResult result = new TaskConflictResult();
        // A non-numeric setting such as "abc" falls back to 5. This runs before the try block, so
        // it is not wrapped in a DispatchException.
        result.setLimitedRow(StringUtils.isNumeric(maxRowDisplay) ? Integer.parseInt(maxRowDisplay) : 5);
        try {
            Task task = getTaskManager().getTask(action.getId());
            if (task != null && task.isEnhancer()) {
                UITask uiTask = TaskUtil.convert(task);
                // A task without "MEFieldsConfig" or "EnhancingFields" fails with an exception.
                // The catch below reports that as a DispatchException.
                UITaskSetting taskSetting = uiTask.getTaskSettings().get("MEFieldsConfig");
                Map<String, List<String>> enhancementByFields = (Map<String, List<String>>) taskSetting.getSetting().get("EnhancingFields");
                List<String> programQueryByFields = enhancementByFields.get("program");
                List<String> programXmlTagNames = new ArrayList<>();
                List<String> uiFieldNames = new ArrayList<>();

                EnhancementSettings enhancementSettings = new EnhancementSettings(task);
                Map<String, String> dbMapToEtv = enhancementSettings.getDbMapToEtv();
                for (String programQueryByField : programQueryByFields) {
                    // Keys in dbMapToEtv are looked up upper-cased, so field names match
                    // regardless of case.
                    programXmlTagNames.add(dbMapToEtv.get(programQueryByField.toUpperCase()));
                }
                Map<String, Object> resouceKeyMap = fieldActionHandler.loadPgSetting("ProgramQueryFieldsLabel");
                // The loop at 440 pairs uiFieldNames with programXmlTagNames by index. Labels are
                // taken in programQueryByFields order, using the first resource key whose value
                // matches, or the field name itself when none matches.
                for (String programQueryByField : programQueryByFields) {
                    String label = programQueryByField;
                    for (Map.Entry<String, Object> entry : resouceKeyMap.entrySet()) {
                        String value = (String) entry.getValue();
                        if (programQueryByField.equalsIgnoreCase(value)) {
                            label = entry.getKey();
                            break;
                        }
                    }
                    uiFieldNames.add(label);
                }

                // LinkedHashMap keeps programs in the order the conflict query returned them. A
                // repeated entity id in one page replaces the earlier rows.
                Map<String /* progid */, List<Map<String, String>>/* 某个program的查询结果 */> conflictData = new LinkedHashMap<>();
                List<MeConflict> conflictedEntry = this
                        .getConflictDataManger()
                        .getUnFixedConflictedEntry(task, (action.getPageNumber() - 1) * action.getPageSize(), action.getPageSize());
                for (MeConflict meConflict : conflictedEntry) {
                    List<Map<String, String>> mapList = JsonUtil.parseMeConflictData(meConflict.getConflictData());
                    String entityId = meConflict.getMeConflictId().getEntityId();
                    conflictData.put(entityId, mapList);
                }

                logger.info("programQueryByFields=" + programQueryByFields);
                logger.info("programXmlTagNames=" + programXmlTagNames);
                logger.info("uiFieldNames=" + uiFieldNames);
                result.setFieldNames(uiFieldNames);

                // This total counts all unfixed conflicts for the task, not just the current page,
                // so the UI can size its pager.
                int unFixedConflictedCount = this.getConflictDataManger().getUnFixedConflictedCount(task);
                result.setTotalCount(unFixedConflictedCount);


                List<TaskConflictResult.RecordRow> recordResult = new ArrayList<>();
                for (Map.Entry<String, List<Map<String, String>>> entry : conflictData.entrySet()) {
                    String key = entry.getKey();
                    List<Map<String, String>> conflictRows = entry.getValue();
                    // Row ids restart at 0 for each program, so an id is unique only together with
                    // its program id.
                    int conflictIndex = 0;
                    List<TaskConflictResult.RecordRow> programRows = new ArrayList<>();
                    for (Map<String, String> conflictRow : conflictRows) {
                        TaskConflictResult.RecordRow recordRow = new TaskConflictResult.RecordRow();
                        recordRow.setProgramId(key);
                        Map<String, String> fieldValues = new HashMap<>();
                        List<String> values = new ArrayList<>(programQueryByFields.size());
                        for (int i = 0; i < programXmlTagNames.size(); i++) {
                            String xmlTagName = programXmlTagNames.get(i);
                            values.add(conflictRow.get(xmlTagName));
                            // Values are keyed by label. Two fields that get the same label share
                            // one entry, and the later field's value wins.
                            fieldValues.put(uiFieldNames.get(i), conflictRow.get(xmlTagName));
                        }
                        recordRow.setConflictData(fieldValues);
                        recordRow.setId(conflictIndex++);
                        programRows.add(recordRow);
                    }

                    // With a limit of 5, a program with 7 rows keeps its first 5. Once set,
                    // showTips stays true for the whole result.
                    if (programRows.size() > result.getLimitedRow()) { //大于限制的条数，进行截取
                        result.setShowTips(true);
                        programRows = programRows.subList(0, result.getLimitedRow());
                    }

                    // Copied into an effectively final variable because the lambda below cannot
                    // capture the reassigned programRows.
                    List<TaskConflictResult.RecordRow> finalProgramRows = programRows;
                    Optional<Program> program = this.getConflictDataManger().getProgram(task.getPartnerId(), key);
                    program.ifPresent(entity -> {
                        // A program whose conflict data parsed to no rows has nowhere to put the
                        // title, so it is skipped.
                        if (!finalProgramRows.isEmpty()) {
                            TaskConflictResult.RecordRow firstRow = finalProgramRows.get(0);
                            firstRow.setTitle(entity.getTitle());
                            firstRow.setDesc1(entity.getDescription1());
                            firstRow.setDesc2(entity.getDescription2());
                        }
                    });

                    recordResult.addAll(programRows);
                }
                result.setRecordRows(recordResult);
            }
            return result;
        } catch (Exception e) {
            // Any failure while building the page, including parsing and lookups, is reported
            // under this one message.
            logger.error("Cannot get task[" + action.getId() + "]", e);
            throw new DispatchException("Cannot get task.", e);
        }
    }

}
