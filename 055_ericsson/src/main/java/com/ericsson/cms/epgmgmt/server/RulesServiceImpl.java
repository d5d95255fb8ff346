/*
 * Remote service that lets a client list, read, enable, disable, delete and save validation and
 * normalization groups, and list entity mappings. Each data method first calls
 * NeptuneAuthorizationManager.isAuthorized with one permission name (View, Modify, Create or
 * Delete), then calls one of three manager fields and converts between entity and Ui types through
 * ObjectsConverter. The two save methods choose create or update by whether the Ui object has an
 * id. They turn any failure into a ValidationException when an EpgmgmtException appears in its
 * cause chain, and into a NeptuneException otherwise.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.rpc.IRulesService;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.service.EpgmgmtException;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

public class RulesServiceImpl implements IRulesService, NeptuneRemoteService
{
    /**
     * Set by a field initializer, so it is assigned before the constructor body runs; all three
     * managers are looked up by a name string plus the interface class.
     */
    IValidationGroupManager     validationGroupManager      = (IValidationGroupManager) InjectionUtil.injectInstance("cms/ValidationGroupManager/local", IValidationGroupManager.class);
    INormalizationGroupManager  normalizationGroupManager;
    IEntityMappingManager       entityMappingManager;
    /**
     * Fills the other two manager fields, so every method can use all three managers once
     * construction has finished.
     */
    public RulesServiceImpl()
    {
        normalizationGroupManager   = (INormalizationGroupManager) InjectionUtil.injectInstance("cms/NormalizationGroupManager/local", INormalizationGroupManager.class);
        entityMappingManager        = (IEntityMappingManager) InjectionUtil.injectInstance("cms/EntityMappingManager/local", IEntityMappingManager.class);
    }
    /**
     * Constant path string handed back through the NeptuneRemoteService contract.
     */
    public String getRelativePath()
    {
        return "service/epgmgmt/IRulesService";
    }

    /**
     * Uses getClass rather than a literal, so a subclass reports its own runtime class.
     */
    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

    /**
     * Converts with the basic converter, which is given no association lists; results keep the
     * manager's sort order because each one is appended while iterating. An empty manager list
     * gives an empty result.
     */
    @Override
    public List<UiValidationGroup> getValidationGroups(String sortBy, boolean isAsc) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });

        List<ValidationGroup> validationRulesList = this.validationGroupManager.getAllValidationGroups( sortBy, isAsc );
        List<UiValidationGroup> uiValidationRulesList = new ArrayList<UiValidationGroup>();

        for ( ValidationGroup validationGroup : validationRulesList )
        {
            uiValidationRulesList.add( ObjectsConverter.createBasicValidationGroup( validationGroup ) );
        }
        return uiValidationRulesList;
    }

    /**
     * Builds the full Ui group from three separate manager calls with the same groupId: the group
     * itself, its provider associations and its rule associations.
     */
    @Override
    public UiValidationGroup getValidationGroup(long groupId) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_View" });

        ValidationGroup vg = this.validationGroupManager.getGroup( groupId );

        return ObjectsConverter.createUiValidationGroup( vg,
                this.validationGroupManager.getAllProviderAssociationsById( groupId ),
                this.validationGroupManager.getAllRuleAssociationsById( groupId ) );
    }

    /**
     * Same pattern as getValidationGroups: basic conversion per group, in the order the manager
     * returns them.
     */
    @Override
    public List<UiNormalizationGroup> getNormalizationGroups(String sortBy, boolean isAsc) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized( new String[] { "EPGManager_View" } );

        List<NormalizationGroup> normalizationRulesList = this.normalizationGroupManager.getAllNormalizationGroups( sortBy, isAsc );
        List<UiNormalizationGroup> uiNormalizationRulesList = new ArrayList<UiNormalizationGroup>();

        for ( NormalizationGroup normalizationGroup : normalizationRulesList )
        {
            uiNormalizationRulesList.add( ObjectsConverter.createBasicUiNormalizationGroup( normalizationGroup ) );
        }
        return uiNormalizationRulesList;
    }

    @Override
    @Transactional
    public UiNormalizationGroup getNormalizationGroup(long groupId) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized( new String[] { "EPGManager_View" } );

        NormalizationGroup nGroup = this.normalizationGroupManager.getGroup( groupId );

        UiNormalizationGroup uiGroup = ObjectsConverter.createFullNormalizationGroup( nGroup,
                this.normalizationGroupManager.getAllProviderAssociationsById( groupId ),
                this.normalizationGroupManager.getAllPublisherAssociationsById( groupId ),
                this.normalizationGroupManager.getAllRuleAssociationsById( groupId ) );

        return uiGroup;
    }

    /**
     * Needs the Modify permission; each group's key is passed to its own enableGroup call, and an
     * empty list makes no calls.
     */
    @Override
    public void enableValidationGroups(List<UiValidationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });

        for(UiValidationGroup group : groups){
            this.validationGroupManager.enableGroup( group.getKey() );
        }
    }

    /**
     * Mirror of enableValidationGroups, calling disableGroup per key.
     */
    @Override
    public void disableValidationGroups(List<UiValidationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });

        for(UiValidationGroup group : groups){
            this.validationGroupManager.disableGroup( group.getKey() );
        }
    }

    /**
     * Same Modify check and per-key loop, applied to normalization groups.
     */
    @Override
    public void enableNormalizationGroups(List<UiNormalizationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });

        for(UiNormalizationGroup group : groups){
            this.normalizationGroupManager.enableGroup( group.getKey() );
        }
    }

    /**
     * Per-key disable for normalization groups, also under Modify.
     */
    @Override
    public void disableNormalizationGroups(List<UiNormalizationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });

        for(UiNormalizationGroup group : groups){
            this.normalizationGroupManager.disableGroup( group.getKey() );
        }
    }

    /**
     * Needs the Delete permission, not Modify; removes each group by its key, one call per group.
     */
    @Override
    public void deleteNormalizationGroups(List<UiNormalizationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" });

        for(UiNormalizationGroup group : groups){
            this.normalizationGroupManager.removeNormalizationGroupById( group.getKey() );
        }
    }

    /**
     * Delete permission; one removeValidationGroupById call per key.
     */
    @Override
    public void deleteValidationGroups(List<UiValidationGroup> groups) throws NeptuneException
    {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Delete" });

        for(UiValidationGroup group : groups){
            this.validationGroupManager.removeValidationGroupById( group.getKey() );
        }
    }

    /**
     * Returns an empty list, never null, when the manager returns null; otherwise the converter
     * builds the whole list in one call.
     */
    @Override
    public List<UiEntityMapping> getEntityMappings() throws NeptuneException
    {

        NeptuneAuthorizationManager.isAuthorized( new String[] { "EPGManager_View" } );

        List<EntityMapping> mappings = entityMappingManager.getEntityMappings();
        List<UiEntityMapping> uiMappings = new ArrayList<UiEntityMapping>();
        if(mappings != null){
            uiMappings = ObjectsConverter.createUiEntityMappings(mappings);
        }

        return uiMappings;
    }

    /**
     * A non-null id means an existing group, checked against Modify; a null id means a new group,
     * checked against Create.
     */
    @Override
    public void saveValidationGroup( UiValidationGroup validationGroup) throws NeptuneException
    {
        if(validationGroup.getId() != null){
            NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
        }
        else{
            NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" });
        }

        // Conversion runs outside the try and receives the entity mapping manager, so exceptions
        // thrown here are not remapped by the catch below.
        ValidationGroup vGroup = ObjectsConverter.createValidationGroup(validationGroup, entityMappingManager);

        try
        {
            // Repeats the id test from the permission check, so the permission asked for always
            // matches the operation run.
            if(validationGroup.getId() != null){
                this.validationGroupManager.update( vGroup );
            }
            else{
                this.validationGroupManager.create( vGroup );
            }
        }catch(Exception e){
            EpgmgmtException epgVE = findEpgmgmtValidationException(e);
            if(epgVE != null){
                throw new ValidationException( epgVE.getValidationMessages() );
            }
            else{
                // No EpgmgmtException in the chain: only the localized message of the outermost
                // exception is kept.
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Same flow as saveValidationGroup: the id picks the permission and the operation, and
     * failures are remapped the same way.
     */
    @Override
    public void saveNormalizationGroup( UiNormalizationGroup normalizationGroup) throws NeptuneException
    {
        if(normalizationGroup.getId() != null){
            NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Modify" });
        }
        else{
            NeptuneAuthorizationManager.isAuthorized(new String[] { "EPGManager_Create" });
        }
        NormalizationGroup nGroup = ObjectsConverter.createNormalizationGroup(normalizationGroup, entityMappingManager);
        try
        {
            if(normalizationGroup.getId() != null){
                this.normalizationGroupManager.update( nGroup );
            }
            else{
                this.normalizationGroupManager.create( nGroup );
            }
        }catch(Exception e){
            // Same remapping as in saveValidationGroup.
            EpgmgmtException epgVE = findEpgmgmtValidationException(e);
            if(epgVE != null){
                throw new ValidationException( epgVE.getValidationMessages() );
            }
            else{
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }


    // Returns the exception itself or the first cause in its chain that is an EpgmgmtException, or null.
    private EpgmgmtException findEpgmgmtValidationException(Exception e){
        EpgmgmtException result = null;
        // The cause chain is walked only when the outer exception is not already an
        // EpgmgmtException.
        if(!(e instanceof EpgmgmtException)){
            Throwable current = e;
            // Steps to the cause before testing it, so the outer exception is not tested a second
            // time. Example: RuntimeException, then IllegalStateException, then EpgmgmtException
            // returns on the second step; a chain that ends without a match returns null.
            do{
                if(current.getCause() == null){
                    break;
                }
                else{
                    current = current.getCause();
                }
                if(current instanceof EpgmgmtException){
                    result = (EpgmgmtException)current;
                    break;
                }
            }while(true);
        }
        else{
            result = (EpgmgmtException)e;
        }
        return result;
    }
}
