/*
 * Removes everything stored for one provider: its rows in the configured staging and production
 * tables, the rules and entity mappings tied to its custom fields, and its image folder. A caller
 * sets the provider and the injected collaborators, then calls run(). The clean steps run in a
 * fixed order, and each one reads the provider id from the shared provider field, so the provider
 * must be set before run().
 */
package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.CrawlerOperationEnum;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class EPGDeleteProviderData implements Runnable {

    private final Logger logger = LoggerFactory.getLogger(EPGDeleteProviderData.class);

    /**
     * The table name is filled in by String.format and the provider id is bound to the
     * placeholder, so every configured table needs a provider_id column.
     */
    private static final String DELETE_SQL = "delete from %s where provider_id = ?";

    /**
     * Finds rules linked to the provider through ENTITY_MAPPING, either by a clause's mapping or
     * mapped value or by a predicate's. The union drops duplicates, so a rule matched both ways is
     * handled once. The provider id is bound twice, once for each half.
     */
    private static final String RULES_USING_PROVIDER_FIELDS = "select rc.RULE_ID from RULE_CLAUSE_MAPPING rc join CLAUSE c on c.ID = rc.CLAUSE_ID"
            + " join ENTITY_MAPPING em on em.ID in (c.ENTITY_MAPPING, c.MAPPED_VALUE) where em.PARTNER_ID = ? union select p.RULE_ID"
            + " from PREDICATE p join ENTITY_MAPPING em on em.ID in (p.ENTITY_MAPPING, p.MAPPED_VALUE) where em.PARTNER_ID = ?";

    private JdbcTemplate jdbcTemplate;

    private String productionTables;

    private String stagingTables;

    private Provider provider;
    
    private IConfigurationService configurationService;

    private HazelcastManager hzManager;

    @Override
    @Transactional
    public void run() {
        // Crawlers get STOP before the first delete and START once the work ends, even if it fails.
        notifyImageCrawlingStop();
        try {
            // Staging rows go before production rows, and both go before the rule and mapping
            // rows. Image files go last, once the database work is done.
            cleanStagingingTables();
            cleanProdutionTables();
            cleanExtraTables();
            cleanImageFiles();
        } finally {
            notifyImageCrawlingStart();
        }
    }

    private void cleanImageFiles(){

        String fileLocation = configurationService.get(ConfigruationKeyEnum.IMAGE_STORE_LOCATION.getValue());

        // A blank location only skips the file removal, with a warning; the database deletes
        // already made stand.
        if (StringUtils.isBlank(fileLocation)) {
            logger.warn("image store location is empty!");
            return;
        }
        // For example, location /images and provider id 42 give /images/42 where the separator is
        // a slash.
        String providerImageFilesFolder = fileLocation + File.separator + provider.getId();

        try {
            FileUtils.deleteDirectory(new File(providerImageFilesFolder));
            logger.info("Image files folder {} has been deleted.", providerImageFilesFolder);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            logger.error(" Unable to delete {} {}", providerImageFilesFolder, e.getMessage());
        }
    }
    
    private void notifyImageCrawlingStart(){
        
        hzManager.getCrawlerTopic().publish(new CrawlerTopicMessage(CrawlerOperationEnum.START));
    }
    
    private void notifyImageCrawlingStop(){
        hzManager.getCrawlerTopic().publish(new CrawlerTopicMessage(CrawlerOperationEnum.STOP));
    }

    private void cleanStagingingTables() {

        cleanTables(stagingTables);
    }
    
    private void cleanProdutionTables() {
        cleanTables(productionTables);
    }
    
    private void cleanTables(String tableStr){
        // Splits on a comma followed by any spaces, so "a, b,c" gives a, b and c.
        String[] tables = tableStr.split(",\\s*");

        // Tables are emptied from last to first: for "a, b, c" the order is c, b, a. A list
        // written parent-first therefore has its dependent tables cleared before the tables they
        // refer to.
        for (int i = tables.length - 1; i >= 0; i--) {
            executeSql(provider.getId(), tables[i]);
        }
    }

    private void executeSql(long providerId, String table) {

        int result = jdbcTemplate.update(String.format(DELETE_SQL, table), providerId);

        logger.info("{} records have been delete from {} ", result, table);
    }

    private void cleanExtraTables() {

        // the rules whose clauses or predicates use the provider's custom fields go first (CLAUSE and PREDICATE
        // refer to ENTITY_MAPPING), each with its clauses, predicates and group places
        for (Long rule : jdbcTemplate.queryForList(RULES_USING_PROVIDER_FIELDS, Long.class, provider.getId(), provider.getId())) {
            // Clause ids are read before RULE_CLAUSE_MAPPING is emptied for this rule, because
            // after that delete they could no longer be found.
            List<Long> clauses = jdbcTemplate.queryForList("select CLAUSE_ID from RULE_CLAUSE_MAPPING where RULE_ID = ?", Long.class, rule);
            // Rows that refer to the rule are removed before the CLAUSE and RULE rows themselves.
            for (String table : new String[] { "NORM_GROUP_RULE_MAPPING", "VALID_GROUP_RULE_MAPPING", "CUSTOM_RULE_DATA", "RULE_CLAUSE_MAPPING", "PREDICATE" }) {
                jdbcTemplate.update("delete from " + table + " where RULE_ID = ?", rule);
            }
            for (Long clause : clauses) {
                jdbcTemplate.update("delete from CLAUSE where ID = ?", clause);
            }
            jdbcTemplate.update("delete from RULE where ID = ?", rule);
        }
        // Runs after the rule loop, so no remaining clause or predicate points at the mappings
        // being removed.
        int result = jdbcTemplate.update("delete from ENTITY_MAPPING where partner_id = ?", provider.getId());

        logger.info("{} records have been delete from {} ", result, "ENTITY_MAPPING");
    }

    @Required
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {

        this.jdbcTemplate = jdbcTemplate;
    }

    @Required
    public void setProductionTables(String productionTables) {

        this.productionTables = productionTables;
    }

    @Required
    public void setStagingTables(String stagingTables) {

        this.stagingTables = stagingTables;
    }
    
    @Autowired
    @Required
    public void setConfigurationService(IConfigurationService configurationService){
        this.configurationService = configurationService;
    }

    /**
     * Not marked required, yet every clean step reads the provider id.
     */
    public void setProvider(Provider provider) {

        this.provider = provider;
    }
    
    @Autowired
    @Required
    public void setHzManager(HazelcastManager hzManager){
        this.hzManager = hzManager;
    }

}
