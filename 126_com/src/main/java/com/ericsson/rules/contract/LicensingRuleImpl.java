package com.ericsson.rules.contract;

import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.Collections;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The licensing rules (cms/LicensingRuleImpl/local): the rule sets of the rules engine's LICENSING
 * package, each tied to a licence by the "licenseId" parameter of its custom rules. A title falls
 * under the licences of the enabled licensing rule sets whose rules hold for it, as the rules engine
 * (cms/EventHandler/local) runs them.
 */
@Stateless
@Local(ILicensingRule.class)
public class LicensingRuleImpl implements ILicensingRule {

    /** The rule parameter naming the licence (the rule actions' key for it). */
    public static final String LICENSE_ID = "licenseId";

    public List<Long> identifyLicenses(Long titleId) {
        Title title = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class).get(titleId);
        if (title == null) {
            throw new IllegalArgumentException("Title " + titleId + " not found");
        }
        return InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class)
                .runRuler(title, licensingRuleSets()).getLicenseIds();
    }

    public LicensingRule getLicensingRule(Long licenseId) {
        for (TreRuleSet rs : licensingRuleSets()) {
            for (TreRule rule : rs.getRules() == null ? Collections.<TreRule>emptyList() : rs.getRules()) {
                if (rule instanceof TreCustomRule && ((TreCustomRule) rule).getParameters() != null) {
                    for (TreCustomRuleParameter p : ((TreCustomRule) rule).getParameters()) {
                        if (LICENSE_ID.equals(p.getName()) && p.getValue() != null
                                && String.valueOf(licenseId).equals(p.getValue().trim())) {
                            return new LicensingRule(rs.getRuleSetId(), rs.getRuleName(), licenseId);
                        }
                    }
                }
            }
        }
        return null;
    }

    private static List<TreRuleSet> licensingRuleSets() {
        return InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class)
                .getRuleSetsByPackage(TrePackage.LICENSING);
    }
}
