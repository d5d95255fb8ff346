/*
 * Replaces every value of one named custom field on one asset of a title with a supplied list of
 * values. The request's titleId, assetId and trimmed fieldName pick the title, the asset and a
 * field XPath. Existing fields on other XPaths are kept, and one new field is added per value. The
 * title is then saved: a validation failure returns a NACK carrying "error-message", otherwise an
 * ACK is returned.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Creates custom field with multiple values
 *
 */
public class SetAssetCustomFieldWithMultipleValuesMessageDispatcher extends ContentMessageDispatcher {

    public static final String TITLE_ID = "titleId";
    public static final String ASSET_ID = "assetId";
    public static final String FIELD_NAME = "fieldName";
    public static final String FIELD_XPATH = "/Fields/CustomFields/CustomField[@name=%s]/@value";
    public static final String VALUES = "values";
    
    /**
     * Base value for the field indices: the first two stay at 1, and the third counts the values
     * from 1.
     */
    public static final int INDICATOR = 1;

    private static final Logger LOGGER = new TitleWoContextLogger(
            Logger.getLogger(SetAssetCustomFieldWithMultipleValuesMessageDispatcher.class));

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage)
            throws Exception {


        Util.validateRequired(requestMessage, TITLE_ID, ASSET_ID,FIELD_NAME);
        long titleId = Util.getLongValue(requestMessage, TITLE_ID);
        long assetId = Util.getLongValue(requestMessage, ASSET_ID);
        String fieldName = Util.getStringValueTrimmed(requestMessage, FIELD_NAME);
        // The values list is not among the required parameters; when it is absent, the loop below
        // adds nothing and the field ends up with no values at all.
        List<String> values = (List<String>)requestMessage.getParameterValue(VALUES);

        Title title = getTitleForUpdate(titleId);
        Asset titleAsset = title.getAsset(assetId);
        List<Field> fullFields = titleAsset.getFields();
        List<Field> newFields = new ArrayList<>();
        String xpath = String.format(FIELD_XPATH,fieldName);

        LOGGER.info("Update field with multiple values: " + values);
        // Copies every field except those on the target XPath, so all old values of the custom
        // field are dropped before the new ones are added.
        for (Field f : fullFields) {
        		 if (!f.getTtvXPath().equals(xpath))  {
                newFields.add(f);
            }
        }
       if (values !=null){
       for(int i =0 ; i <values.size(); i++){
           Field f = new Field();
           f.setTtvXPath(xpath);
           List<Integer> indexes = new ArrayList<Integer>();
           indexes.add(INDICATOR);
           indexes.add(INDICATOR);
           // The third index numbers the values in list order, so ["a","b"] yields indices [1,1,1]
           // for "a" and [1,1,2] for "b".
           indexes.add(INDICATOR + i);
           
           f.setIndices(indexes);
           f.setParentAsset(titleAsset);
           // An asset with no root acts as its own root.
           Asset root = titleAsset.getRoot() == null ? titleAsset : titleAsset.getRoot();
             f.setValue(values.get(i));
           f.setRoot(root);
           newFields.add(f);
        }
       }


        // Replaces the whole field list: untouched fields keep their original order and the new
        // values follow them.
        titleAsset.setFields(newFields);


        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("titleAsset" + titleAsset.toString());
        }

        // Only TitleValidationException becomes a NACK; any other exception from the save
        // propagates out of this method.
        try {
        	EjbServicesProvider.getTitleManager().save(title, getActionSource(requestMessage));
        }
        catch (TitleValidationException ve) {
            LOGGER.error(ve.getMessage(), ve);
            WorkflowMessage m = WorkflowMessageFactory.createNackMessage(requestMessage);
            m.putValue("error-message", ve.getMessage());
            return m;
        }
        
        
        if (LOGGER.isDebugEnabled()) {
        	// Looks the title up again by id, so the debug output shows the asset as it stands
        	// after the save.
        	LOGGER.debug("titleAsset : "+ getTitleForUpdate(titleId).getAsset(assetId).toString());
		}

        return WorkflowMessageFactory.createAckMessage(requestMessage);
    }
}
