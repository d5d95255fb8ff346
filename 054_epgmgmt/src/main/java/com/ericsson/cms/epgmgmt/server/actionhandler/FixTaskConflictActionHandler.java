/*
 * Resolves the conflicts of one task and reports the outcome as an integer code. Each fixing-data
 * item is split at its underscore into a key and an integer, giving a map that is handed with the
 * task to the conflict data manager. The manager's result picks the code: 2 for ALL_FIXED, which
 * also asks the job executor to start the task, 1 for SEGMENT_FIXED and 3 for OUTOFDATE_FIXED. A
 * missing task or any other outcome leaves 0, and any exception is logged and rethrown as a
 * DispatchException.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.JobActionHandlerBase;
import com.ericsson.cms.epgmgmt.service.IConflictDataManger;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.FixTaskConflictAction;
import com.ericsson.cms.epgmgmt.shared.IntResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class FixTaskConflictActionHandler extends JobActionHandlerBase implements ActionHandler<FixTaskConflictAction, IntResult> {

    private static Logger logger = LoggerFactory.getLogger(FixTaskConflictActionHandler.class);

    @Override
    public Class<FixTaskConflictAction> getActionType() {
        return FixTaskConflictAction.class;
    }

    @Override
    public IntResult execute(FixTaskConflictAction action) throws DispatchException {
        try {
            IntResult result = new IntResult(0);
            Task task = getTaskManager().getTask(action.getTaskId());
            if (task != null) {
                List<String> fixingData = action.getFixingData();
                Map<String, Integer> resolveData = new HashMap<>();
                for (String item : fixingData) {
                    // For "abc_2" this gives key "abc" and value 2. An item with no underscore, or
                    // whose second part is not an integer, throws here, and the catch below turns
                    // that into a DispatchException. A repeated key keeps the last value.
                    String[] s = item.split("\\_");
                    resolveData.put(s[0], Integer.valueOf(s[1]));
                }
                logger.info("resolveData: {}", resolveData);
                IConflictDataManger.FixResult fixResult = getConflictDataManger().fixTaskConflict(task, resolveData);

                switch (fixResult) {
                    case ALL_FIXED:
                        // The task is started before the code 2 is returned, so the caller sees
                        // the task already resumed.
                        getJobExecutor().startTaskAfterConflictFixed(task);
                        result = new IntResult(2);
                        break;
                    case SEGMENT_FIXED:
                        result = new IntResult(1);
                        break;
                    case OUTOFDATE_FIXED:
                        result = new IntResult(3);
                        break;
                    // Outcomes not listed keep the initial code 0, the same code used when the
                    // task is not found.
                    default:
                        break;
                }
            }
            return result;

        } catch (Exception e) {
            // The catch also wraps parsing and fixing failures, not only the task lookup, under
            // the same message.
            logger.error("Cannot get task[" + action.getTaskId() + "]", e);
            throw new DispatchException("Cannot get task.", e);
        }
    }
}
