package com.ericsson.cms.epgmgmt.blackout.publisher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

import stubs.esni.EsniServer;

/**
 * The blackout publisher reads the receiver provider's blackout schedules from the master
 * database and sends them to the ESNI server as SCTE-224 audience, policy and media resources by
 * HTTP PUT (the ESNI stand-in on localhost; the plug-in's PRISMA_BASE_URL setting points there).
 */
public class BlackoutPublisherJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void blackoutSchedulesArePutToTheEsniServer() throws Exception {
        DataSource dataSource = EpgTestContext.get().getBean("dataSource", DataSource.class);
        long providerId = System.nanoTime() % 1000000000L;
        new JdbcTemplate(dataSource).update(
                "INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, CC, SCHEDULE_LANGUAGE, BLACKOUT)"
                        + " VALUES (?, ?, ?, ?, ?, ?, 'N', 'en', 'y')",
                providerId, "S1", "CH7", "P1", Timestamp.valueOf("2026-12-24 20:00:00"), 3600L);

        EsniServer esni = new EsniServer(0).start();
        try {
            BlackoutPublisher publisher = new BlackoutPublisher();
            publisher.setJdbcTemplate(new NamedParameterJdbcTemplate(dataSource));
            ExportTaskInfo info = new ExportTaskInfo();
            info.setTriggerSetting(Collections.singletonMap("trigger.setting.provider.id", String.valueOf(providerId)));
            publisher.setExportTaskInfo(info);
            List<PluginProperty> properties = new ArrayList<>();
            properties.add(property(BlackoutPublisher.PRISMA_BASE_URL, "http://localhost:" + esni.getPort() + "/esni"));
            properties.add(property(BlackoutPublisher.PRISMA_INIT_FLAG, "true"));
            properties.add(property(BlackoutPublisher.MEDIA_TO_CHANNEL_MAP, "sports=CH7"));

            File target = tmp.newFile("blackout.txt");
            assertTrue(publisher.toEPGFormat(null, target.getPath(), properties));

            assertNotNull(esni.getResource("/esni/audience/allDevices"));
            assertNotNull(esni.getResource("/esni/policy/allDevices/blackout"));
            String media = esni.getResource("/esni/media/sports");
            assertNotNull(esni.getResources().keySet().toString(), media);
            assertTrue(media, media.contains("S1") && media.contains("2026-12-24T20:00:00"));
        } finally {
            esni.stop();
        }
    }

    private static PluginProperty property(String name, String value) {
        PluginProperty property = new PluginProperty();
        property.setName(name);
        property.setConfiguredValue(value);
        return property;
    }
}
