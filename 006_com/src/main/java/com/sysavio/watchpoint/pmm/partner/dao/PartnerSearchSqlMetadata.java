package com.sysavio.watchpoint.pmm.partner.dao;

/**
 * A partner search query (HQL) and which of its optional named parameters it holds: userName,
 * type and searchIds.
 */
public class PartnerSearchSqlMetadata {

    private final String sql;
    private final boolean specifyUserName;
    private final boolean specifyType;
    private final boolean specifyPartnerIds;

    public PartnerSearchSqlMetadata(String sql, boolean specifyUserName, boolean specifyType, boolean specifyPartnerIds) {
        this.sql = sql;
        this.specifyUserName = specifyUserName;
        this.specifyType = specifyType;
        this.specifyPartnerIds = specifyPartnerIds;
    }

    public String getSql() {
        return sql;
    }

    public boolean isSpecifyUserName() {
        return specifyUserName;
    }

    public boolean isSpecifyType() {
        return specifyType;
    }

    public boolean isSpecifyPartnerIds() {
        return specifyPartnerIds;
    }
}
