/*
 * Serves custom field groups from the custom field persistence singleton and keeps the UI-facing
 * caches in step with what is stored. Saving a list stores it, then deletes every stored group
 * that is missing from the list. After that it re-reads all groups to refresh caches. The refresh
 * updates the data-type mapping and rebuilds the UI specification map grouped by asset path. It
 * then publishes a message on the title topic. createCustomFieldMap converts persistence groups
 * and fields into the UI specification's own group and field objects. Imports take the same
 * refresh path after the DAO stores them.
 */
package com.sysavio.content.metadata;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomFieldManager implements ICustomFieldManager {
    private static Logger logger = Logger.getLogger(CustomFieldManager.class);


    @Override
    public String getServiceName() {
        return "CustomFieldManager";
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    @Transactional
    public List<CustomFieldGroup> getAllGroups() {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        List<CustomFieldGroup> groupList = dao.getAllGroups();
        return groupList;
        
    }

    /**
     * Caches are refreshed only after saving and deleting succeed. If either step throws, the
     * caches keep their old contents.
     */
    public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
    	onlySaveGroups(groupList);
    	updateUISpec();
    }

    @Transactional
    private void onlySaveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	List<CustomFieldGroup> allGroups = dao.getAllGroups();
    	// Groups to delete are computed before the save, as the stored groups not contained in the
    	// submitted list.
    	List<CustomFieldGroup> deletedGroups = getDeletedGroups(allGroups,groupList);
		  	
        try {
        	dao.saveGroups(groupList);
        } catch (CustomFieldDeleteCallbackException e){
        	// Delete-veto exceptions pass through unchanged so their message reaches the caller.
        	// Other failures are logged and wrapped carrying only their message.
        	throw e;
        }
        catch(Exception e){
        	logger.error(e);
        	throw new CustomFieldDeleteCallbackException("save error: " + e.getMessage());
        }
        
        // Removal of dropped groups runs after the save, so a veto here comes after the submitted
        // groups were already passed to the DAO.
        if (deletedGroups != null && !deletedGroups.isEmpty()) {
            try{ 
                 dao.deleteCustomFieldGroups(deletedGroups);                                        
            } catch (CustomFieldDeleteCallbackException e) {
                throw e;
            } catch (Exception e) {
                logger.error(e);
                throw new CustomFieldDeleteCallbackException("save error: " + e.getMessage());
            }
        }
    }
    
    @Transactional
    private void updateUISpec() {
    	 ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	 // The groups are read again rather than reusing the submitted list, so the caches match
    	 // what the store now holds.
    	 updateUISpecCache(dao.getAllGroups());
    }

    @Override
    @Transactional
    public Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec(){
        List<CustomFieldGroup> groups = getAllGroups();
        return createCustomFieldMap(groups);
    }

    /**
     * Groups sharing an asset path end up in one list in input order. Two groups on
     * "PACKAGE/TITLE" give one key with two entries. A null group list gives an empty map, and a
     * group with a null field list gets no fields.
     */
    public static Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> createCustomFieldMap(List<CustomFieldGroup> groups) {
        Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> map = new HashMap<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>();
        if (groups != null) {
            for (CustomFieldGroup group : groups) {
                String path = group.getAssetPath();
                List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> newList = map.get(path);
                if (newList == null) {
                    newList = new ArrayList<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>();
                    map.put(path, newList);
                }

                com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup newGroup = new com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup(
                        group.getUuid(), group.getDisplayName());
                List<CustomField> list = group.getCustomFieldList();
                if (list != null) {
                    for (CustomField cf : list) {
                        com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = createCf(cf);
                        newGroup.fields.add(newCf);
                    }
                }
                newList.add(newGroup);
            }
        }
        return map;
    }

    private static com.sysavio.watchpoint.pmm.title.conf.CustomField createCf(CustomField cf) {
        com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = new com.sysavio.watchpoint.pmm.title.conf.CustomField();

        // The data type is matched ignoring case. Any other value throws, which aborts building
        // the whole map.
        String type = cf.getDataType();
        if ("Boolean".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.BOOLEAN;
        } else if ("Date".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.DATE;
        } else if ("Float".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.FLOAT;
        } else if ("Integer".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.INTEGER;
        } else if ("String".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.STRING;
            // Only string fields shown as a text area are marked multi-line.
            if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_AREA)
                newCf.multiLine = true;

        } else if ("Time".equalsIgnoreCase(type)) {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.TIME;
        } else {
            throw new RuntimeException("Invalid data type " + type);
        }

        newCf.displayName = cf.getDisplayName();
        newCf.name = cf.getName();
        newCf.groupId = cf.getGroup().getUuid();
        // A text box gets neither flag. A drop-down is a fixed-choice list. A combo box is a
        // drop-down that also accepts free values. Other field types leave both flags at their
        // defaults.
        if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_BOX) {
            newCf.dropDown = false;
            newCf.anyValueAllowed = false;
        } else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.DROP_DOWN) {
            newCf.anyValueAllowed = false;
            newCf.dropDown = true;
        } else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.COMBO_BOX) {
            newCf.dropDown = true;
            newCf.anyValueAllowed = true;
        }
        newCf.multiValue = toBoolean(cf.getMultiValue());
        newCf.jobParameter = toBoolean(cf.getJobParameter());
        newCf.jobScheduleParameter = toBoolean(cf.getJobScheduleParameter());
        return newCf;
    }

    private static boolean toBoolean(String str) {
        // Only "Y" or "y" gives true. Null and every other value give false.
        return "Y".equalsIgnoreCase(str);
    }

    public boolean isValidField(String name, String displayName, String path, String groupDisplayName) {
    		ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        return dao.validField(name, displayName, path, groupDisplayName);
    }

    @Transactional
    public void deleteCustomField(CustomField field) {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        dao.deleteCustomField(field);
    }

    @Transactional
    public void deleteCustomFieldGroup(CustomFieldGroup group) {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        dao.deleteCustomFieldGroup(group);
    }
    
    private List<CustomFieldGroup> getDeletedGroups(List<CustomFieldGroup> allGroups,List<CustomFieldGroup> groupList){
        List<CustomFieldGroup> deletedGroups = new ArrayList<CustomFieldGroup>();
        for (CustomFieldGroup oldGroup : allGroups) {
            // Membership uses CustomFieldGroup's equals, so the groups' identity rule decides what
            // counts as deleted.
            if (!groupList.contains(oldGroup)){
                deletedGroups.add(oldGroup);
            }
       }
       return deletedGroups;
    }

    public void deleteCustomFieldGroups(List<CustomFieldGroup> groupList) {

    }

    @Transactional
    public int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        // The DAO's integer result is returned as is. The caches are refreshed after every import
        // that does not throw.
        int isError = dao.saveImportedCustomFields(groupList);
        updateUISpecCache(dao.getAllGroups());
        return isError;
    }
    
    /**
     * Refreshes the data-type cache, then the UI specifications built from the same groups, then
     * publishes a title message. This is the only place the three are kept in step.
     */
    private void updateUISpecCache(List<CustomFieldGroup> groups) {
    	//Update data type cache
        DataTypeMappingReader dt = DataTypeMappingReader.getInstance(null, null);
        dt.refreshCustomFieldDataTypeMap(groups);
    	
        //Update UI Spec Cache
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        sm.updateUISpecifications(createCustomFieldMap(groups));
        
        // The topic is looked up by its registered name and cast unchecked to a topic of title
        // messages.
        DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>) 
        		ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
        DistributedTitleMessage msg = new DistributedTitleMessage(1);
        topic.publish(msg);
    	
    }
}
