/*
 * Drives title custom rules end to end. Each test builds a package Group with child Items and
 * wraps it in a Title. It then either runs a one-rule normalization rule set through
 * RuleExecutionHandler.runRuler or calls a rule's runRule directly with a parameter map, and
 * checks isModified and the changed fields. Rule sets name their rule by class name and pass its
 * settings as name-value parameters. The property-copy test binds a title-manager proxy in a stub
 * naming service, and the display-asset test injects a settings file by reflection; both undo this
 * in finally blocks.
 */
package com.ericsson.cms.customrules.normalization.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.rules.service.RuleExecutionHandler;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * Title custom rules: a normalization rule set naming a title custom rule by class, run by
 * the rules engine's RuleExecutionHandler on a title; the title comes back changed.
 */
public class TitleCustomRulesJobTest {

    /**
     * Shared by the rule's FieldXPath1 parameter and the title's field, so both name the same
     * field.
     */
    private static final String NAME = "/tns:Fields/tns:Name/@value";

    /**
     * Builds one name-value parameter of a custom rule.
     */
    private static TreCustomRuleParameter param(String name, String value) {
        TreCustomRuleParameter p = new TreCustomRuleParameter();
        p.setName(name);
        p.setValue(value);
        return p;
    }

    @Test
    public void normalizationRuleSetChangesTheTitle() {
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName(StringTailor.class.getName());
        List<TreCustomRuleParameter> params = new ArrayList<TreCustomRuleParameter>();
        params.add(param("FieldXPath1", NAME));
        // Matches optional whitespace followed by the literal "(HD)", with the parentheses
        // escaped. On "Casablanca (HD)" it covers " (HD)", which leaves the expected "Casablanca".
        params.add(param("RegularExpression1", "\\s*\\(HD\\)"));
        rule.setParameters(params);
        TreRuleSet rs = new TreRuleSet();
        rs.setRuleName("Trim HD");
        // The NORMALIZATION package marks this as a normalization rule set.
        rs.setTpackage(new TrePackage(TrePackage.NORMALIZATION));
        List<TreRule> rules = new ArrayList<TreRule>();
        rules.add(rule);
        rs.setRules(rules);

        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Item t = new Item();
        t.setType("TITLE");
        t.addField(new Field(NAME, "Casablanca (HD)"));
        pkg.addChild(t);
        Title title = new Title();
        title.setAsset(pkg);

        RuleResults results = new RuleExecutionHandler().runRuler(title, Collections.singletonList(rs));
        assertTrue(results.isModified());
        // getAssets("TITLE") returns the Item typed TITLE, and its first field at NAME must now
        // hold the trimmed value.
        assertEquals("Casablanca", results.getTitle().getAssets("TITLE").get(0).getFirstField(NAME).getValue());
    }

    @Test
    public void copyAssetFieldsReachesEachPlatformOfAListWrittenWithSpaces() {
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName(CopyAssetFields.class.getName());
        List<TreCustomRuleParameter> params = new ArrayList<TreCustomRuleParameter>();
        params.add(param(CopyAssetFields.FROM_ASSET_PLATFORM, "MOVIE"));
        // The target list has a space after its comma. Both HD and SD must still be reached, so
        // "HD, SD" has to be split and each part trimmed.
        params.add(param(CopyAssetFields.TO_ASSET_PLATFORM_LIST, "HD, SD"));
        rule.setParameters(params);
        TreRuleSet rs = new TreRuleSet();
        rs.setRuleName("Copy movie fields");
        rs.setTpackage(new TrePackage(TrePackage.NORMALIZATION));
        List<TreRule> rules = new ArrayList<TreRule>();
        rules.add(rule);
        rs.setRules(rules);

        Group pkg = new Group();
        pkg.setType("PACKAGE");
        // The source and both targets share the MOVIE type. Only the platform field, which the
        // source lacks, tells the targets apart.
        Item source = new Item();
        source.setType("MOVIE");
        source.addField(new Field("/Fields/Title", "Casablanca"));
        pkg.addChild(source);
        Item hd = new Item();
        hd.setType("MOVIE");
        hd.addField(new Field(CopyAssetFields.FIELD_PLATFORM, "HD"));
        pkg.addChild(hd);
        Item sd = new Item();
        sd.setType("MOVIE");
        sd.addField(new Field(CopyAssetFields.FIELD_PLATFORM, "SD"));
        pkg.addChild(sd);
        Title title = new Title();
        title.setAsset(pkg);

        RuleResults results = new RuleExecutionHandler().runRuler(title, Collections.singletonList(rs));
        assertTrue(results.isModified());
        // The original Item objects are checked, so the rule must change the package's items in
        // place.
        assertEquals("Casablanca", hd.getFirstField("/Fields/Title").getValue());
        assertEquals("Casablanca", sd.getFirstField("/Fields/Title").getValue());
    }

