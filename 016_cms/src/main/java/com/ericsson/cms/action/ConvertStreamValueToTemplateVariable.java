/*
 * Turns a Base64-encoded stream description held in a process variable into separate template
 * variables. execute decodes the text and parses it with ParseShowStreamUtil. It then writes each
 * video property as a video_<key> string and each audio property as an audio_<key>_list list. It
 * can also set a Boolean telling whether any audio stream exists. Keys are lower-cased, with
 * colons turned into underscores.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.common.util.ParseShowStreamUtil;
import com.ericsson.cms.common.util.entry.ShowStreamsInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class ConvertStreamValueToTemplateVariable implements ActionHandler {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ConvertStreamValueToTemplateVariable.class));
    private static final String VIDEO_PREFIX = "video_";
    private static final String AUDIO_PREFIX = "audio_";
    private static final String AUDIO_SUFFIX = "_list";
    private static final String NULL_STR = "null";

    /**
     * This is the name of the context variable that holds the Base64 text; hasAudio likewise names
     * the Boolean output variable, and a blank hasAudio skips that output.
     */
    private String streamValues;
    private String hasAudio;


    @Override
    public void execute(final ExecutionContext context) throws Exception {
        // A missing variable and the literal text "null" are rejected the same way as an empty
        // string, with an IllegalArgumentException.
        String streamValuesContent = context.getVariable(streamValues) != null
                ? (String) context.getVariable(streamValues) : "";
        if (StringUtils.isEmpty(streamValuesContent) || NULL_STR.equals(streamValuesContent)) {
            throw new IllegalArgumentException("The parameter streamValues is null or empty!");
        }

        // decode the Base64 content and parse it into a ShowStreamsInfo object
        ShowStreamsInfo showStream = ParseShowStreamUtil
                .parserContentIntoMaps(new String(Base64.getDecoder().decode(streamValuesContent)));
        convertVideoInfoToTemplateVariable(context, showStream.getVideo());
        convertAudioInfoToTemplateVariable(context, showStream.getAudios());

        if (StringUtils.isNotBlank(hasAudio)) {
            context.setVariable(hasAudio, !showStream.getAudios().isEmpty());
        }
    }

    private void convertVideoInfoToTemplateVariable(ExecutionContext context, Map<String, String> videoInfo) {
        Map<String, String> variableMap = videoInfoConvertToVariableMap(videoInfo);
        // With no video properties, no variable is written and only a warning is logged; the audio
        // path behaves the same.
        if (MapUtils.isEmpty(variableMap)) {
            logger.warn("The video information is empty.");
            return;
        }
        for (Map.Entry<String, String> entry : variableMap.entrySet()) {
            context.setVariable(entry.getKey(), entry.getValue());
        }
    }

    private void convertAudioInfoToTemplateVariable(ExecutionContext context, List<Map<String, String>> audioInfo) {
        Map<String, List<String>> variableMap = audioInfoConvertToVariableMap(audioInfo);
        if (MapUtils.isEmpty(variableMap)) {
            logger.warn("The audio information is empty.");
            return;
        }
        for (Map.Entry<String, List<String>> entry : variableMap.entrySet()) {
            context.setVariable(entry.getKey(), entry.getValue());
        }
    }

    private Map<String, String> videoInfoConvertToVariableMap(Map<String, String> videoInfo) {
        Map<String, String> variableMap = new HashMap<>();
        if (MapUtils.isEmpty(videoInfo)) {
            return variableMap;
        }
        for (Map.Entry<String, String> entry : videoInfo.entrySet()) {
            String variableName = assembleVariableName(VIDEO_PREFIX, "", entry.getKey());
            variableMap.put(variableName, entry.getValue());
        }
        return variableMap;
    }

    private Map<String, List<String>> audioInfoConvertToVariableMap(List<Map<String, String>> audioInfo) {
        Map<String, List<String>> variableMap = new HashMap<>();
        if (CollectionUtils.isEmpty(audioInfo)) {
            return variableMap;
        }
        // Taking the union of keys makes every audio add one value to every list, so the lists
        // stay index-aligned: element i of each list belongs to audio i.
        Set<String> audioNames = new HashSet<>();
        // collect the item names of all the audios
        for (Map<String, String> audio : audioInfo) {
            audioNames.addAll(audio.keySet());
        }

        for (Map<String, String> audio : audioInfo) {
            for (String audioName : audioNames) {
                String name = assembleVariableName(AUDIO_PREFIX, AUDIO_SUFFIX, audioName);
                // Missing or empty values become "". Example: audios [{Lang:eng, Channels:2},
                // {Lang:fre}] give audio_lang_list [eng, fre] and audio_channels_list [2, ""].
                String value = StringUtils.isEmpty(audio.get(audioName)) ? "" : audio.get(audioName);

                if (variableMap.containsKey(name)) {
                    variableMap.get(name).add(value);
                } else {
                    List<String> audioValues = new ArrayList<>();
                    audioValues.add(value);
                    variableMap.put(name, audioValues);
                }
            }
        }
        return variableMap;
    }

    private String assembleVariableName(String prefix, String suffix, String name) {
        // Example: prefix video_, an empty suffix and key "Frame:Rate" give "video_frame_rate";
        // for audio, the suffix _list is appended.
        return prefix.concat(name.toLowerCase().replace(":", "_")).concat(suffix);
    }

}
