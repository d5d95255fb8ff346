package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Provide a GWT interface for the validation and normalization rules service.
 * 
 */
public interface IRulesServiceAsync
{
    /**
     * Return a list of all validation groups.
     * 
     * @param filter to apply to search criteria
     * @param sortAsc sort direction
     */
    public void getValidationGroups(String filter, boolean sortAsc, AsyncCallback<List<UiValidationGroup>> async);
    
    /**
     * Return a single validation group.
     * 
     * @param id group id
     */
    public void getValidationGroup(long id, AsyncCallback<UiValidationGroup> async);
    
    /**
     * Return a list of all normalization groups.
     * 
     * @param filter to apply to search criteria
     * @param sortAsc sort direction
     */
    public void getNormalizationGroups(String filter, boolean sortAsc, AsyncCallback<List<UiNormalizationGroup>> async);
    
    /**
     * Return a single normalization group.
     * 
     * @param id group id
     */
    public void getNormalizationGroup(long id, AsyncCallback<UiNormalizationGroup> async);
    
    /**
     * Enable a list of validation groups.
     * 
     * @param validationGroups to enable
     */
    public void enableValidationGroups(List<UiValidationGroup> validationGroups, AsyncCallback<Void> async);
    
    
    /**
     * Disable a list of validation groups.
     * 
     * @param validationGroups to disable
     */
    public void disableValidationGroups(List<UiValidationGroup> validationGroups, AsyncCallback<Void> async);
        
    /**
     * Enable a list of normalization groups.
     * 
     * @param normalizationGroups to enable
     */
    public void enableNormalizationGroups(List<UiNormalizationGroup> normalizationGroups, AsyncCallback<Void> async);
    
    /**
     * Disable a list of normalization groups.
     * 
     * @param normalizationGroups to disable
     */
    public void disableNormalizationGroups(List<UiNormalizationGroup> normalizationGroups, AsyncCallback<Void> async);

    /**
     * Delete normalization groups.
     * 
     * @param normalizationGroups to delete
     */
    public void deleteNormalizationGroups(List<UiNormalizationGroup> normalizationGroups, AsyncCallback<Void> async);
    
    /**
     * Delete validation groups.
     * 
     * @param validationGroups to delete
     */
    public void deleteValidationGroups(List<UiValidationGroup> validationGroups, AsyncCallback<Void> async);
    
    /**
     * Return list of all entity mappings.
     * 
     */
    public void getEntityMappings(AsyncCallback<List<UiEntityMapping>> async);
    
    /**
     * Save validation group.
     * 
     * @param validationGroup to save
     */
    public void saveValidationGroup(UiValidationGroup validationGroup, AsyncCallback<Void> async);
    
    /**
     * Save normalization group.
     * 
     * @param normalizationGroup to save
     */
    public void saveNormalizationGroup(UiNormalizationGroup normalizationGroup, AsyncCallback<Void> async);

}
