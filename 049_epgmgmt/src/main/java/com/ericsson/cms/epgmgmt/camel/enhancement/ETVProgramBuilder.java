/*
 * Turns one program, supplied as tag name and string value pairs, into a single RowTypeSGDPROGRAM
 * row. setField sends each pair to the first handler whose lookup map knows the tag. The handlers
 * cover plain setters, the two description slots, JSON list tags, numbered user data, and two date
 * tags. Text longer than a tag's limit is cut, and each cut or trimmed list is reported as a
 * warning through the activity logger. That warning names the program id and the task's partner.
 * One builder instance collects all fields for one program, and build hands back that accumulated
 * row.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.UserData;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.time.XMLGregorianCalendarUtil;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ReflectionUtils;

/**
 * This Class used to convert normal (<title>,<desc>...), list, user data and date kinds of etv tag
 * to etv jaxb class(RowTypeSGDPROGRAM).
 */
public class ETVProgramBuilder {
    /** ETV JAXB Object**/
    private RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();
    
    /** the etv tags used to describe description of program **/
    private static final String DESC1 = "DESC1";
    private static final String DESC2 = "DESC2";
    public static final String KEY_PROGRAM_ID = "DATABASE_KEY";

    private static final Integer MAX_LENGTH_60 = 60;
    /**
     * Applied to every USER_DATA tag, because those tags have no entry in fieldsMaxLength.
     */
    private static final Integer USER_DATA_MAX_LENGTH_1000 = 1000;

    
    /** normal etv tag map to jaxb method*/
    private Map<String, String> etvNormalFields = getNormalFields();
    /** normal list etv tag map to jaxb method(etv allow mutil-description)*/
    private Map<String, String> etvNormalListFields = getNormalListFields();
    /** userdata etv tag map to jaxb*/
    private Map<String, Integer> userDataFields = getUserdataFields();
    
    /** normal list etv tag map to jaxb list index*/
    private Map<String, Integer> etvNormalListIndexs = getNormalListIndex();
    
    /** etv tag map to max length**/
    private Map<String, Integer> fieldsMaxLength = getFieldMaxLengths();
    /** list etv tags, each described by an EtvListTag **/
    private Map<String, EtvListTag> etvListTags = BuilderEtvListTags.getEtvListTags();

            
    /**
     * activityLogger and task must both be set before any value long enough to be cut, or any list
     * long enough to be trimmed, is passed in, because activityLogWarn dereferences both.
     */
    private IActivityLogger activityLogger;
    private Task task;
    /**
     * Used only to label warning messages.
     */
    private String programId;

    /**
     * Build one EPG program
     */
    public ETVProgramBuilder() {
        
    }
    
    /**
     * Each key is an incoming tag name and each value is a RowTypeSGDPROGRAM setter name.
     * setNormalField looks the setter up by that name with a single String parameter, so a new
     * entry must match such a setter exactly.
     */
    private Map<String, String> getNormalFields() {
        Map<String, String> supportFields = new HashMap<>();
        supportFields.put(KEY_PROGRAM_ID, "setDATABASEKEY");
        supportFields.put("LANGUAGE", "setLANGUAGE");
        supportFields.put("TITLE", "setTITLE");
        supportFields.put("ALT_TITLE", "setALTTITLE");
        supportFields.put("YEAR", "setYEAR");
        supportFields.put("MPAA_RATING", "setMPAARATING");
        supportFields.put("STAR_RATING", "setSTARRATING");
        supportFields.put("RUN_TIME", "setRUNTIME");
        supportFields.put("COLOR_CODE", "setCOLORCODE");
        supportFields.put("PROGRAM_LANGUAGE", "setPROGRAMLANGUAGE");
        supportFields.put("ORG_COUNTRY", "setORGCOUNTRY");
        supportFields.put("MADE_FOR_TV", "setMADEFORTV");
        supportFields.put("SOURCE_TYPE", "setSOURCETYPE");
        supportFields.put("SHOW_TYPE", "setSHOWTYPE");
        supportFields.put("HOLIDAY", "setHOLIDAY");
        supportFields.put("SYN_EPI_NUM", "setSYNEPINUM");
        supportFields.put("ALT_SYN_EPI_NUM", "setALTSYNEPINUM");
        supportFields.put("EPI_TITLE", "setEPITITLE");
        supportFields.put("NET_SYN_SOURCE", "setNETSYNSOURCE");
        supportFields.put("NET_SYN_TYPE", "setNETSYNTYPE");
        supportFields.put("ORG_STUDIO", "setORGSTUDIO");
        supportFields.put("GAME_TIME_ZONE", "setGAMETIMEZONE");
        supportFields.put("SEASON_ID", "setSEASONID");
        supportFields.put("SERIES_ID", "setSERIESID");
        supportFields.put("UNIQUE_ID", "setUNIQUEID");
        return supportFields;
    }
    
