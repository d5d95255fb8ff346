package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * This annotation sits above the Javadoc, yet it still applies to the interface, since a Javadoc
 * comment is only an ordinary comment to the compiler. The path must match the servlet mapping for
 * the rules service, or every call fails. Each method takes whole group objects rather than ids,
 * so the client sends complete group data in each request, and the async interface must keep the
 * same names and argument order with a callback added at the end of each method.
 */
@RemoteServiceRelativePath("service/epgmgmt/IRulesService")
/**
 * Provide a GWT interface for the validation and normalization rules service.
 * 
 */
public interface IRulesService extends RemoteService
{
    /**
     * Return a list of all validation groups.
     * 
     * @param filter to apply to search criteria
     * @param sortAsc sort direction
     * @return a list of all validation groups
     * @throws NeptuneException on failed search
     */
    public List<UiValidationGroup> getValidationGroups(String filter, boolean sortAsc) throws NeptuneException;
    
    /**
     * Return a single validation group.
     * 
     * @param id group id
     * @return an validation group
     * @throws NeptuneException on failed search
     */
    public UiValidationGroup getValidationGroup(long id) throws NeptuneException;
    
    /**
     * Return a list of all normalization groups.
     * 
     * @param filter to apply to search criteria
     * @param sortAsc sort direction
     * @return a list of all normalization groups
     * @throws NeptuneException on failed search
     */
    public List<UiNormalizationGroup> getNormalizationGroups(String filter, boolean sortAsc) throws NeptuneException;
    
    /**
     * Return a single normalization group.
     * 
     * @param id group id
     * @return an normalization group
     * @throws NeptuneException on failed search
     */
    public UiNormalizationGroup getNormalizationGroup(long id) throws NeptuneException;
    
    /**
     * Enable a list of validation groups.
     * 
     * @param validationGroups to enable
     * @throws NeptuneException on failure to enable
     */
    public void enableValidationGroups(List<UiValidationGroup> validationGroups) throws NeptuneException;
    
    /**
     * Disable a list of validation groups.
     * 
     * @param validationGroups to disable
     * @throws NeptuneException on failure to disable
     */
    public void disableValidationGroups(List<UiValidationGroup> validationGroups) throws NeptuneException;
    
    /**
     * Enable a list of normalization groups.
     * 
     * @param normalizationGroups to enable
     * @throws NeptuneException on failure to enable
     */
    public void enableNormalizationGroups(List<UiNormalizationGroup> normalizationGroups) throws NeptuneException;
    
    /**
     * Disable a list of normalization groups.
     * 
     * @param normalizationGroups to disable
     * @throws NeptuneException on failure to disable
     */
    public void disableNormalizationGroups(List<UiNormalizationGroup> normalizationGroups) throws NeptuneException;
    
    /**
     * Delete normalization groups.
     * 
     * @param normalizationGroups to delete
     * @throws NeptuneException on failure to delete
     */
    public void deleteNormalizationGroups(List<UiNormalizationGroup> normalizationGroups) throws NeptuneException;
    
    /**
     * Delete validation groups.
     * 
     * @param validationGroups to delete
     * @throws NeptuneException on failure to delete
     */
    public void deleteValidationGroups(List<UiValidationGroup> validationGroups) throws NeptuneException;
    
    /**
     * Return list of all entity mappings.
     * 
     * @return all entity mappings
     * @throws NeptuneException on failure to get all entity mappings
     */
    public List<UiEntityMapping> getEntityMappings() throws NeptuneException;
    
    /**
     * Save validation group.
     * 
     * @param validationGroup to save
     * @throws NeptuneException on failure to save
     */
    public void saveValidationGroup(UiValidationGroup validationGroup) throws NeptuneException;
    
    /**
     * Save normalization group.
     * 
     * @param normalizationGroup to save
     * @throws NeptuneException on failure to save
     */
    public void saveNormalizationGroup(UiNormalizationGroup normalizationGroup) throws NeptuneException;

}
