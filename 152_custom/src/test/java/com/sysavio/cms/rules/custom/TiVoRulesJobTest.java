/*
 * Builds a validation rule set holding one custom rule that names the CheckAssetEncrypted class.
 * It also builds a title whose asset is a package group with a movie item and an encrypted item
 * carrying different ids. It then runs RuleExecutionHandler.runRuler on them and checks the single
 * message that comes back.
 */
package com.sysavio.cms.rules.custom;

import static org.junit.Assert.assertEquals;

import com.sysavio.cms.rules.custom.validation.CheckAssetEncrypted;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A TiVo title check (152) in a validation rule set, run through the rules engine:
 * an encrypted asset that names another movie than the title's is reported as an error of the rule
 * set, with the check's name.
 */
public class TiVoRulesJobTest {

    @Test
    public void encryptedAssetOfAnotherMovieIsAValidationError() {
        // The rule refers to the check only by class name, so moving or renaming that class
        // changes what runs here.
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName(CheckAssetEncrypted.class.getName());
        rule.setParameters(new ArrayList<TreCustomRuleParameter>());
        TreRuleSet rs = new TreRuleSet();
        rs.setRuleSetId(7);
        // The rule set name becomes the prefix of the expected message, joined to the check's own
        // text by a colon and a space.
        rs.setRuleName("TiVo encryption");
        rs.setTpackage(new TrePackage(TrePackage.VALIDATION));
        List<TreRule> rules = new ArrayList<TreRule>();
        rules.add(rule);
        rs.setRules(rules);

        Item movie = new Item();
        movie.setType("MOVIE");
        // The movie's id MOVIE0001 differs from the encrypted item's MOVIE0002; that mismatch is
        // what the check must report.
        movie.addField(new Field("/tns:Fields/tns:Identifier/tns:Id", "MOVIE0001"));
        Item encrypted = new Item();
        encrypted.setType("ENCRYPTED");
        encrypted.addField(new Field("/tns:Fields/tns:Encryption/tns:Asset/tns:Identifier/tns:Id", "MOVIE0002"));
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        pkg.addChild(movie);
        pkg.addChild(encrypted);
        Title title = new Title();
        // The package group becomes the title's asset tree that the rules run against.
        title.setAsset(pkg);

        RuleResults results = new RuleExecutionHandler().runRuler(title, Collections.singletonList(rs));

        // Exactly one message is expected, since the one rule fires once.
        assertEquals(1, results.getMessages().size());
        assertEquals("TiVo encryption: Asset encrypted", results.getMessages().get(0).getMessage());
    }
}
