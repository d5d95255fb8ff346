/*
 * Loads program rows together with their generics, cast, credits, ratings and audio and subtitle
 * components, and attaches these to each program. It then queues the programs, followed by a
 * marker row whose key is "done". In the mixed format it also asks the shared ScheduleProducer for
 * each program's schedules and stores them on the program. That call runs ScheduleProducer's
 * synchronized, load-once step from this thread if it has not already run. The publisher id in the
 * result comes from that ScheduleProducer rather than from a constructor argument.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.AudioComponentType;
import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.CREDITSNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.ComponentAttribute;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RatingType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.SubtitleComponentType;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.ProgramLoader;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

public class ProgramProducer implements Callable<ProducerExportResult> {

    private final BlockingQueue<RowTypeSGDPROGRAM> programQueue;

    private final boolean isEtvMix;

    /**
     * Shared with GuideDataProducer; it supplies the publisher id and, in the mixed format, the
     * schedules for each program.
     */
    private final ScheduleProducer scheduleProducer;

    /**
     * Created inside call after loading, not in the constructor.
     */
    private ProducerExportResult geProducer;

    private OrderListValueMap<RowTypeSGDPROGRAM> programs;

    private OrderListValueMap<GenericType> generics;

    private OrderListValueMap<CASTNAMEROLEType> casts;

    private OrderListValueMap<CREDITSNAMEROLEType> credits;

    private OrderListValueMap<RatingType> ratings;

    /**
     * Component attributes are keyed by program, component type and language, not by program
     * alone.
     */
    private OrderListValueMap<ComponentAttribute> audioComponentAttributes;

    private OrderListValueMap<AudioComponentType> audioComponentTypes;

    private OrderListValueMap<ComponentAttribute> subtitleComponentAttributes;

    private OrderListValueMap<SubtitleComponentType> subtitleComponentTypes;

    private final ProgramLoader programLoader;

    /**
     * constructor for ProgramProducer
     * 
     * @param programQueue
     * @param isEtvMix
     * @param dataSource
     * @param scheduleProducer
     */
    public ProgramProducer(final BlockingQueue<RowTypeSGDPROGRAM> programQueue, final boolean isEtvMix,
        final DataSource dataSource, final ScheduleProducer scheduleProducer, final Map<String, String> sqlTemplates) {
        this.programQueue = programQueue;
        this.isEtvMix = isEtvMix;
        this.scheduleProducer = scheduleProducer;
        programLoader = new ProgramLoader(dataSource, sqlTemplates);
    }

    private void load() {
        programLoader.load();
        programs = programLoader.getPrograms();
        generics = programLoader.getGenerics();
        casts = programLoader.getCasts();
        credits = programLoader.getCredits();
        ratings = programLoader.getRatings();
        audioComponentAttributes = programLoader.getAudioComponentAttributes();
        audioComponentTypes = programLoader.getAudioComponentTypes();
        subtitleComponentAttributes = programLoader.getSubtitleComponentAttributes();
        subtitleComponentTypes = programLoader.getSubtitleComponentTypes();
    }

    @Override
    public ProducerExportResult call() {
        try {
            load();
            // A fresh result named "Program" is made on each call, starting as false.
            geProducer = new ProducerExportResult("Program", false);
            geProducer.setPublisherId(scheduleProducer.getPublisherId());
            queuePrograms();
            geProducer.setResult(true);
            geProducer.logResult(programs.size());

        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        } finally {
            putLastRecord();
        }
        return geProducer;
    }

    private void queuePrograms() throws InterruptedException {
        for (RowTypeSGDPROGRAM program : programs.getList()) {
            programQueue.put(fillRowProgram(program));
        }
    }
    /**
     * fillRowProgram
     * @param program
     * @return
     */
    private RowTypeSGDPROGRAM fillRowProgram(RowTypeSGDPROGRAM program) {
        // DATABASEKEY serves as the program id. The lists below use its one-part key, while
        // component attributes use the raw id combined with type and language.
        String programId = program.getDATABASEKEY();
        String programIdKey = CombinedKeyUtil.getCombinedKey(programId);
        generics.drainTo(programIdKey, program.getPROGRAMGENERIC());
        casts.drainTo(programIdKey, program.getCASTNAMEROLE());
        credits.drainTo(programIdKey, program.getCREDITSNAMEROLE());
        ratings.drainTo(programIdKey, program.getPROGRAMRATING());

        // Components are added only when the program has entries, so programs without them keep
        // their component lists untouched.
        if (audioComponentTypes.containsKey(programIdKey)) {
            List<AudioComponentType> audioComponents = fillAudioComponent(programId, programIdKey);
            program.getAUDIOCOMPONENT().addAll(audioComponents);
        }

        if (subtitleComponentTypes.containsKey(programIdKey)) {
            List<SubtitleComponentType> subtitleComponents = fillSubtitleComponents(programId, programIdKey);
            program.getSUBTITLECOMPONENT().addAll(subtitleComponents);
        }
        if (isEtvMix) {
            // Replaces the program's schedule table with one built from the shared schedule data;
            // a program with no schedules gets an empty table, not null.
            program.setSCHEDULE(scheduleProducer.getSchedulesAssoicatedWithProgram(programId));
        }
        return program;
    }

    private List<SubtitleComponentType> fillSubtitleComponents(String programId, String programIdKey) {
        // The loader's own list for this program; its elements are filled in place, and the same
        // list is returned.
        List<SubtitleComponentType> subtitleComponents = subtitleComponentTypes.getValues(programIdKey);
        for (SubtitleComponentType subtitleComponentType : subtitleComponents) {
            String type = subtitleComponentType.getType();
            String language = subtitleComponentType.getLanguage();
            // For example, program "P1" with a subtitle component of type T and language L takes
            // its attributes from the combined key of ("P1", T, L), so two components of one type
            // in different languages get separate attributes.
            String key = CombinedKeyUtil.getCombinedKey(programId, type, language);
            subtitleComponentAttributes.drainTo(key, subtitleComponentType.getComponentAttribute());
        }
        return subtitleComponents;
    }

    private List<AudioComponentType> fillAudioComponent(String programId, String programIdKey) {
        List<AudioComponentType> audioComponents = audioComponentTypes.getValues(programIdKey);
        for (AudioComponentType audioComponentType : audioComponents) {
            String type = audioComponentType.getType();
            String language = audioComponentType.getLanguage();
            // Same keying as for subtitles: program id, component type and language.
            String key = CombinedKeyUtil.getCombinedKey(programId, type, language);
            audioComponentAttributes.drainTo(key, audioComponentType.getComponentAttribute());
        }
        return audioComponents;
    }

    /**
     * Runs from finally, so the marker follows every row after success or interruption.
     */
    private void putLastRecord() {
        try {
            RowTypeSGDPROGRAM rowProgram = new RowTypeSGDPROGRAM();
            rowProgram.setDATABASEKEY("done");
            programQueue.put(rowProgram);

        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }
   
}
