/*
 * Hands a field path, a values list and a row index to MetadataUtil.updateMultipleValueField for
 * one asset of a title, then saves the title. The request must carry titleId, assetId, fieldXpath
 * and rowIndex, while values is optional.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.util.VariableUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.title.MetadataUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class UpdateMultipleValueFieldDispatcher extends ContentMessageDispatcher
{
    private final static Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(UpdateMultipleValueFieldDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage recordMessage) throws Exception
    {
        LOGGER.debug(String.format("Update multiple value field with parameters: %s", message.getParameters()));

        Util.validateRequired(message, new String[] { "titleId", "assetId", "fieldXpath", "rowIndex" });
        final long titleId = Util.getLongValue(message, "titleId");
        final long assetId = Util.getLongValue(message, "assetId");
        final String fieldXpath = Util.getStringValueTrimmed(message, "fieldXpath");
        // rowIndex arrives as text; a non-numeric value throws NumberFormatException before the
        // title is loaded.
        final int rowIndex = Integer.parseInt(Util.getStringValueTrimmed(message, "rowIndex"));
        // An empty values parameter is passed on as null; otherwise the parameter is cast to a
        // list of strings without checking its elements.
        final List<String> values = VariableUtil.isEmpty(message.getParameterValue("values")) ? null : (List<String>) message.getParameterValue("values");

        Title title = this.getTitleForUpdate(titleId);
        Asset asset = title.getAsset(assetId);
        MetadataUtil.updateMultipleValueField(asset, fieldXpath, values, rowIndex);

        LOGGER.debug(String.format("Updating title %s with asset %s", titleId, asset));

        // Persists the whole title, including the changed asset, under the request's action
        // source.
        EjbServicesProvider.getTitleManager().save(title, this.getActionSource(message));

        return WorkflowMessageFactory.createAckMessage(message);
    }

}