    @Test
    public void copyTreeNodeObjectForUASkipsAPackageWithoutATitleAsset() {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Item movie = new Item();
        movie.setType("MOVIE");
        pkg.addChild(movie);
        Title title = new Title();
        title.setAsset(pkg);

        // Only a MOVIE item is present, so with no TITLE asset the results come back unmodified.
        assertFalse(new CopyTreeNodeObjectForUA().runRule(new HashMap<String, Object>(), title).isModified());
    }

    @Test
    public void copyPropertyToMultipleFieldsWithoutASeparatorKeepsTheWholeValue() {
        // Installs a naming stub and binds a dynamic proxy under the title manager's lookup name.
        // Its getProperty answers "Drama", and every other method returns null.
        HostNaming.install();
        HostNaming.bind("cms/TitleManagerProxy/local", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ITitleManager.class }, (p, m, a) -> "getProperty".equals(m.getName()) ? "Drama" : null));
        try {
            Group pkg = new Group();
            pkg.setType("PACKAGE");
            Item t = new Item();
            t.setType("TITLE");
            t.addField(new Field("/Fields/Genres/Genre", "Comedy"));
            pkg.addChild(t);
            Title title = new Title();
            // The proxy ignores its arguments, so any id would give "Drama".
            title.setId(7L);
            title.setAsset(pkg);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("PropertyName", "GENRE");
            params.put("FieldXPath", "/Fields/Genres/Genre");
            // With MultipleField true and no separator parameter, the whole "Drama" value replaces
            // the existing "Comedy" and exactly one Genre field is left.
            params.put("MultipleField", Boolean.TRUE);

            RuleResults results = new CopyPropertyToMetadata().runRule(params, title);
            assertTrue(results.isModified());
            assertEquals(1, t.getFields("/Fields/Genres/Genre").size());
            assertEquals("Drama", t.getFirstField("/Fields/Genres/Genre").getValue());
        } finally {
            // Clears the bindings so that later tests do not see the proxy.
            HostNaming.clear();
        }
    }

    /**
     * CreateOrUpdateDisplayAsset keyed on the licensing window (StartUTC compared by OVERLAP): a
     * display asset without a window start or end is open on that side, so it is the offer updated.
     */
    @Test
    public void displayAssetWithoutAWindowIsTheOfferOfAnyWindow() throws Exception {
        // A temporary properties file that compares StartUTC by OVERLAP and gives svod as the
        // Range entry of Offer_Asset_Type.
        java.io.File settings = java.io.File.createTempFile("offer-param-validation", ".properties");
        org.apache.commons.io.FileUtils.writeStringToFile(settings, "StartUTC=OVERLAP\nOffer_Asset_Type.Range=svod\n", "UTF-8");
        CreateOrUpdateDisplayAsset rule = new CreateOrUpdateDisplayAsset(MediaFirstOfferType.Subscription, Arrays.asList(
                MediaFirstOfferParam.START_UTC, MediaFirstOfferParam.END_UTC, MediaFirstOfferParam.OFFER_ASSET_TYPE), "Offer");
        // The rule's private config field is replaced by reflection, so the rule reads the
        // temporary file instead of whatever settings it loaded itself.
        java.lang.reflect.Field config = CreateOrUpdateDisplayAsset.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(rule, new com.ericsson.cms.prepack.common.DetectableProperties(settings));
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Item display = new Item();
        display.setType("DISPLAY");
        pkg.addChild(display);
        Title title = new Title();
        title.setAsset(pkg);
        Map<String, Object> params = new HashMap<String, Object>();
        // OFFER_KEY names StartUTC as the key on which an existing display asset is matched.
        params.put(CreateOrUpdateDisplayAsset.OFFER_KEY, "StartUTC");
        params.put("startUTC", "2024-01-01T00:00:00");
        params.put("endUTC", "2024-02-01T00:00:00");
        params.put("offerAssetType", "svod");
        try {
            assertTrue(rule.runRule(params, title).isModified());
        } finally {
            // The file is deleted even if the assertion fails.
            settings.delete();
        }
        // Exactly one DISPLAY asset remains, so the existing asset was updated and no second one
        // was created. Its start field now holds the start value that was passed in.
        assertEquals(1, title.getAssets("DISPLAY").size());
        assertEquals("2024-01-01T00:00:00", display.getFirstField(MediaFirstOfferParam.START_UTC.getxPath()).getValue());
    }
}
