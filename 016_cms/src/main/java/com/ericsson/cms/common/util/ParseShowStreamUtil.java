/*
 * Turns text made of [STREAM] ... [/STREAM] blocks of key=value lines into a ShowStreamsInfo.
 * parserContentIntoMaps walks the lines and gathers each pair into the current map through
 * addAttributeToStream. It hands each finished map to addStreamToStreamMaps, which files it as
 * video, audio or subtitle by its codec_type value.
 */
package com.ericsson.cms.common.util;

import com.ericsson.cms.common.util.entry.ShowStreamsInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ParseShowStreamUtil {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ParseShowStreamUtil.class));

    private static final String START_FLAG = "[STREAM]";

    private static final String END_FLAG = "[/STREAM]";

    private static final String CODEC_TYPE_KEY = "codec_type";

    private static final String EQUAL_SIGN = "=";

    private static final String VIDEO = "video";

    private static final String AUDIO = "audio";

    private static final String SUBTITLE = "subtitle";

    /**
     * Null or empty content returns an empty ShowStreamsInfo, never null.
     */
    public static ShowStreamsInfo parserContentIntoMaps(String content) {

        ShowStreamsInfo showStream = new ShowStreamsInfo();

        if (StringUtils.isEmpty(content)) {
            logger.warn("The parsed content is null or empty!");
            return showStream;
        }

        // Lines are split on "\n" alone, and the flag checks below compare whole lines exactly.
        String[] streamAttributes = content.split("\n");

        if (streamAttributes.length < 1) {
            logger.warn("The content of a stream cannot be separated by a newline character,content:" + content);
            return showStream;
        }

        Map<String, String> stream = new HashMap<>();

        for (int i = 0; i < streamAttributes.length; i++) {
            String line = streamAttributes[i];
            logger.debug(line);

            if (StringUtils.isEmpty(line)) {
                continue;
            }

            // An opening flag needs no action because the map is already reset after each closing
            // flag.
            if (StringUtils.equals(START_FLAG, line)) {
                continue;
            }

            // A closing flag files the collected map and starts a new one, so each block's
            // attributes stay in their own map.
            if (StringUtils.equals(END_FLAG, line)) {
                addStreamToStreamMaps(showStream, stream);
                stream = new HashMap<>();
            } else {
                addAttributeToStream(line, stream);
            }
        }

        // Attributes after the last [/STREAM], or content with no closing flag at all, still form
        // one final stream.
        if (MapUtils.isNotEmpty(stream)) {
            addStreamToStreamMaps(showStream, stream);
        }
        return showStream;
    }

    private static void addAttributeToStream(String line, Map<String, String> stream) {
        // A limit of 2 splits only at the first '=', so "tags=a=b" gives key "tags" and value
        // "a=b". A key repeated within one block keeps its last value.
        String[] streamAttribute = line.split(EQUAL_SIGN, 2);
        if (streamAttribute.length > 1) {
            stream.put(streamAttribute[0], streamAttribute[1]);
        } else {
            logger.warn("The current line does not contain the equal sign,line info : " + line);
        }
    }

    private static void addStreamToStreamMaps(ShowStreamsInfo showStream, Map<String, String> stream) {
        if (stream.isEmpty()) {
            logger.info("There is not any data between [STREAM] and [/STREAM].");
            return;
        }

        // A map without codec_type is dropped with a warning and is not filed anywhere.
        if (!stream.containsKey(CODEC_TYPE_KEY)) {
            logger.warn(String.format("The current stream did not contain %s key, stream info: %s", CODEC_TYPE_KEY,
                    stream));
            return;
        }

        // Video replaces any earlier video map, so only the last video block survives. Audio and
        // subtitle blocks accumulate in order, and other codec types are ignored.
        if (VIDEO.equals(stream.get(CODEC_TYPE_KEY))) {
            showStream.setVideo(stream);
        }
        if (AUDIO.equals(stream.get(CODEC_TYPE_KEY))) {
            showStream.appendAudio(stream);
        }
        if (SUBTITLE.equals(stream.get(CODEC_TYPE_KEY))) {
            showStream.appendSubtitle(stream);
        }
    }
}
