/*
 * Stores and reads one editable programme-field settings entity per provider through a JPA
 * EntityManager. The combined update applies the program-table and schedule-table choices to the
 * entity and then merges it through the single-argument update, which logs merge failures instead
 * of throwing them.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;
import com.ericsson.cms.epgmgmt.service.IEditablePgFieldsSettingManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class EditablePgFieldsSettingManager implements IEditablePgFieldsSettingManager {
    
    private static Logger logger = LoggerFactory.getLogger(EditablePgFieldsSettingManager.class);
    
    /**
     * Transaction-scoped context: entities loaded here are detached once the surrounding
     * transaction ends.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;
    
    @Transactional
    @Override
    public long create(EditablePgFieldsSetting setting) {
        entityManager.persist(setting);
        // The provider id is returned as the identifier of the new setting, the same key
        // getEditablePgFieldsSetting uses with find.
        return setting.getProviderId();
    }
    
    @Override
    @Transactional
    public EditablePgFieldsSetting getEditablePgFieldsSetting(long providerId) {
        return entityManager.find(EditablePgFieldsSetting.class, providerId);
    }

    @Override
    @Transactional
    public List<EditablePgFieldsSetting> getAll() {
        Query query = entityManager.createNamedQuery("EditablePgFieldsSetting.findAll");
        List<EditablePgFieldsSetting> settings = query.getResultList();
        // A null result is replaced with an empty list so callers can always iterate.
        if (settings == null) {
            settings = new ArrayList<EditablePgFieldsSetting>();
        }
        return settings;
    }
    
    @Override
    public void update(EditablePgFieldsSetting setting) {
        try {
            entityManager.merge(setting);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
 
    @Override
    @Transactional
    public void update(EditablePgFieldsSetting pgFieldsSetting, String programTable, List<AbstractMap.SimpleEntry<String, Boolean>> programSettings,  
            String scheduleTable, List<AbstractMap.SimpleEntry<String, Boolean>> scheduleSettings) {
        // Program and schedule settings are applied to the entity before the merge; the merge then
        // runs inside this method's transaction.
        pgFieldsSetting.updateSetting(programTable, programSettings);
        pgFieldsSetting.updateSetting(scheduleTable, scheduleSettings);
        update(pgFieldsSetting);
    }
}
