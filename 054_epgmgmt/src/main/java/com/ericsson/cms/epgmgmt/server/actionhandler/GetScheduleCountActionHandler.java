/*
 * Returns how many schedules match a program guide filter, as a LongResult. The filter becomes a
 * parameter map through the inherited createPublishFilterParameterModel and goes to the injected
 * QuickExporter, whose count is wrapped unchanged. Spring builds the bean lazily and must inject
 * the exporter through setExport before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.export.worker.QuickExporter;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.QuickExportActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetScheduleCountAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetScheduleCountActionHandler extends QuickExportActionHandlerBase implements ActionHandler<GetScheduleCountAction, LongResult> {

    private static Logger logger = LoggerFactory.getLogger(GetScheduleCountActionHandler.class);

    /**
     * Set by setExport; execute calls only getScheduleCountByStartTime on it.
     */
    private QuickExporter export;

    @Override
    public Class<GetScheduleCountAction> getActionType() {
        return GetScheduleCountAction.class;
    }

    /**
     * Builds the parameter model the same way as the schedule export handler, with a null second
     * argument. Any failure is logged and rethrown to the caller.
     */
    @Override
    public LongResult execute(GetScheduleCountAction action) throws DispatchException {
        UiProgramGuideFilter pgFilter = action.getPgFilter();
        try {
            Map<String, Object> paramModel = createPublishFilterParameterModel(pgFilter, null);
            LongResult result = new LongResult();
            result.setValue(export.getScheduleCountByStartTime(paramModel));
            return result;
        } catch (Exception e) {
            logger.error("GetScheduleCountAction failed : ", e);
            // The failure is wrapped in an unchecked IllegalStateException with the original as
            // its cause, so callers catching DispatchException do not receive it.
            throw new IllegalStateException("GetScheduleCountAction failed", e);
        }
    }

    @Autowired
    public void setExport(QuickExporter export) {
        this.export = export;
    }
}
