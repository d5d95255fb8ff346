/*
 * Converts subscription profiles and their parts between the client-side Ui models and the service
 * DTOs, and turns a service cache result into its client form. All methods are static and keep no
 * state; each call builds new objects, except mergeSubscriptionProfile, which writes into the
 * profile it is given. The one-argument createSubscriptionProfile copies field definitions exactly
 * as the client sent them. The overload taking fieldMappings instead looks each field up by its
 * name and takes the name, path, datatype and mapping from the matching Fields entry. Params pass
 * through in both directions, and a null params set stays null. The criteria and enhanced-field
 * converters call iterator() on their input, so they need a non-null set.
 */
package com.ericsson.cms.me.server;

import com.ericsson.cms.me.enumeration.CacheResultStatus;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiFieldDefinition;
import com.ericsson.cms.me.client.model.UiProfileParam;
import com.ericsson.cms.me.client.model.UiSearchFieldCriteria;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ObjectConverter
{

    /**
     * Builds a new service profile straight from the client model, with the UI key becoming the
     * profile id. Criteria and enhanced fields keep the ids, names and paths the client supplied,
     * with no lookup in any field mapping.
     */
    public static SubscriptionProfile createSubscriptionProfile(
            UiSubscriptionProfile uiProfile)
    {
        SubscriptionProfile profile = new SubscriptionProfile();
        profile.setName( uiProfile.getName() );
        profile.setId( uiProfile.getKey() );
        profile.setPluginName( uiProfile.getPluginName() );
        profile.setSearchCriteria( createSearchFieldCriteria( uiProfile
                .getSearchCriteria() ) );
        profile.setEnhancedFields( createEnhancedFields( uiProfile
                .getEnhancedFields() ) );
        profile.setParams( createParams( uiProfile.getParams() ) );
        return profile;
    }

    /**
     * Service-to-client counterpart of createParams: a null set yields null and an empty set
     * yields an empty set. Because results go into a HashSet, params that are equal under
     * UiProfileParam's equals end up as one entry.
     */
    private static Set<UiProfileParam> mapParams(
            Set<SubscriptionProfileParam> params)
    {
        Set<UiProfileParam> result = null;
        if ( params != null )
        {
            result = new HashSet<UiProfileParam>();
            for ( SubscriptionProfileParam param : params )
            {
                UiProfileParam uiParam = new UiProfileParam();
                uiParam.setId( param.getId() );
                uiParam.setName( param.getName() );
                uiParam.setValue( param.getValue() );
                result.add( uiParam );
            }
        }
        return result;
    }

    /**
     * Copies the id, name and value of each client param into a new DTO, and null input gives null
     * output. Entries that are equal under the DTO's equals collapse into one in the HashSet.
     */
    private static Set<SubscriptionProfileParam> createParams(
            Set<UiProfileParam> params)
    {
        Set<SubscriptionProfileParam> result = null;
        if ( params != null )
        {
            result = new HashSet<SubscriptionProfileParam>();
            for ( UiProfileParam uiParam : params )
            {
                SubscriptionProfileParam param = new SubscriptionProfileParam();
                param.setId( uiParam.getId() );
                param.setName( uiParam.getName() );
                param.setValue( uiParam.getValue() );
                result.add( param );
            }
        }
        return result;
    }

    /**
     * Unlike the param converters, this needs a non-null set because iterator() is called on it
     * directly; an empty set gives an empty result.
     */
    public static Set<EnhancedField> createEnhancedFields(
            Set<UiEnhancedField> enhancedFields)
    {
        Set<EnhancedField> enhFieldsSet = new HashSet<EnhancedField>();
        Iterator<UiEnhancedField> iter = enhancedFields.iterator();
        while ( iter.hasNext() )
        {
            EnhancedField enhFields = new EnhancedField();
            UiEnhancedField field = iter.next();
            enhFields.setId( field.getId() );
            // The definition is written through getFieldDefinition() without ever being set, so
            // this depends on a new EnhancedField already holding a field definition object.
            enhFields.getFieldDefinition().setId(
                    field.getFieldDefinition().getId() );
            enhFields.getFieldDefinition().setName(
                    field.getFieldDefinition().getName() );
            enhFields.getFieldDefinition().setPath(
                    field.getFieldDefinition().getPath() );
            enhFieldsSet.add( enhFields );
        }
        return enhFieldsSet;
    }

    /**
     * Only the value and the field's id, name and path are copied. The criterion id and asset type
     * are not copied, whereas the reverse converter createUiSearchFieldCriteria copies both.
     */
    public static Set<SearchFieldCriteria> createSearchFieldCriteria(
            Set<UiSearchFieldCriteria> searchCriteria)
    {
        Set<SearchFieldCriteria> criteriaSet = new HashSet<SearchFieldCriteria>();
        Iterator<UiSearchFieldCriteria> iter = searchCriteria.iterator();
        while ( iter.hasNext() )
        {
            SearchFieldCriteria criteria = new SearchFieldCriteria();
            UiSearchFieldCriteria uisfc = iter.next();
            criteria.setValue( uisfc.getValue() );
            FieldDefinition field = new FieldDefinition();
            field.setId( uisfc.getField().getId() );
            field.setName( uisfc.getField().getName() );
            field.setPath( uisfc.getField().getPath() );
            criteria.setField( field );
            criteriaSet.add( criteria );
        }
        return criteriaSet;
    }

    /**
     * Reverse of the one-argument createSubscriptionProfile: the profile id goes back into the UI
     * key, and each nested set is rebuilt from new client objects.
     */
    public static UiSubscriptionProfile createUiSubscriptionProfile(
            SubscriptionProfile profile)
    {
        UiSubscriptionProfile uiProfile = new UiSubscriptionProfile();
        uiProfile.setName( profile.getName() );
        uiProfile.setKey( profile.getId() );
        uiProfile.setPluginName( profile.getPluginName() );
        uiProfile.setSearchCriteria( createUiSearchFieldCriteria( profile
                .getSearchCriteria() ) );
        uiProfile.setEnhancedFields( convertToUiEnhancedFields( profile
                .getEnhancedFields() ) );
        uiProfile.setParams( mapParams( profile.getParams() ) );
        return uiProfile;
    }

    /**
     * Each enhanced field gets its own UiFieldDefinition from convertToUiFieldDefinition. An entry
     * whose definition is null fails there, because that definition's getters are called directly.
     */
    public static Set<UiEnhancedField> convertToUiEnhancedFields(
            Set<EnhancedField> enhancedFields)
    {
        Set<UiEnhancedField> enhFields = new HashSet<UiEnhancedField>();
        Iterator<EnhancedField> iter = enhancedFields.iterator();
        while ( iter.hasNext() )
        {
            UiEnhancedField uiEnhFields = new UiEnhancedField();
            EnhancedField field = iter.next();
            uiEnhFields.setId( field.getId() );
            uiEnhFields.setFieldDefinition( convertToUiFieldDefinition( field
                    .getFieldDefinition() ) );
            enhFields.add( uiEnhFields );
        }
        return enhFields;
    }

    /**
     * Copies only the id, name and path; the datatype and mapping that the field-mapping path puts
     * on a FieldDefinition are not copied.
     */
    public static UiFieldDefinition convertToUiFieldDefinition(
            FieldDefinition fieldDef)
    {
        UiFieldDefinition uiFieldDef = new UiFieldDefinition();
        uiFieldDef.setId( fieldDef.getId() );
        uiFieldDef.setName( fieldDef.getName() );
        uiFieldDef.setPath( fieldDef.getPath() );
        return uiFieldDef;
    }

    /**
     * Copies the id, asset type and value, and builds the field definition inline with the same
     * three properties that convertToUiFieldDefinition would copy.
     */
    public static Set<UiSearchFieldCriteria> createUiSearchFieldCriteria(
            Set<SearchFieldCriteria> set)
    {
        Set<UiSearchFieldCriteria> criteria = new HashSet<UiSearchFieldCriteria>();
        Iterator<SearchFieldCriteria> iter = set.iterator();
        while ( iter.hasNext() )
        {
            UiSearchFieldCriteria uiCriteria = new UiSearchFieldCriteria();
            SearchFieldCriteria sfc = iter.next();
            uiCriteria.setId( sfc.getId() );
            uiCriteria.setAssetType( sfc.getAssetType() );
            uiCriteria.setValue( sfc.getValue() );
            UiFieldDefinition uiField = new UiFieldDefinition();
            uiField.setName( sfc.getField().getName() );
            uiField.setPath( sfc.getField().getPath() );
            uiField.setId( sfc.getField().getId() );
            uiCriteria.setField( uiField );
            criteria.add( uiCriteria );
        }
        return criteria;
    }

    /**
     * The database id becomes the client id, and the result's own id becomes remoteId.
     */
    public static UiCacheResult createUiCacheResult(CacheResult result)
    {
        UiCacheResult uiCacheResult = new UiCacheResult();
        uiCacheResult.setId( result.getDbId() );
        uiCacheResult.setActors( result.getCast() );
        uiCacheResult.setTitle( result.getTitle() );
        // Ranking is read through getRankingIntValue, while RankingSort orders results by
        // getRanking.
        uiCacheResult.setRanking( result.getRankingIntValue() );
        uiCacheResult.setRemoteId( result.getId() );
        // a match nobody has decided on yet (no status) is offered as available
        uiCacheResult.setStatus( result.getStatus() == null ? CacheResultStatus.AVAILABLE.toString() : result.getStatus() );
        uiCacheResult.setThumbnail( result.getPosterThumbnail() );
        uiCacheResult.setType( result.getType() );
        // A null year stays null instead of becoming the text "null"; any other year is sent as
        // its toString() text.
        uiCacheResult
                .setYear( ( result.getYear() == null ) ? null : result.getYear().toString() );
        return uiCacheResult;
    }

    /**
     * The below is for switching the field path from the display name passed
     * from the UI.
     */
    public static SubscriptionProfile createSubscriptionProfile(
            UiSubscriptionProfile uiProfile,
            Map<String, Set<Fields>> fieldMappings)
    {
        // Criteria and enhanced fields are resolved against fieldMappings by the display name the
        // client sent. A name with no match yields a field definition with no name or path rather
        // than an error, and params still go through the plain createParams copy.
        SubscriptionProfile profile = new SubscriptionProfile();
        profile.setName( uiProfile.getName() );
        profile.setId( uiProfile.getKey() );
        profile.setPluginName( uiProfile.getPluginName() );
        profile.setSearchCriteria( convertToCriteria( uiProfile
                .getSearchCriteria(), fieldMappings ) );
        profile.setEnhancedFields( convertToEnhancedFields( uiProfile
                .getEnhancedFields(), fieldMappings ) );
        profile.setParams( createParams( uiProfile.getParams() ) );
        return profile;
    }

    /**
     * Updates the given profile in place and returns that same object. Its name and id are left
     * untouched, while the plugin name, criteria, enhanced fields and params are replaced from the
     * client model.
     */
    public static SubscriptionProfile mergeSubscriptionProfile(
            SubscriptionProfile profile, UiSubscriptionProfile uiProfile,
            HashMap<String, Set<Fields>> fieldMappings)
    {
        profile.setPluginName( uiProfile.getPluginName() );
        // An existing criteria set is cleared and refilled rather than replaced, so the profile
        // keeps the same collection instance and anything holding that reference sees the new
        // contents; only a null set is replaced by a new one.
        if ( profile.getSearchCriteria() != null )
        {
            profile.getSearchCriteria().clear();
            profile.getSearchCriteria().addAll(
                    convertToCriteria( uiProfile.getSearchCriteria(),
                            fieldMappings ) );
        }
        else
            profile.setSearchCriteria( convertToCriteria( uiProfile
                    .getSearchCriteria(), fieldMappings ) );

        // Same keep-the-instance handling as for the search criteria above.
        if ( profile.getEnhancedFields() != null )
        {
            profile.getEnhancedFields().clear();
            profile.getEnhancedFields().addAll(
                    convertToEnhancedFields( uiProfile.getEnhancedFields(),
                            fieldMappings ) );
        }
        else
            profile.setEnhancedFields( convertToEnhancedFields( uiProfile
                    .getEnhancedFields(), fieldMappings ) );

        // Params, unlike the two sets above, are swapped for a new set, or set to null when the
        // client sent none.
        profile.setParams( createParams( uiProfile.getParams() ) );
        return profile;
    }

    /**
     * Copies the id, asset type and value from the client criterion, but the whole field
     * definition comes from the matching Fields entry. The client's field id and path are dropped,
     * and its name serves only as the lookup key.
     */
    private static Set<SearchFieldCriteria> convertToCriteria(
            Set<UiSearchFieldCriteria> searchCriteria,
            Map<String, Set<Fields>> fieldMappings)
    {
        Set<SearchFieldCriteria> criteriaSet = new HashSet<SearchFieldCriteria>();
        Iterator<UiSearchFieldCriteria> iter = searchCriteria.iterator();
        while ( iter.hasNext() )
        {
            SearchFieldCriteria criteria = new SearchFieldCriteria();
            UiSearchFieldCriteria uisfc = iter.next();
            criteria.setId( uisfc.getId() );
            criteria.setAssetType( uisfc.getAssetType() );
            criteria.setValue( uisfc.getValue() );
            Fields fields = getField( uisfc.getField().getName(), fieldMappings );
            criteria.setField( convertToFieldDefinition( fields ) );
            criteriaSet.add( criteria );
        }
        return criteriaSet;
    }

    /**
     * Mirrors convertToCriteria, except that the client's field definition id is kept alongside
     * the looked-up name, path, datatype and mapping.
     */
    private static Set<EnhancedField> convertToEnhancedFields(
            Set<UiEnhancedField> enhancedFields,
            Map<String, Set<Fields>> fieldMappings)
    {
        Set<EnhancedField> enhFieldsSet = new HashSet<EnhancedField>();
        Iterator<UiEnhancedField> iter = enhancedFields.iterator();
        while ( iter.hasNext() )
        {
            EnhancedField enhFields = new EnhancedField();
            UiEnhancedField field = iter.next();
            enhFields.setId( field.getId() );
            Fields fields = getField( field.getFieldDefinition().getName(), fieldMappings );
            FieldDefinition fieldDef = convertToFieldDefinition( fields );
            // Set after conversion because convertToFieldDefinition never sets an id.
            fieldDef.setId( field.getFieldDefinition().getId() );
            enhFields.setFieldDefinition( fieldDef );
            enhFieldsSet.add( enhFields );
        }
        return enhFieldsSet;
    }

    /**
     * Never returns null: an unmatched field gives an empty FieldDefinition, so callers can set
     * its id or attach it without a null check.
     */
    private static FieldDefinition convertToFieldDefinition(Fields fields)
    {
        FieldDefinition fieldDef = new FieldDefinition();
        if ( fields != null )
        {
            fieldDef.setName( fields.getName() );
            fieldDef.setPath( fields.getPath() );
            fieldDef.setDatatype( fields.getDatatype() );
            fieldDef.setMapping( fields.getEndPointMapping() );
        }
        return fieldDef;
    }

    // Returns the first field with the given name across all mapping groups, or null.
    private static Fields getField(String fieldName,
            Map<String, Set<Fields>> fieldMappings)
    {
        Fields fields = null;
        // When several groups hold the same name, the winner depends on the key order of the
        // supplied map, which a HashMap does not fix.
        if ( fieldName != null && fieldName.length() > 0
                && fieldMappings != null )
        {
            for ( String curKey : fieldMappings.keySet() )
            {
                // A key mapped to a null set would throw here when iterated.
                Set<Fields> curFieldSet = fieldMappings.get( curKey );
                for ( Fields curField : curFieldSet )
                {
                    if ( fieldName.equals( curField.getName() ) )
                    {
                        fields = curField;
                        // break only leaves the inner loop, so the check below then returns from
                        // the outer loop and later groups are not searched.
                        break;
                    }
                }
                if ( fields != null ) return fields;
            }
        }
        return fields;
    }
}
