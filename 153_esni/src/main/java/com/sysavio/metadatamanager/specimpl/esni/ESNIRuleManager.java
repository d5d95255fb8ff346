/*
 * Rule manager bound to the ESNI spec through the inherited spec field.
 */
package com.sysavio.metadatamanager.specimpl.esni;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

public class ESNIRuleManager extends RuleManagerBase {

    public ESNIRuleManager() {
        spec = "ESNI";
    }
}
