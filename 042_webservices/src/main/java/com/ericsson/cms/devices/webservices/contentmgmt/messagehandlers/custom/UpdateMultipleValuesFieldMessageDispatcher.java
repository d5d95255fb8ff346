/*
 * Applies a workflow request that rewrites repeating fields of one asset inside a title, then
 * saves the title and answers with an acknowledgement. The request names the title and asset, plus
 * up to five numbered groups, each giving a field XPath, a row-index position and a list of
 * values. For each group, the asset's fields at that XPath are swapped for one new field per
 * value, and each new field's row number is placed at the given index position. Any field whose
 * value contains the optional specifier string is dropped.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;


import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/*
    Used to override fields of Asset by replacing values which row index.
 */
public class UpdateMultipleValuesFieldMessageDispatcher extends AbstractMessageHandler {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateMultipleValuesFieldMessageDispatcher.class));
    
    private static final String TITLE_ID_PARAM = "titleId";
    private static final String ASSET_ID_PARAM = "assetId";
    
    /**
     * Numbered groups use these three names with the suffix 1 to 5, e.g. fieldXpath2, rowIndex2
     * and values2.
     */
    public static final String SPECIFIES_STRING_PARAM = "specifiesString";
    public static final String FIELD_XPATH_PARAM =  "fieldXpath";
    public static final String ROWINDEX_PARAM =  "rowIndex";
    
    private static final String VALUES_PARAM =  "values";
    
    /**
     * Default index put in every XPath position that does not carry the row number.
     */
    public static final int INDICATOR = 1;   
    /**
     * Highest group suffix read from the request, so groups numbered above five are ignored.
     */
    public static final int ACCETPTED_COUNT = 5;


    @Override
    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage request, WorkflowMessage resp) throws Exception {
        return performOperationBody(this, request, resp);
    }
    
    /**
     * Returns the kept fields at this XPath plus one new field per value, numbered from 1 in list
     * order. If the specifier is blank, every existing field at the XPath is kept.
     */
    private List<Field> updateMultiValue(Asset asset, String fieldXPath, List<String> values, String specifyValue, Integer rowIndex){
        List<Field> fields = asset.getFields(fieldXPath);
        if(!fields.isEmpty() && StringUtils.isNoneEmpty(specifyValue)){
            // A field is dropped when its value contains the specifier anywhere, not only when it
            // is equal to it.
            fields = fields.stream().filter(f-> !f.getValue().contains(specifyValue)).collect(Collectors.toList());
        }
        
        if(values != null && !values.isEmpty()){
            int rowNum = 1;
            for(String value : values){
                Field field = addField(asset, rowNum, rowIndex, fieldXPath, value);
                fields.add(field);
                rowNum++;
            }
        }

        return fields;
    }
    
    private Field addField(Asset asset, int rowNum, int rowIndex, String fieldXPath, String value){
        Field field = new Field();
        List<Integer> indices = new ArrayList<>();
        // The leading slash gives an empty first element, so "/a/b/c" splits into four parts and
        // yields three indices.
        int size = fieldXPath.split("/").length - 1;
        // An attribute step is not a row level, so "/a/b/@c" yields two indices instead of three.
        if(fieldXPath.contains("/@")) {
            size--;
        }
        
        IntStream.range(0, size).forEach(i-> indices.add(INDICATOR));
        // rowIndex is a zero-based position in the index list and must be less than its size. For
        // "/a/b/c" with rowIndex 1 and rowNum 2, the indices become [1, 2, 1].
        indices.set(rowIndex , rowNum); // setting the row number wherever is required

        field.setIndices(indices);
        field.setTtvXPath(fieldXPath);
        field.setParentAsset(asset);
        // A top-level asset with no root acts as its own root.
        field.setRoot(asset.getRoot() == null ? asset : asset.getRoot());
        field.setValue(value);
        logger.debug("Add Field: " + field);
        return field;
    }
    
    private static final WorkflowMessage performOperationBody(final UpdateMultipleValuesFieldMessageDispatcher owner, final WorkflowMessage request, WorkflowMessage resp) {
        Util.validateRequired(request, new String[]{ TITLE_ID_PARAM, ASSET_ID_PARAM });
        final Long titleId = Util.getLongValue(request, TITLE_ID_PARAM);
        final Long assetId = Util.getLongValue(request, ASSET_ID_PARAM);
        final String specifiesString = Util.getStringValueTrimmed(request, SPECIFIES_STRING_PARAM);
        final Title title = HandlerUtil.getTitleForUpdate(titleId);
        final Asset asset = title.getAsset(assetId.longValue());
        if (asset == null) {
            throw new MessageRuntimeException("Can't found the asset " + assetId + " to update in title " + titleId);
        }
        // Working copy of all the asset's fields. Each group removes its XPath from this list and
        // adds its new fields.
        List<Field> fields = asset.getFields() == null ? new ArrayList<>() : asset.getFields();
        for (int index = 1; index <= ACCETPTED_COUNT; index++) {
            String fieldXPath = Util.getStringValueTrimmed(request, FIELD_XPATH_PARAM + index);
            String rowIndex = Util.getStringValueTrimmed(request, ROWINDEX_PARAM +index);
            // A group lacking either its XPath or its row index is skipped. Its values are not
            // read.
            if(fieldXPath == null || rowIndex == null){
                continue;
            }
            List<String> values = (List<String>) request.getParameterValue(VALUES_PARAM + index);
            List<Field> newFields = owner.updateMultiValue(asset, fieldXPath, values, specifiesString, Integer.parseInt(rowIndex));
            // The asset's old fields at this XPath are all removed first. Only the fields returned
            // by updateMultiValue remain for that XPath.
            fields = fields.stream().filter(f-> !fieldXPath.equals(f.getTtvXPath())).collect(Collectors.toList());
            fields.addAll(newFields);
        }
        // If the merged list ends up empty, the asset's fields are not replaced, so they stay as
        // they were.
        if(!fields.isEmpty()){
             asset.setFields(fields);
         }
        logger.debug("The asset of title: " + asset);

        ITitleActionSource source = HandlerUtil.getActionSource(request);
        try {
            HandlerUtil.getTitleManager().save(title, source);
        }
        catch (TitleValidationException e) {
            String msg = "Failed to save the title after updating the multiple values field. Error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }
        return WorkflowMessageFactory.createAckMessage(request);
    }
    

}
