/*
 * Builds a custom rule that names the pattern rule, with its source field, pattern and target
 * xpaths, and wraps it in a normalization rule set. It runs that set through the rules engine on a
 * title whose MOVIE item holds the source field, then reads the MOVIE asset back from the result.
 * The test checks that the pattern's groups landed in the named fields and that the source field
 * was left unchanged.
 */
package com.ericsson.cms.customrules.normalization.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.rules.service.RuleExecutionHandler;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Custom rules of 007: a normalization rule set naming the 007 rule
 * PopulateValuesToFieldsFromSourceFieldByPattern, run by the rules engine's RuleExecutionHandler on
 * a title: the movie's source field is split by the pattern's groups into the named fields.
 */
public class PatternFieldsRuleJobTest {

    /**
     * The same xpath serves as the rule's source parameter, as the movie field and as the field
     * checked unchanged at the end.
     */
    private static final String SOURCE = "/Fields/Title/DisplayTitle/Value";

    private static TreCustomRuleParameter param(String name, String value) {
        TreCustomRuleParameter p = new TreCustomRuleParameter();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    @Test
    public void theSourceFieldIsSplitIntoTheFieldsOfThePatternsGroups() {
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName(PopulateValuesToFieldsFromSourceFieldByPattern.class.getName());
        // With Pattern1 applied to "Casablanca (1942)", group 1 is "Casablanca" and group 2 is
        // "1942". Xpath1 lists the target fields comma-separated in the same group order, so
        // ShortTitle gets the name and Year gets the year.
        rule.setParameters(new ArrayList<TreCustomRuleParameter>(Arrays.asList(param("Source_Field", SOURCE),
            param("Pattern1", "(.*) \\((\\d{4})\\)"),
            param("Xpath1", "/Fields/Title/ShortTitle/Value,/Fields/CreationInfo/Year"))));
        TreRuleSet rs = new TreRuleSet();
        rs.setRuleName("Split title and year");
        // The NORMALIZATION package puts the rule set with the normalization rules.
        rs.setTpackage(new TrePackage(TrePackage.NORMALIZATION));
        List<TreRule> rules = new ArrayList<TreRule>();
        rules.add(rule);
        rs.setRules(rules);

        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Item movie = new Item();
        movie.setType("MOVIE");
        movie.addField(new Field(SOURCE, "Casablanca (1942)"));
        pkg.addChild(movie);
        Title title = new Title();
        title.setAsset(pkg);

        // The result carries the changed title, which the following lines read from.
        RuleResults results = new RuleExecutionHandler().runRuler(title, Collections.singletonList(rs));

        // The first MOVIE asset of the returned title, the item that holds the source field.
        Asset changed = results.getTitle().getAssets("MOVIE").get(0);
        List<String> values = new ArrayList<String>();
        for (Field f : changed.getFields()) {
            // Kept as xpath=value strings so that a failed assertion shows every field of the
            // asset.
            values.add(f.getTtvXPath() + "=" + f.getValue());
        }
        assertTrue(values.toString(), values.contains("/Fields/Title/ShortTitle/Value=Casablanca"));
        assertTrue(values.toString(), values.contains("/Fields/CreationInfo/Year=1942"));
        // The split only adds fields, so the source keeps its whole value.
        assertEquals("Casablanca (1942)", changed.getFirstField(SOURCE).getValue());
    }
}
