/*
 * Runs an enhancement query against the database and gathers the matching programs as maps from
 * tag name to value. It can then render a list of such maps as one ETV XML document. Leading-task
 * queries run in repeated batches and their results are joined. Other query types run a single
 * query. For rendering, each map is fed into a fresh ETVProgramBuilder. The rows are marshalled
 * between a hand-written header and footer. The activity logger and task must be set on the loader
 * before conversion, because each builder receives them for its warnings.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.export.JAXBContextHolder;
import com.ericsson.cms.epgmgmt.export.bo.ProgramList;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Load the programs from db by enhancement query<br>
 * Then the programs fill etv struct
 * 
 */
public class EnhancementProgramLoader {
    private static Logger logger = LoggerFactory.getLogger(EnhancementProgramLoader.class);
    private final JAXBContextHolder jaxbContextHolder = JAXBContextHolder.getInstance();
    /**
     * Column list passed to the DataLoader, which is created once per loader and reused for every
     * query.
     */
    private final String columns[] = {"PROGRAM_ID"};

    private final DataLoader dataLoader;

    /**
     * Overwritten by each query run, so it holds only the most recent batch.
     */
    private OrderListValueMap<Map<String, String>> programs;

    private IActivityLogger activityLogger;
    private Task task;

    public EnhancementProgramLoader(DataSource dataSource) {
        dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
    }

    /**
     * Load program info from DB<br>
     * Convert these info to Map
     * 
     * @param queryBuilder
     */
    public List<Map<String, String>> loadAsMap(EnhancementQueryBuilder queryBuilder) {
        List<Map<String, String>> queryConditionsPrograms = loadPrograms(queryBuilder);
        // An empty result is only logged. The caller still receives the empty list.
        if (CollectionUtils.isEmpty(queryConditionsPrograms)) {
            logger.warn("Load the program is empty.");
        }

        return queryConditionsPrograms;
    }

    private List<Map<String, String>> loadPrograms(EnhancementQueryBuilder queryBuilder) {
        // Leading-task filtering is split across several queries instead of a single one.
        if (queryBuilder.getFilterType() == FilterTypeEnum.LEADINGTASK) {
            return queryProgramsIn(queryBuilder);
        }
        
        String querySql = queryBuilder.builderSQL();
        programs = dataLoader.load(
                querySql,
                new MetadataEnhancementDBProgramExtractor(queryBuilder
                        .getSqlPredicateFields(), queryBuilder.getDbMapToEtv()))
                .getDatas();
        if (programs.getList().isEmpty()) {
            logger.warn("WARN load programs but is empty by sql:" + querySql);
        }
        return programs.getList();
    }

    /**
     * The method for leadingtask to query in
     * 
     * @param queryBuilder
     */
    private List<Map<String, String>> queryProgramsIn(EnhancementQueryBuilder queryBuilder) {
        List<Map<String, String>> programList = new ArrayList<Map<String, String>>();
        String sql = queryBuilder.builderSQL();
        // The query builder decides how many batches there are. builderNextSQL derives each batch
        // query from the same base SQL.
        while (queryBuilder.isHasNext()) {
            String querySql = queryBuilder.builderNextSQL(sql);
            programs = dataLoader.load(
                    querySql,
                    new MetadataEnhancementDBProgramExtractor(queryBuilder
                            .getSqlPredicateFields(), queryBuilder.getDbMapToEtv()))
                    .getDatas();
            if (programs.getList().isEmpty()) {
                logger.warn("WARN load programs but is empty by sql:" + querySql);
            }
            // Batch results are appended in query order into one combined list.
            programList.addAll(programs.getList());
        }
        return programList;
    }

    private String convertProgram(ProgramList prgrams) {
        try {
            StringWriter sWriter = new StringWriter();
            fillHeader(sWriter);

            Marshaller marshaller = jaxbContextHolder.createETVMarshler();
            // Fragment mode stops JAXB from writing its own XML declaration, so the one written by
            // fillHeader stays the only one.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marshaller.marshal(prgrams, sWriter);

            fillFooter(sWriter);
            return sWriter.toString();
        } catch (PropertyException e) {
            logger.error("Fail to xml bind property.", e);
        } catch (JAXBException e) {
            logger.error("Fail to convert to etv xml.", e);
        }
        // Reached only when one of the catches above has logged an error, so every failure ends in
        // this exception.
        throw new PluginFrameworkException("Failed to convert to etv xml.");
    }
    
    private void fillHeader(StringWriter sWriter) {
        sWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The root element and its attributes are written as fixed text, so changes to the schema
        // reference are made here and not on the JAXB classes.
        sWriter.write("<GuideData xmlns:fn=\"http://www.w3.org/2005/02/xpath-functions\" xmlns:xdt=\"http://www.w3.org/2005/xpath-datatypes\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        sWriter.write("xsi:noNamespaceSchemaLocation=\"ETV_EPG_2_1.xsd\" Spec_Version=\"2.1\"");
        sWriter.write(">\n<SlicerGuideData>\n");

    }

    private void fillFooter(StringWriter sWriter) {
        sWriter.write("</SlicerGuideData>\n</GuideData>");
    }

    /**
     * programs reference from search result<br> converted to etv xml
     * 
     * @param porgramsMap
     * @return the etv xml, or null if the conversion fails
     */
    public String convertToEtvPrograms(List<Map<String, String>>porgramsMap) {
        // Any failure, including the exception thrown by convertProgram or a reflection error from
        // the builder, is logged and turned into a null return. Callers must handle null.
        try {
            ProgramList programList = new ProgramList();
            for (Map<String, String> programsMap : porgramsMap) {
                programList.getPrograms().add(getProgramRow(programsMap));
            }
            return convertProgram(programList);
        } catch (Exception e) {
            logger.error("Fail to convert programs to etv xml.", e);
            return null;
        }
    }
    
    private RowTypeSGDPROGRAM getProgramRow(Map<String, String> porgramMap) throws Exception {
        // A new builder for every map keeps fields from one program out of the next.
        ETVProgramBuilder builder = new ETVProgramBuilder();
        builder.setActivityLogger(activityLogger);
        builder.setTask(task);
        // The DATABASE_KEY value labels this program's warnings. A map without it produces
        // warnings showing null.
        builder.setProgramId(porgramMap.get(ETVProgramBuilder.KEY_PROGRAM_ID));

        // Fields are applied in the map's iteration order. Order matters only for list tags, whose
        // values are appended, since description slots are fixed by index.
        for (Map.Entry<String, String> entry : porgramMap.entrySet()) {
            builder.setField(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
    
    public void setActivityLogger(IActivityLogger activityLogger) {
        this.activityLogger = activityLogger;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
