package com.ericsson.cms.epgmgmt.service;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The memory database helpers as the merge uses them: the production tables are made in H2 by the
 * staging scripts, a provider's master rows copied in (not another provider's), its master rows cleared,
 * the rows changed in memory and copied back to the master; the other provider's rows stay.
 */
public class StagingReplicationJobTest {

    @Test
    public void providersRowsGoToMemoryAndBack() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        long[] ids = new long[2];
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        for (int i = 0; i < 2; i++) {
            Provider provider = new Provider();
            provider.setName("staging-provider-" + i + "-" + System.nanoTime());
            ids[i] = partners.create(provider);
            master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION, UPDATE_DATE) VALUES (?, '1', ?, 'C', 'none', ?)",
                    ids[i], "Station " + i, new Timestamp(System.currentTimeMillis()));
        }
        EpgDbStore store = ctx.getBean(EpgDbStoreFactory.class).create();
        JdbcTemplate memory = new JdbcTemplate(ctx.getBean(EpgDbStoreFactory.class).getH2DataSource());
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("provider_id", ids[0]);
        com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal.setPartnerId(ids[0]); // as the merge's job thread has it

        store.copyMasterDBProdToH2Prod(model, "");
        assertEquals("[{PROVIDER_ID=" + ids[0] + ", STATION_NAME=Station 0}]",
                memory.queryForList("SELECT PROVIDER_ID, STATION_NAME FROM STATION").toString());

        // the merge clears the provider's master production rows once they are in memory, then writes them back
        store.truncateOracleProduction(ids[0], "");
        assertEquals(Integer.valueOf(0), master.queryForObject("SELECT COUNT(*) FROM STATION WHERE PROVIDER_ID = ?", Integer.class, ids[0]));
        memory.update("UPDATE STATION SET STATION_NAME = 'Renamed' WHERE PROVIDER_ID = ?", ids[0]);
        store.copyH2ProdToMasterDBProd(model);
        assertEquals("Renamed", master.queryForObject("SELECT STATION_NAME FROM STATION WHERE PROVIDER_ID = ?", String.class, ids[0]));
        assertEquals("Station 1", master.queryForObject("SELECT STATION_NAME FROM STATION WHERE PROVIDER_ID = ?", String.class, ids[1]));
    }
}
