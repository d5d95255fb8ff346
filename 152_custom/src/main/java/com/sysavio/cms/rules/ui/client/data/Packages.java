package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The rule packages a rule set belongs to; the name is the package name the rule manager stores
 * (TreRuleSet's package).
 */
public enum Packages implements IsSerializable {
    VALIDATION, NORMALIZATION, DISTRIBUTION
}
