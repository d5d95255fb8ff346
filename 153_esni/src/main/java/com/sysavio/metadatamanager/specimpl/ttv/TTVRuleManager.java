package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.specimpl.RuleManagerBase;

/** The rules of the internal (TTV) specification. */
public class TTVRuleManager extends RuleManagerBase {

    public TTVRuleManager() {
        spec = "TTV";
    }
}
