/*
 * Removes all stored data of one provider as a Runnable: rows keyed by its id in the configured
 * staging tables, then in the production tables, then ENTITY_MAPPING rows whose partner_id is that
 * id, and finally the provider's image folder on disk. The table lists are comma separated strings
 * injected by setters. setProvider must be called before run because every step reads
 * provider.getId().
 */
package com.ericsson.cms.epgmgmt.background;

import com.ericsson.cms.epgmgmt.config.ConfigruationKeyEnum;
import com.ericsson.cms.epgmgmt.config.IConfigurationService;
import com.ericsson.cms.epgmgmt.entity.Provider;

import java.io.File;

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
    private static final String DELETE_SQL = "delete from %s where provider_id = ?";
    private JdbcTemplate jdbcTemplate;
    private String productionTables;
    private String stagingTables;
    private Provider provider;
    private IConfigurationService configurationService;

    @Override
    @Transactional
    public void run() {
        // A database error thrown by any table step is not caught, so it ends run before the later
        // steps; a failure deleting the image folder is only logged.
        cleanStagingingTables();
        cleanProdutionTables();
        cleanExtraTables();
        cleanImageFiles();
    }
    private void cleanImageFiles(){
        String fileLocation = configurationService.get(ConfigruationKeyEnum.IMAGE_STORE_LOCATION.getValue());
        if(StringUtils.isBlank(fileLocation)){
            logger.warn("image store location is empty!");
            return;
        }
        // With location /data/images and provider id 7, the folder deleted is /data/images/7 on
        // Unix.
        String providerImageFilesFolder = fileLocation+ File.separator +provider.getId();
        try {
            FileUtils.deleteDirectory(new File(providerImageFilesFolder));
            logger.info("Image files folder {} has been deleted.",providerImageFilesFolder);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            logger.error(" Unable to delete {} {}", providerImageFilesFolder, e.getMessage());
        }
    }
    private void cleanStagingingTables(){
        cleanTables(stagingTables);
    }
    private void cleanProdutionTables() {
        cleanTables(productionTables);
    }

    // Tables are cleaned in reverse order of the configured comma separated list.
    private void cleanTables(String tableStr){
        // The pattern accepts a comma followed by any spaces, so "a, b,c" gives a, b and c, and
        // deletion then runs on c, then b, then a.
        String[] tables = tableStr.split("\\,\\s*");
        for(int i=tables.length-1; i>=0;i--){
            executeSql(provider.getId(),tables[i]);
        }
    }
    
    private void executeSql(long providerId,String table){
        // The table name is placed into the statement text, while the provider id is bound as the
        // single parameter.
        int result=jdbcTemplate.update(String.format(DELETE_SQL,table),new Object[]{providerId});
        logger.info("{} records have been delete from {} ",result,table);
    }

    private void cleanExtraTables(){
        int result=jdbcTemplate.update("delete from ENTITY_MAPPING where partner_id = ?",new Object[]{provider.getId()});
        logger.info("{} records have been delete from {} ",result,"ENTITY_MAPPING");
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
    public void setConfigurationService(IConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

}
