/*
 * Adds a file entry to an XML QC report that is held as text in a process variable, then stores
 * the rewritten report back in that same variable. The entry is built from media values collected
 * in other process variables. execute parses and checks the report, getVideoDoc fills a video
 * template from string variables, and appendAudioInfos adds one audio element per track from list
 * variables. The filled file element is imported under the report's first files element and the
 * whole document is serialised back to text.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.common.action.entity.CommonActionHandlerException;
import com.ericsson.cms.prepack.common.util.dom.DOMUtils;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Update FFMpeg QC report with collected values.
 *
 */
public class UpdateFfmpegQcReport implements ActionHandler {

  private static final long serialVersionUID = 2423448093383624128L;
  
  private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(UpdateFfmpegQcReport.class));
  
  /**
   * Template for the file entry. getVideoDoc parses a fresh copy on each run and fills its empty
   * elements; appendAudioInfos adds children under audios.
   */
  private static final String VIDEO_DOC_STR =
      "< file><input_path></input_path><test_summary></test_summary><container></container><video><codec></codec>" +
      "<bitRate></bitRate><runTime></runTime><aspectRatio></aspectRatio><resolution></resolution><frameRate></frameRate>" +
      "<actualFrameRate></actualFrameRate><colorFormat></colorFormat></video><audios></audios>< /file>";
  
  /**
   * Template for one audio track. A new copy is parsed for each track, so filled elements are
   * never reused for the next track.
   */
  private static final String AUDIO_DOC_STR =
      "<audio><index></index><audioType></audioType><codec></codec><language></language><bitRate></bitRate>" +
      "<sampleRate></sampleRate><integratedLoudness></integratedLoudness><loudnessRange></loudnessRange>" +
      "<truePeak></truePeak></audio>";
  
  private static final String TAG_JOB_REPORT = "job_report";

  private static final String TAG_FILES = "files";

  private static final String TAG_FILE = "file";

  private static final String TAG_AUDIOS = "audios";

  private static final String TAG_AUDIO = "audio";

  private static final String TAG_INDEX = "index";

  private static final String PATH_VIDEO_INPUT_PATH = "//input_path";

  private static final String PATH_VIDEO_TEST_SUM = "//test_summary";

  private static final String PATH_VIDEO_CONTAINER = "//container";

  private static final String PATH_VIDEO = "//video";

  private static final String PATH_VIDEO_CODEC = PATH_VIDEO + "/codec";

  private static final String PATH_VIDEO_BIT_RATE = PATH_VIDEO + "/bitRate";

  private static final String PATH_VIDEO_RUN_TIME = PATH_VIDEO + "/runTime";

  private static final String PATH_VIDEO_ASPECT_RATIO = PATH_VIDEO + "/aspectRatio";

  private static final String PATH_VIDEO_RESOLUTION = PATH_VIDEO + "/resolution";

  private static final String PATH_VIDEO_FRAME_RATE = PATH_VIDEO + "/frameRate";

  private static final String PATH_VIDEO_ACTUAL_FRAME_RATE = PATH_VIDEO + "/actualFrameRate";

  private static final String PATH_VIDEO_COLOR_FORMAT = PATH_VIDEO + "/colorFormat";

  /**
   * Paired by position with VIDEO_KEYS (eleven entries each): the value of the key at index i goes
   * into the element at index i, so both lists must keep the same order.
   */
  private static final List<String> VIDEO_PATHS = Arrays.asList(PATH_VIDEO_INPUT_PATH, PATH_VIDEO_TEST_SUM, PATH_VIDEO_CONTAINER,
      PATH_VIDEO_CODEC, PATH_VIDEO_BIT_RATE, PATH_VIDEO_RUN_TIME, PATH_VIDEO_ASPECT_RATIO, PATH_VIDEO_RESOLUTION, PATH_VIDEO_FRAME_RATE,
      PATH_VIDEO_ACTUAL_FRAME_RATE, PATH_VIDEO_COLOR_FORMAT);

  /**
   * Evaluated on a single-track audio document, where each path matches one element.
   */
  private static final String PATH_AUDIO_INDEX = String.format("//%s", TAG_INDEX);

  private static final String PATH_AUDIO_TYPE = "//audioType";

  private static final String PATH_AUDIO = String.format("//%s", TAG_AUDIO);

  private static final String PATH_AUDIO_CODEC = PATH_AUDIO + "/codec";

  private static final String PATH_AUDIO_LANGUAGE = "//language";

  private static final String PATH_AUDIO_BIT_RATE = PATH_AUDIO + "/bitRate";

  private static final String PATH_AUDIO_SAMPLE_RATE = "//sampleRate";

  private static final String PATH_AUDIO_INTEGRATED_LOUDNESS = "//integratedLoudness";

  private static final String PATH_AUDIO_LOUDNESS_RANGE = "//loudnessRange";

  private static final String PATH_AUDIO_TRUE_PEAK = "//truePeak";

  /**
   * Paired by position with AUDIO_KEYS (nine entries each); reordering one list without the other
   * puts values under the wrong elements.
   */
  private static final List<String> AUDIO_PATHS = Arrays.asList(PATH_AUDIO_INDEX, PATH_AUDIO_TYPE, PATH_AUDIO_CODEC, PATH_AUDIO_LANGUAGE,
      PATH_AUDIO_BIT_RATE, PATH_AUDIO_SAMPLE_RATE, PATH_AUDIO_INTEGRATED_LOUDNESS, PATH_AUDIO_LOUDNESS_RANGE, PATH_AUDIO_TRUE_PEAK);

  private static final String KEY_INPUT_PATH = "input_path";

  private static final String KEY_TEST_SUMMARY = "test_summary";

  private static final String KEY_CONTAINER_FORMAT = "container_format";

  private static final String KEY_VIDEO_CODEC = "video_codec";

  private static final String KEY_VIDEO_BIT_RATE = "bitrate";

  private static final String KEY_VIDEO_RUNTIME = "video_duration";

  private static final String KEY_VIDEO_ASPECT_RATIO = "video_aspect_ratio";

  private static final String KEY_VIDEO_RESOLUTION = "video_resolution";

  private static final String KEY_VIDEO_FRAME_RATE = "video_fps";

  private static final String KEY_VIDEO_ACTUAL_FRAME_RATE = "video_actual_fps";

  private static final String KEY_VIDEO_COLOR_FORMAT = "video_color_format";

  /**
   * Process variable names whose values are read as single strings.
   */
  private static final List<String> VIDEO_KEYS = Arrays.asList(KEY_INPUT_PATH, KEY_TEST_SUMMARY, KEY_CONTAINER_FORMAT, KEY_VIDEO_CODEC,
      KEY_VIDEO_BIT_RATE, KEY_VIDEO_RUNTIME, KEY_VIDEO_ASPECT_RATIO, KEY_VIDEO_RESOLUTION, KEY_VIDEO_FRAME_RATE,
      KEY_VIDEO_ACTUAL_FRAME_RATE, KEY_VIDEO_COLOR_FORMAT);

  private static final String KEY_AUDIO_INDEX = "audio_index_list";

  private static final String KEY_AUDIO_TYPE = "audio_channel_layout_list";

  private static final String KEY_AUDIO_CODEC = "audio_codec_name_list";

  private static final String KEY_AUDIO_LANG = "audio_tag_language_list";

  private static final String KEY_AUDIO_BIT_RATE = "audio_bit_rate_list";

  private static final String KEY_AUDIO_SAMPLE_RATE = "audio_sample_rate_list";

  private static final String KEY_AUDIO_INTEGRATED_LOUDNESS = "audio_integrated_loudness_list";

  private static final String KEY_AUDIO_LOUDNESS_RANGE = "audio_loudness_range_list";

  private static final String KEY_AUDIO_TRUE_PEAK = "audio_true_peak_list";

  /**
   * Process variable names each bound to a list with one entry per audio track; entry i of every
   * list describes track i.
   */
  private static final List<String> AUDIO_KEYS = Arrays.asList(KEY_AUDIO_INDEX, KEY_AUDIO_TYPE, KEY_AUDIO_CODEC, KEY_AUDIO_LANG,
      KEY_AUDIO_BIT_RATE, KEY_AUDIO_SAMPLE_RATE, KEY_AUDIO_INTEGRATED_LOUDNESS, KEY_AUDIO_LOUDNESS_RANGE, KEY_AUDIO_TRUE_PEAK);

  /**
   * Name of the process variable holding the report XML, not the XML itself; execute reads its
   * input from that variable and overwrites it with the result.
   */
  private String reportContent;

  public void execute(ExecutionContext context) throws Exception {
    ContextInstance contextInst = context.getContextInstance();
    Map<String, Object> contextVariables = contextInst.getVariables();
    String reportContents = (String) context.getVariable(this.reportContent);
    // A blank or missing report aborts before any parsing.
    if (StringUtils.isBlank(reportContents)) {
      String errMsg = "Temp report file content empty.";
      LOGGER.error(errMsg);
      throw new CommonActionHandlerException(errMsg);
    }
    LOGGER.debug("Report content:\n" + reportContents);
    Document reportDocument = DOMUtils.createDomforString(reportContents);

    // Requires at least one job_report and one files element; the new entry is later appended to
    // the first files element only.
    if (reportDocument.getElementsByTagName(TAG_JOB_REPORT).getLength() < 1 || reportDocument.getElementsByTagName(TAG_FILES).getLength() < 1) {
      String errMsg = "Temp report file has invalid format.";
      LOGGER.error(errMsg);
      throw new CommonActionHandlerException(errMsg);
    }

    // create <file> node with video info as xml string.
    Document videoDoc = getVideoDoc(contextVariables);

    // append audio infos for multiple audio outputs.
    appendAudioInfos(contextVariables, videoDoc);

    LOGGER.debug("Merging video document into report document...");
    // importNode copies the file element into the report's document, since DOM nodes cannot be
    // appended across documents. The deep flag brings along all filled children and audio entries.
    Node videoToBeImported = reportDocument.importNode(videoDoc.getElementsByTagName(TAG_FILE).item(0), true);
    reportDocument.getElementsByTagName(TAG_FILES).item(0).appendChild(videoToBeImported);
    Source input = new DOMSource(reportDocument);
    Writer output = new StringWriter();
    // Serialises the merged document with the default transformer, so the variable stores plain
    // XML text.
    DOMUtils.createDefaultTransformer().transform(input, new StreamResult(output));
    String report = output.toString();

    // Log the report to debug
    LOGGER.debug("Report:\n" + report);
    // Overwrites the input variable, so running the action again appends another file entry to the
    // same report.
    contextInst.setVariable(this.reportContent, report);
  }

  /**
   * Create video <file> node with video information as xml string
   *
   * @param contextVariables
   */
  private Document getVideoDoc(Map<String, Object> contextVariables) {
    // Values are cast to String, so a key bound to another type throws ClassCastException; a
    // missing key yields null.
    List<String> videoVals = new ArrayList<>();
    for (String key : VIDEO_KEYS) {
      String value = (String) contextVariables.get(key);
      videoVals.add(value);
    }

    Document videoDoc = DOMUtils.createDomforString(VIDEO_DOC_STR);
    for (int i = 0; i < VIDEO_PATHS.size(); i++) {
      // Only text that is not blank is appended; other template elements stay empty rather than
      // failing.
      Text text = videoDoc.createTextNode(videoVals.get(i));;
      String data = text.getData();
      if (StringUtils.isNotBlank(data)) {
        String xpath = VIDEO_PATHS.get(i);
        LOGGER.debug("Setting value: " + data + " to element: " + xpath);
        // audios is still empty at this point, so each path finds exactly one template element and
        // item(0) is it.
        Element element = (Element) DOMUtils.getNodeListforXpath(videoDoc, xpath).item(0);
        element.appendChild(text);
      }
    }
    return videoDoc;
  }

  /**
   * Append audio information to videoDoc for each audio output
   * 
   * @param contextVariables
   * @param videoDoc
   */
  private void appendAudioInfos(Map<String, Object> contextVariables, Document videoDoc) {
    // Each entry is the list bound to one audio key, or null when the variable is absent. Keeping
    // null entries keeps positions aligned with AUDIO_PATHS.
    List<List<String>> audioValList = new ArrayList<>();
    for (String key : AUDIO_KEYS) {
      @SuppressWarnings("unchecked")
      List<String> valueList = (List<String>) contextVariables.get(key);
      audioValList.add(valueList);
    }

    Document audioDoc = null;
    int audioCount = 0;
    // The track count is the size of the longest non-null list. For example, an index list of 2
    // and a codec list of 1 give 2 tracks, the second without a codec. When every list is null,
    // max() is empty and getAsInt throws, which ends the method with no audio added.
    try {
      audioCount = audioValList.stream().filter(Objects::nonNull).mapToInt(List::size)
          .max().getAsInt();
    } catch (Exception e) {
      LOGGER.debug("No audio info.");
      return;
    }

    for (int i = 0; i < audioCount; i++) {
      // create <audio> node with audio information as xml string
      audioDoc = DOMUtils.createDomforString(AUDIO_DOC_STR);
      int index = i + 1;
      LOGGER.debug("Setting audio: " + index);
      for (int j = 0; j < audioValList.size(); j++) {
        List<String> audioValues = audioValList.get(j);
        // A shorter or missing list leaves this track's element empty.
        if (audioValues == null || i >= audioValues.size()) {
          continue;
        }

        Text text = audioDoc.createTextNode(audioValues.get(i));
        String data = text.getData();
        if (StringUtils.isNotBlank(data)) {
          String xpath = AUDIO_PATHS.get(j);
          LOGGER.debug("Setting value: " + data + " to element: " + xpath);
          Element element = (Element) DOMUtils.getNodeListforXpath(audioDoc, xpath).item(0);
          element.appendChild(text);
        }
      }

      LOGGER.debug("Merging audio info: " + index + " into video document...");
      // The filled audio element is copied into videoDoc and appended to audios in track order, so
      // track 1 comes first.
      Node audioToBeImported = videoDoc.importNode(audioDoc.getElementsByTagName(TAG_AUDIO).item(0), true);
      videoDoc.getElementsByTagName(TAG_AUDIOS).item(0).appendChild(audioToBeImported);
    }
  }

  /**
   * @return the reportContent
   */
  public String getReportContent() {
    return reportContent;
  }

  /**
   * @param reportContent the reportContent to set
   */
  public void setReportContent(String reportContent) {
    this.reportContent = reportContent;
  }

}