    /**
     * Tags missing from this map go through the two-argument ellipsis unchanged. List tags handled
     * by setMergeListField take their limit from their EtvListTag instead.
     */
    private Map<String, Integer> getFieldMaxLengths() {
        Map<String, Integer> fieldMaxLengths = new HashMap<>();
        fieldMaxLengths.put(KEY_PROGRAM_ID, 32);
        fieldMaxLengths.put("LANGUAGE", 12);
        fieldMaxLengths.put("TITLE", 512);
        fieldMaxLengths.put("ALT_TITLE", 512);
        fieldMaxLengths.put("YEAR", MAX_LENGTH_60);
        fieldMaxLengths.put("MPAA_RATING", MAX_LENGTH_60);
        fieldMaxLengths.put("STAR_RATING", MAX_LENGTH_60);
        fieldMaxLengths.put("RUN_TIME", MAX_LENGTH_60);
        fieldMaxLengths.put("COLOR_CODE", MAX_LENGTH_60);
        fieldMaxLengths.put("PROGRAM_LANGUAGE", MAX_LENGTH_60);
        fieldMaxLengths.put("ORG_COUNTRY", MAX_LENGTH_60);
        fieldMaxLengths.put("MADE_FOR_TV", 1);
        fieldMaxLengths.put("SOURCE_TYPE", MAX_LENGTH_60);
        fieldMaxLengths.put("SHOW_TYPE", MAX_LENGTH_60);
        fieldMaxLengths.put("HOLIDAY", MAX_LENGTH_60);
        fieldMaxLengths.put("SYN_EPI_NUM", MAX_LENGTH_60);
        fieldMaxLengths.put("ALT_SYN_EPI_NUM", MAX_LENGTH_60);
        fieldMaxLengths.put("EPI_TITLE", 256);
        fieldMaxLengths.put("NET_SYN_SOURCE", MAX_LENGTH_60);
        fieldMaxLengths.put("NET_SYN_TYPE", MAX_LENGTH_60);
        fieldMaxLengths.put("ORG_STUDIO", MAX_LENGTH_60);
        fieldMaxLengths.put("GAME_TIME_ZONE", MAX_LENGTH_60);
        fieldMaxLengths.put("SEASON_ID", 100);
        fieldMaxLengths.put("SERIES_ID", 100);
        fieldMaxLengths.put("UNIQUE_ID", MAX_LENGTH_60);
        
        // desc
        fieldMaxLengths.put(DESC1, 1024);
        fieldMaxLengths.put(DESC2, 1024);

        return fieldMaxLengths;
    }
    
    /**
     * Both description tags share one getter. They are told apart only by their slot index in
     * etvNormalListIndexs.
     */
    private Map<String, String> getNormalListFields() {
        Map<String, String> supportListFields = new HashMap<>();
        supportListFields.put(DESC1, "getDESC");
        supportListFields.put(DESC2, "getDESC");
        return supportListFields;
    }
    
    /**
     * DESC1 always occupies slot 0 and DESC2 slot 1 of the description list, whatever order they
     * arrive in.
     */
    private Map<String, Integer> getNormalListIndex() {
        Map<String, Integer> supportListFields = new HashMap<>();
        supportListFields.put(DESC1, 0);
        supportListFields.put(DESC2, 1);
        return supportListFields;
    }
    
