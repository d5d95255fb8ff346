package com.ericsson.cms.epgmgmt.export;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * ETV lite export (ExportExecutor): a provider's guide in the master tables, with its headend,
 * lineup, the station's genre, user data and generic rows and the programme's cast, is written to one
 * ETV 2.0 file by schedule start time; a schedule before the start stays out.
 */
public class EtvExportJobTest {

    @Test
    public void guideOfTheProviderIsExportedToAnEtvFile() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        Provider provider = new Provider();
        provider.setName("etv-export-provider-" + System.nanoTime());
        long id = ctx.getBean(IPartnerManager.class).create(provider);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO HEADEND (PROVIDER_ID, HEADEND_ID, HEADEND_NAME, HEADEND_LOCATION, MSO_NAME, TIME_ZONE)"
                + " VALUES (?, 'HE7', 'Headend Seven', 'Kista', 'Mso Seven', 'UTC')", id);
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION, PROGRAM_GENRE, USER_DATA1)"
                + " VALUES (?, '101', 'Station One', 'ONE', 'none', 'NewsGenre', 'StationUserData')", id);
        master.update("INSERT INTO LINEUP (PROVIDER_ID, LINEUP_ID, HEADEND_ID, STATION_ID, SERVICE_TIER, TMS_CHANNEL)"
                + " VALUES (?, '1', 'HE7', '101', '1', '7')", id);
        master.update("INSERT INTO STATION_GENERIC (PROVIDER_ID, STATION_ID, ASSET, NAME, VALUE) VALUES (?, '101', 'station', 'slogan', 'AlwaysOn')", id);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", id);
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR0', 'Old Film')", id);
        master.update("INSERT INTO PROGRAM_CAST (PROVIDER_ID, PROGRAM_ID, SEQ, FIRST_NAME, LAST_NAME, ROLE) VALUES (?, 'PR1', '1', 'Anna', 'Anchorwoman', 'Host')", id);
        master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                + " VALUES (?, 'SC1', '101', 'PR1', ?, 1800, 'en', 'N')", id, Timestamp.valueOf("2030-01-01 18:00:00"));
        master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC)"
                + " VALUES (?, 'SC0', '101', 'PR0', ?, 1800, 'en', 'N')", id, Timestamp.valueOf("2029-12-30 18:00:00"));

        Map<String, Object> model = new HashMap<String, Object>();
        model.put("provider_id", String.format(" = %d ", id));
        model.put("filterByDate", true);
        model.put("dateFilter", String.format(" s.START_TIME >= %s ", DateUtils.dateToSqlTime(Timestamp.valueOf("2030-01-01 00:00:00"))));
        model.put("filterByChannels", false);
        model.put("filterByHeadends", false);
        model.put("programStationRelatedSchedule", true);
        model.put("filterByExpiredTime", false);
        ExportTaskInfo info = new ExportTaskInfo();
        info.setPartnerId(-1L);
        info.setTaskSetting(new HashMap<String, String>());

        File etv = ExportExecutor.exportToEtvFileByStartTime(info, ExportETVTypeEnum.ETV_20, model);
        String guide = FileUtils.readFileToString(etv, StandardCharsets.UTF_8);
        for (String expected : new String[] { "Spec_Version=\"2.0\"", "HE7", "Station One", "NewsGenre", "StationUserData",
                "AlwaysOn", "Evening News", "Anchorwoman", "2030-01-01T18:00:00" }) {
            assertTrue(expected + " in " + guide, guide.contains(expected));
        }
        assertFalse(guide.contains("2029-12-30"));
        assertFalse(guide.contains("Old Film"));
    }
}
