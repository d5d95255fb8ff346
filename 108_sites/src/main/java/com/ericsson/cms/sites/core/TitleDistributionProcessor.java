/*
 * Asks the site manager to distribute each title id in the given list, one after another.
 */
package com.ericsson.cms.sites.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class TitleDistributionProcessor extends DistributeSiteTitleProcessorBase {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleDistributionProcessor.class));

    private final List<Long> titleIds;

    public TitleDistributionProcessor(List<Long> titleIds) {

        this.titleIds = titleIds;
    }

    @Override
    public void run() {

        logger.info(new StringBuilder().append("Trying to trigger distribution for titles ").append(titleIds).toString());
        // A null or empty list is logged and then ignored.
        if (CollectionUtils.isEmpty(titleIds)) {
            return;
        }

        // A TitleValidationException is logged for that title only, and the loop goes on with the
        // remaining ids; other exceptions are not caught and end the run.
        for (Long titleId : titleIds) {
            try {
                logger.info(new StringBuilder().append("Calling distribute for site TitleId:").append(titleId).toString());
                getSiteManager().distribute(titleId.longValue());
                logger.info(new StringBuilder().append("Complete distribute for site TitleId: ").append(titleId).toString());
            } catch (TitleValidationException e) {
                logger.error(new StringBuilder().append("Fail to distribute title ").append(titleId).toString(), e);
            }
        }
    }
}