    /**
     * The number becomes the UserData order, so USER_DATA7 is stored with order 7.
     */
    private Map<String, Integer> getUserdataFields() {
        Map<String, Integer> userdataFields = new HashMap<>();
        userdataFields.put("USER_DATA1", 1);
        userdataFields.put("USER_DATA2", 2);
        userdataFields.put("USER_DATA3", 3);
        userdataFields.put("USER_DATA4", 4);
        userdataFields.put("USER_DATA5", 5);
        userdataFields.put("USER_DATA6", 6);
        userdataFields.put("USER_DATA7", 7);
        userdataFields.put("USER_DATA8", 8);
        userdataFields.put("USER_DATA9", 9);
        userdataFields.put("USER_DATA10", 10);
        userdataFields.put("USER_DATA11", 11);
        userdataFields.put("USER_DATA12", 12);
        userdataFields.put("USER_DATA13", 13);
        return userdataFields;
    }
    
    private UserData createUserData(int order, String userData) {
        // isBlank also rejects whitespace-only text, which setUserData's isEmpty check lets
        // through. Such values therefore yield null and are never added.
        if(StringUtils.isBlank(userData)) {
            return null;
        }
        
        return new UserData(order, userData);
    }
    
    /**
     * Checks run in a fixed order and the first map containing the tag wins. Anything unmatched
     * falls to setDateField, which ignores every tag except the two date tags, so unknown tags are
     * dropped without a warning.
     */
    public void setField(String etvXmlElement, String value) throws Exception {
        if(null != etvNormalFields.get(etvXmlElement)) {
            setNormalField(etvXmlElement, value);
            return;
        }
        
        if(null != etvNormalListFields.get(etvXmlElement)) {
            setNormalListField(etvXmlElement, value);
            return;
        }
        
        // list tags
        EtvListTag etvListTag = etvListTags.get(etvXmlElement);
        if(null != etvListTag) {
            setMergeListField(etvListTag, value);
            return;
        }

        // user data
        if(null != userDataFields.get(etvXmlElement)) {
            setUserData(etvXmlElement, value);
            return;
        }
        
        setDateField(etvXmlElement, value);
    }

    /**
     * Merge the values of a JSON list into the JAXB list returned by the tag's get method.
     * 
     * @param etvListTag the list tag description
     * @param jsonValue the values as JSON list
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public void setMergeListField(EtvListTag etvListTag, String jsonValue) throws Exception {
        // An empty or null JSON string leaves the existing list untouched.
        if (StringUtils.isEmpty(jsonValue)) {
            return;
        } 
        
        List<String> values = JsonUtil.readObject(jsonValue, List.class);
        
        if (CollectionUtils.isEmpty(values)) {
            return;
        }
        
        // The getter returns the row's live list, so adding to it changes the row directly.
        Method methodGet = ReflectionUtils.findMethod(RowTypeSGDPROGRAM.class, etvListTag.getGetMethod());
        List<String> datas = (List<String>) ReflectionUtils.invokeMethod(methodGet, rowProgram);
        
        // For example, 5 values with a group size of 3 log one warning and keep only the first 3.
        if (values.size() > etvListTag.getGroupSize()) {
            activityLogWarn(String.format("Program [%s]: The values of %s %s exceeds the maximum length of %d items. Only the first %d items are reserved.",
                    getProgramId(), etvListTag.getTagName(), values, etvListTag.getGroupSize(), etvListTag.getGroupSize()));
            values = values.subList(0, etvListTag.getGroupSize());
        }
        
        // Empty items are skipped and do not count toward the kept items. Values are appended
        // after anything already in the list rather than replacing it.
        for (String fieldValue : values) {
            if (StringUtils.isEmpty(fieldValue)) {
                continue;
            }
            datas.add(ellipsis(etvListTag.getTagName(), fieldValue, etvListTag.getMaxLength()));
        }
    }
    
    /**
     * Argument order here is (value, tag), the reverse of the three-argument overload. A tag with
     * no configured limit returns the value as is.
     */
    public String ellipsis(String value, String etvXmlElement) {
        Integer maxLength = fieldsMaxLength.get(etvXmlElement);
        if (maxLength != null) {
            return ellipsis(etvXmlElement, value, maxLength);
        }
        return value;
    }
    
