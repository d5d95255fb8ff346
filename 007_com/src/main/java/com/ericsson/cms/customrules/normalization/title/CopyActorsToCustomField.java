/*
 * Collects people from a title's source field trees into two comma-joined lists and writes each
 * into a custom field of the first TITLE asset. People whose role matches FieldTreeHelper.ACTOR or
 * GUEST_STAR go to the actor list and everyone else goes to crew. The names of both target custom
 * fields come from the rule parameters. Each source tree is scanned depth first for a first name,
 * a last name and a role, and a person needs both names to be kept. An empty list leaves its
 * custom field untouched.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class CopyActorsToCustomField implements CustomNormalizationRule {

    private static final String COPY_ACTORS = "CopyActorsToCustomField";
    private static final Logger logger = Logger.getLogger(CustomNormalizationRule.class);

    private static final String ACTOR_CF = "ActorCustomFieldName";
    private static final String CREW_CF = "CrewCustomFieldName";

    @Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(COPY_ACTORS, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(ACTOR_CF, "Actor Custom Field", CustomRuleParameter.ParameterDataType.STRING));
        crp.add(new CustomRuleParameter(CREW_CF, "Crew Custom Field", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + COPY_ACTORS + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);
        boolean modified = false;
        
        // Each FieldTree in this list is treated as one person.
        List<FieldTree> sources = FieldTreeHelper.breakApartFieldTree(title.getAsset()
            .getFieldTreeForXpath(Arrays.asList(new String[]{"PACKAGE","TITLE"}), FieldTreeHelper.SOURCE), FieldTreeHelper.SOURCE);
        List<String> actors = new ArrayList<String>();
        List<String> crew = new ArrayList<String>();
        for (FieldTree source : sources) {
            List<Field> fields = source.depthFirstTraversal();
            // These are reset for each source; if a tree holds several name fields, the last one
            // visited wins.
            String firstName = "";
            String lastName = "";
            boolean isActor = false;
            
            for (Field f : fields) {
                if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME)) {
                    firstName = f.getValue();
                } else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME)) {
                    lastName = f.getValue();
                } else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME) && (f.getValue().equals(FieldTreeHelper.ACTOR) || f.getValue().equals(FieldTreeHelper.GUEST_STAR))) {
                    isActor = true;
                }
            }

            // A source missing either name is dropped, whatever its role.
            if (!firstName.isEmpty() && !lastName.isEmpty()) {
                if (isActor) {
                    actors.add(firstName + " " + lastName);
                } else {
                    crew.add(firstName + " " + lastName);
                }
            }
        }
        
        // This requires at least one TITLE asset; with none, get(0) throws
        // IndexOutOfBoundsException.
        Asset titleAsset = title.getAssets("TITLE").get(0);

        if (actors.size() > 0) {
            // The parameter value is inserted as the custom field name, so ActorCustomFieldName =
            // Cast writes to the Cast custom field.
            titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=" + parameters.get(ACTOR_CF) + "]/@value", join(actors));
            modified = true;
        }
        
        if (crew.size() > 0) {
            titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=" + parameters.get(CREW_CF) + "]/@value", join(crew));
            modified = true;
        }
        
        // The result is marked modified only when at least one list was written.
        if (modified) {
            result.setModified(true);
        }

        logger.info("Ran Custom normalization rule: " + COPY_ACTORS);

        return result;

    }
    
    /**
     * Arrays.toString gives "[Ann Lee, Bo Wu]", and removing the brackets and the ", " separators
     * yields "Ann Lee,Bo Wu". Brackets or ", " inside a name are stripped or collapsed the same
     * way.
     */
    public String join(List<String> list) {
        return Arrays.toString(list.toArray()).replaceAll("\\[|\\]", "").replace(", ", ",");
    }

}
