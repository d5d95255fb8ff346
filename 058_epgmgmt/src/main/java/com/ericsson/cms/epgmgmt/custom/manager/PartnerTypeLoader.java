/*
 * Looks up one partner's type in the partner table by the ID given at construction and maps the
 * text value to PartnerTypeEnum. queryPartnerType builds the SQL, runs it through the injected
 * ISqlExecutor and converts the single string result.
 */
package com.ericsson.cms.epgmgmt.custom.manager;

import com.ericsson.cms.epgmgmt.custom.rule.ISqlExecutor;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;

public class PartnerTypeLoader {

    private ISqlExecutor sqlExecutor;
    private long providerID;

    private static final String SELECT_PARTNER_SQL = "SELECT partner_type FROM partner WHERE  ID= ";

    public PartnerTypeLoader(ISqlExecutor sqlExecutor, long providerID) {
        super();
        this.sqlExecutor = sqlExecutor;
        this.providerID = providerID;
    }

    public PartnerTypeEnum queryPartnerType() throws Exception {
        String partnerType = sqlExecutor.queryForString(queryPartnerTypeSql());
        return getPartnerTypeEnum(partnerType);
    }

    // convert the partner type to enum
    public PartnerTypeEnum getPartnerTypeEnum(String partnerType) {
        // The match ignores case, so "Provider" or "PROVIDER" give Provider; any other value,
        // including null, falls through to Receiver.
        if ("provider".equalsIgnoreCase(partnerType)) {
            return PartnerTypeEnum.Provider;
        }
        return PartnerTypeEnum.Receiver;
    }

    public String queryPartnerTypeSql() {
        return SELECT_PARTNER_SQL + providerID;
    }

}