    public String ellipsis(String etvXmlElement, String text, int maxLength) {
        
        // A text exactly at the limit is kept whole.
        if (text.length() <= maxLength) {
            return text;
        }
        
        activityLogWarn(String.format("Program [%s]: The value of %s [ %s ] exceeds the maximum length of %d. The exceeding part is truncated.",
                getProgramId(), etvXmlElement, text, maxLength));
        // no room for the "..." suffix
        if (maxLength <= 3) {
            // With a limit of 3 or less only a plain cut is made. For example, MADE_FOR_TV with
            // limit 1 turns "YES" into "Y" without dots. A negative limit yields an empty string.
            return text.substring(0, Math.max(maxLength, 0));
        }
        // With limit 12, a 15-character text keeps its first 9 characters and adds "...", giving
        // exactly 12.
        return text.substring(0, maxLength - 3) + "...";
    }
    
    public void setUserData(String etvXmlElement, String value) {
        if(StringUtils.isEmpty(value)) {
            return;
        }
        // The text is cut first and the blank check in createUserData comes second.
        value = ellipsis(etvXmlElement, value, USER_DATA_MAX_LENGTH_1000);
        UserData userData = createUserData(userDataFields.get(etvXmlElement), value);
        if (null != userData) {
            rowProgram.getUSERDATA().add(userData);
        }
    }

    public void setNormalField(String etvXmlElement, String value) {
        if(StringUtils.isEmpty(value)) {
            return;
        }
        value = ellipsis(value, etvXmlElement);
        // The setter is looked up on each call rather than cached.
        Method methodSet = ReflectionUtils.findMethod(RowTypeSGDPROGRAM.class, etvNormalFields.get(etvXmlElement), String.class);
        ReflectionUtils.invokeMethod(methodSet, rowProgram, value);
    }

    private void activityLogWarn(String message) {
        // The warning is filed under the task's partner id with the provider partner type.
        activityLogger.log(PluginLogSeverity.WARNING, PluginLogComponent.PLUGIN_FRAMEWORK, message, task.getPartnerId(),
                PartnerTypeEnum.Provider.toString());
    }
    
    @SuppressWarnings("unchecked")
    public void setNormalListField(String etvXmlElement, String value) {
        if(StringUtils.isEmpty(value)) {
            return;
        }
        
        value = ellipsis(value, etvXmlElement); 
        
        Method methodGet = ReflectionUtils.findMethod(RowTypeSGDPROGRAM.class, etvNormalListFields.get(etvXmlElement));
        List<String> datas = (List<String>)ReflectionUtils.invokeMethod(methodGet, rowProgram);
        // An existing slot is overwritten. For example, a DESC1 arriving after DESC2 replaces the
        // empty placeholder at slot 0.
        if (datas.size() > etvNormalListIndexs.get(etvXmlElement)) {
            datas.set(etvNormalListIndexs.get(etvXmlElement), value);
        } else {
            // Pads with empty strings up to the slot index. With an empty list, DESC2 (index 1)
            // adds "" at 0 and then the value at 1.
            for (int index = datas.size(); index  < etvNormalListIndexs.get(etvXmlElement); index  ++) {
                datas.add("");
            }
            datas.add(value);
        }
    }
    
    public void setDateField(String etvXmlElement, String value) throws DatatypeConfigurationException {
        // Tag names are compared ignoring case here, unlike the exact map lookups in setField. A
        // value that strToLocalDate cannot turn into a date leaves the field unset.
        if (etvXmlElement.equalsIgnoreCase("GAME_DATE")) {
            Date date = DateUtils.strToLocalDate(value);
            if (null != date) {
                rowProgram.setGAMEDATE(convertToXMLGregorianCalendar(date));
            }
            return;
        } 
        if (etvXmlElement.equalsIgnoreCase("ORG_AIR_DATE")) {
            Date date = DateUtils.strToLocalDate(value);
            if (null != date) {
                rowProgram.setORGAIRDATE(convertToXMLGregorianCalendar(date));
            }
        }
    }
    
    private XMLGregorianCalendar convertToXMLGregorianCalendar(Date date) throws DatatypeConfigurationException {
        // The Date is wrapped in a Timestamp with the same millisecond value, as the XML date
        // helper expects.
        return XMLGregorianCalendarUtil.getXMLDate(new Timestamp(date.getTime()));
    }
    
    /**
     * Returns the builder's own row, not a copy, so later setField calls still change the returned
     * object.
     */
    public RowTypeSGDPROGRAM build() {
        return rowProgram;
    }

    public void setActivityLogger(IActivityLogger activityLogger) {
        this.activityLogger = activityLogger;
    }

    public void setTask(Task task) {
        this.task = task;
    }
    
    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
    
}
