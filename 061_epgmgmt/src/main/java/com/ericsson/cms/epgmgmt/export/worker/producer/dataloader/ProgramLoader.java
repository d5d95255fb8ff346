/*
 * Loads program rows and seven related tables (generics, cast, credits, ratings, and audio and
 * subtitle components), each into its own ordered multi-value map. Most loads use the DataLoader's
 * PROGRAM_ID column list. The two component attribute loads pass PROGRAM_ID, TYPE and LANGUAGE
 * instead. load runs all nine queries one after another, and the getters return null until it has
 * been called.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.AudioComponentType;
import com.ericsson.cms.epgmgmt.export.bo.AudioComponentTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLETypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.CREDITSNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.CREDITSNAMEROLETypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.ComponentAttribute;
import com.ericsson.cms.epgmgmt.export.bo.ComponentAttributeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RatingType;
import com.ericsson.cms.epgmgmt.export.bo.RatingTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAMExtractor;
import com.ericsson.cms.epgmgmt.export.bo.SubtitleComponentType;
import com.ericsson.cms.epgmgmt.export.bo.SubtitleComponentTypeExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;

public class ProgramLoader {
    private static final String SQL_PROGRAM = "select * from exp_PROGRAM order by program_id";

    /**
     * Generic rows are ordered by Name, so each program's generics come out in name order.
     */
    private static final String SQL_PROGRAM_GENERIC = "select * from exp_PROGRAM_GENERIC order by Name";

    /**
     * Only five named columns are selected, with SEQ order giving the cast order within each
     * program; the credits query below follows the same pattern.
     */
    private static final String SQL_PROGRAM_CAST = "select FIRST_NAME, LAST_NAME, ROLE, SEQ, PROGRAM_ID from exp_PROGRAM_CAST order by SEQ";

    private static final String SQL_PROGRAM_CREDITS = "select FIRST_NAME, LAST_NAME, ROLE, SEQ, PROGRAM_ID from exp_PROGRAM_CREDITS order by SEQ";

    /**
     * Ratings are ordered by Authority.
     */
    private static final String SQL_PROGRAM_RATING = "select * from exp_PROGRAM_RATING order by Authority";

    /**
     * distinct gives one row per program, Type and Language combination, while the query below
     * keeps every attribute row of each component.
     */
    private static final String SQL_PROGRAM_AUDIO_TL = "select distinct Type, Language, PROGRAM_ID from exp_PROGRAM_AUDIO_COMP order by Type,Language";

    private static final String SQL_PROGRAM_AUDIO = "select * from exp_PROGRAM_AUDIO_COMP order by Attribute_Type";

    private static final String SQL_PROGRAM_SUBTITLE_TL = "select distinct Type, Language, PROGRAM_ID from exp_PROGRAM_SUBTITLE_COMP order by Type,Language";

    /**
     * Like the audio pair above, subtitles have a distinct type-language query and a full
     * attribute query ordered by Attribute_Type.
     */
    private static final String SQL_PROGRAM_SUBTITLE = "select * from exp_PROGRAM_SUBTITLE_COMP order by Attribute_Type";


    /**
     * This is the column list the DataLoader is built with; the loads that pass no columns of
     * their own use it.
     */
    private final String[] columns = { "PROGRAM_ID" };
    private final String[] columnsTypeLanguange = {"TYPE","LANGUAGE"};
    /**
     * commons-lang addAll builds the new array with the first array's component type, so the cast
     * to String[] holds. The result is {"PROGRAM_ID","TYPE","LANGUAGE"}.
     */
    private final String[] columnsProgramIdTypeLanguange = (String[]) ArrayUtils.addAll(columns, columnsTypeLanguange);

    private final DataLoader dataLoader;

    private OrderListValueMap<RowTypeSGDPROGRAM> programs;
    private OrderListValueMap<GenericType> generics;
    private OrderListValueMap<CASTNAMEROLEType> casts;
    private OrderListValueMap<CREDITSNAMEROLEType> credits;
    private OrderListValueMap<RatingType> ratings;
    private OrderListValueMap<ComponentAttribute> audioComponentAttributes;
    private OrderListValueMap<AudioComponentType> audioComponentTypes;
    private OrderListValueMap<ComponentAttribute> subtitleComponentAttributes;
    private OrderListValueMap<SubtitleComponentType> subtitleComponentTypes;



    /** The selects of the later export by table name (ExportExecutor); a table without one keeps its exp_ query. */
    private final Map<String, String> sqlTemplates;

    public ProgramLoader(DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        dataLoader = new DataLoader(dataSource,columns, new ExceptionHandler());
    }

    public void load(){
        // Each query looks for a template under its table key first. The two type-language queries
        // use their own keys ending in _TL, separate from the attribute keys.
        programs = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM", SQL_PROGRAM), new RowTypeSGDPROGRAMExtractor()).getDatas();

        generics = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_GENERIC", SQL_PROGRAM_GENERIC), new GenericTypeExtractor()).getDatas();

        casts = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_CAST", SQL_PROGRAM_CAST), new CASTNAMEROLETypeExtractor()).getDatas();
        credits = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_CREDITS", SQL_PROGRAM_CREDITS), new CREDITSNAMEROLETypeExtractor()).getDatas();

        ratings = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_RATING", SQL_PROGRAM_RATING), new RatingTypeExtractor()).getDatas();

        // The extra column array overrides the default PROGRAM_ID list for this load only.
        // Attribute rows are therefore read with program, type and language columns, which lets
        // them be matched to the distinct type-language rows loaded next.
        audioComponentAttributes = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_AUDIO_COMP", SQL_PROGRAM_AUDIO), new ComponentAttributeExtractor(),columnsProgramIdTypeLanguange).getDatas();
        audioComponentTypes = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_AUDIO_COMP_TL", SQL_PROGRAM_AUDIO_TL), new AudioComponentTypeExtractor()).getDatas();

        // The same ComponentAttributeExtractor and three-column list serve subtitles, so audio and
        // subtitle attributes share one row shape.
        subtitleComponentAttributes = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_SUBTITLE_COMP", SQL_PROGRAM_SUBTITLE), new ComponentAttributeExtractor(),columnsProgramIdTypeLanguange).getDatas();
        subtitleComponentTypes = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "PROGRAM_SUBTITLE_COMP_TL", SQL_PROGRAM_SUBTITLE_TL), new SubtitleComponentTypeExtractor()).getDatas();
    }

    public OrderListValueMap<GenericType> getGenerics() {
        return generics;
    }

    public OrderListValueMap<RowTypeSGDPROGRAM> getPrograms() {
        return programs;
    }

    public OrderListValueMap<CASTNAMEROLEType> getCasts() {
        return casts;
    }

    public OrderListValueMap<CREDITSNAMEROLEType> getCredits() {
        return credits;
    }

    public OrderListValueMap<RatingType> getRatings() {
        return ratings;
    }

    public OrderListValueMap<ComponentAttribute> getAudioComponentAttributes() {
        return audioComponentAttributes;
    }

    public OrderListValueMap<AudioComponentType> getAudioComponentTypes() {
        return audioComponentTypes;
    }

    public OrderListValueMap<ComponentAttribute> getSubtitleComponentAttributes() {
        return subtitleComponentAttributes;
    }

    public OrderListValueMap<SubtitleComponentType> getSubtitleComponentTypes() {
        return subtitleComponentTypes;
    }
}
