/*
 * Chooses a media file from a JSON list in the request and replies with it, flagging whether it is
 * the top-ranked entry and whether the title's content changed. The list is sorted by MediaFile's
 * natural order, and the first sorted entry that exists on the remote NAS is chosen. If none
 * exists, the first sorted entry is used with its bitrate cleared, and that null bitrate marks the
 * case for later checks. With a title id, the choice is compared with the file recorded on the
 * title's first MOVIE asset to set the MDU flag. An empty or unusable list gives a nack with empty
 * values.
 */
package com.ericsson.cms.remote.action.dispatcher;

import com.ericsson.cms.common.action.entity.MediaFile;
import com.ericsson.cms.common.util.JsonParseUtil;
import com.ericsson.cms.common.util.ResponseBuilder;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetHighestQualityMediaFileMessageDispatcher extends AbstractMessageDispatcher {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetHighestQualityMediaFileMessageDispatcher.class));

    private static final String IS_HIGHEST_QUALITY_XPATH = "/Fields/CustomFields/CustomField[@name=Is_Highest_Quality]/@value";
    /**
     * These XPaths are matched against each Field's getTtvXPath in getFirstField to read the
     * stored MOVIE asset's metadata.
     */
    private static final String BITRATE_XPATH = "/Fields/Video/BitRate/@value";
    private static final String HEIGHT_XPATH = "/Fields/Content/Size/height";
    private static final String WIDTH_XPATH = "/Fields/Content/Size/width";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        String titleId = Util.getStringValueTrimmed(request, "titleId");
        String mediaFiles = Util.getStringValueTrimmed(request, "media_files");

        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
        WorkflowMessage nackResponse = WorkflowMessageFactory.createNackMessage(request);
        ObjectMapper mapper = new ObjectMapper();
        List<MediaFile> mediaFileList = this.getMediaFileListFromJson(mediaFiles);
        // A blank string and an empty JSON array both arrive here as an empty list.
        if (CollectionUtils.isEmpty(mediaFileList)) {
            String errorMsg = "There are no input media files.";
            LOGGER.error(errorMsg);
            nackResponse.setErrorMessage(errorMsg);
            return new ResponseBuilder(nackResponse).setHighestMediaFile("").isHighestQuality(false).isMDU(false).build();
        }

        // sorted() uses MediaFile's natural ordering, so MediaFile must be Comparable or this
        // throws ClassCastException.
        List<MediaFile> sortedMediaFileList = mediaFileList.stream().sorted().collect(Collectors.toList());

        MediaFile highestMediaFile = getHighestMediaFile(sortedMediaFileList);
        LOGGER.debug(String.format("Get the highest media file: %s", highestMediaFile));
        // Null is returned only when the first sorted entry is itself null.
        if (highestMediaFile == null) {
            String errorMsg = "Get no valid media file from the input.";
            LOGGER.error(errorMsg);
            nackResponse.setErrorMessage(errorMsg);
            return new ResponseBuilder(nackResponse).setHighestMediaFile("").isHighestQuality(false).isMDU(false).build();
        }

        boolean hasMediaFileAccessable = true;
        boolean isHighestQuality = false;
        // getHighestMediaFile clears the bitrate only in its fallback, when no entry exists on the
        // NAS.
        if (highestMediaFile.getBitrate() == null) {// a null bitrate means no file is accessible
            isHighestQuality = true;
            hasMediaFileAccessable = false;
        } else {
            // True only when the chosen file's bitrate matches the first sorted entry. For
            // example, if the first entry has bitrate 8000 but is missing and the next (5000) is
            // chosen, the result is false.
            isHighestQuality = Objects.equals(sortedMediaFileList.get(0).getBitrate(), highestMediaFile.getBitrate());
        }

        // Without a title there is no stored file to compare, so MDU is reported as false.
        if (StringUtils.isBlank(titleId)) {
            return new ResponseBuilder(ackResponse).setHighestMediaFile(mapper.writeValueAsString(highestMediaFile))
                    .isHighestQuality(isHighestQuality)
                    .isMDU(false).setHeight(highestMediaFile.getHeight()).setWidth(highestMediaFile.getWidth())
                    .build();
        }

        // Long.valueOf throws NumberFormatException for a non-numeric id, and get(0) expects the
        // title to have a MOVIE asset.
        Title title = getTitleManager().get(Long.valueOf(titleId));
        Asset movieAsset = title.getAssets("MOVIE").get(0);

        MediaFile createdMediaFile = getCreatedMediaFile(movieAsset);
        LOGGER.debug(String.format("Get created media file: %s", createdMediaFile));

        // && binds tighter than ||, so content counts as updated if the URL changed, or if the
        // stored file had no bitrate and an accessible file now exists. MDU is the negation: same
        // URL and no newly accessible file means true.
        boolean isContentUpdate = isContentUrlChanged(highestMediaFile, createdMediaFile)
            || isAllPreviousMediaFilesNotAccessible(createdMediaFile) && hasMediaFileAccessable;

        return new ResponseBuilder(ackResponse).setHighestMediaFile(mapper.writeValueAsString(highestMediaFile))
            .isHighestQuality(isHighestQuality)
            .isMDU(!isContentUpdate).setHeight(highestMediaFile.getHeight()).setWidth(highestMediaFile.getWidth())
            .build();
    }

    /**
     * A stored asset whose bitrate field is missing or blank yields a null bitrate.
     */
    private boolean isAllPreviousMediaFilesNotAccessible(MediaFile createdMediaFile) {
        return createdMediaFile.getBitrate() == null;
    }

    private boolean isContentUrlChanged(MediaFile availableHighestMediaFile, MediaFile createdMediaFile) {
        // A stored asset with no original file has a null URL, which counts as changed.
        return !Objects.equals(createdMediaFile.getExternalUrl(), availableHighestMediaFile.getExternalUrl());
    }

    /**
     * Rebuilds a MediaFile from the asset's stored fields. The stored bitrate is divided by 1000,
     * so "4500000" becomes 4500. A non-numeric value makes Integer.valueOf throw.
     */
    private MediaFile getCreatedMediaFile(Asset movieAsset) {
        Integer bitrate = null;
        Integer mediaHeight = null;
        Integer mediaWidth = null;
        String url = null;

        String bitrateStr = getFieldValue(movieAsset, BITRATE_XPATH);
        String heightStr = getFieldValue(movieAsset, HEIGHT_XPATH);
        String widthStr = getFieldValue(movieAsset, WIDTH_XPATH);

        if (StringUtils.isNotBlank(bitrateStr)) {
            bitrate = Integer.valueOf(bitrateStr).intValue() / 1000;
        }
        if (StringUtils.isNotBlank(heightStr)) {
            mediaHeight = Integer.valueOf(heightStr);
        }
        if (StringUtils.isNotBlank(widthStr)) {
            mediaWidth = Integer.valueOf(widthStr);
        }

        List<File> fileList = movieAsset.getDirectDescendantFiles();

        // If several files are marked original, the last one's URL wins; with none, the URL stays
        // null.
        for (File file : fileList) {
            // the original file is the content of the MOVIE asset
            if (file.isOriginal()) {
                url = file.getURL();
            }
        }

        return new MediaFile(url, bitrate, mediaWidth, mediaHeight);
    }

    /**
     * Filters a copy so the caller's sorted list keeps all entries. The fallback, however, nulls
     * the bitrate on the same object the caller's list holds at index 0.
     */
    private MediaFile getHighestMediaFile(List<MediaFile> sortedMediaFileList) {

        List<MediaFile> availableMediaFileList = new ArrayList<>();
        availableMediaFileList.addAll(sortedMediaFileList);
        Iterator<MediaFile> availableMediaFileIterator = availableMediaFileList.iterator();
        while (availableMediaFileIterator.hasNext()) {
            MediaFile availableMediaFile = availableMediaFileIterator.next();
            // Each candidate is checked against the NAS, and missing ones are dropped while order
            // is kept, so index 0 is the best remaining file.
            if (!RemoteContentNASFileUtil.exists(availableMediaFile.getExternalUrl())) {
                availableMediaFileIterator.remove();
            }
        }
        if (CollectionUtils.isEmpty(availableMediaFileList)) {
            // Safe to index because performOperation rejects an empty list before calling this.
            MediaFile mediaFile = sortedMediaFileList.get(0);
            if (mediaFile != null) {
                mediaFile.setBitrate(null);
            }
            return mediaFile;
        }
        return availableMediaFileList.get(0);
    }

    private List<MediaFile> getMediaFileListFromJson(String mediaFiles) throws JsonProcessingException {
        if (StringUtils.isBlank(mediaFiles)) {
            return Collections.emptyList();
        }
        List<MediaFile> mediaFileList = JsonParseUtil.jsonToList(mediaFiles, new TypeReference<List<MediaFile>>() {
        });
        // A JSON null, or a parse returning null or an empty list, is normalised to an empty list.
        if (CollectionUtils.isEmpty(mediaFileList)) {
            return Collections.emptyList();
        }
        return mediaFileList;
    }

    /**
     * Maps a missing field or a null value to "", so callers only need an isNotBlank check.
     */
    protected String getFieldValue(Asset asset, String fieldXPath) {
        Field field = getFirstField(asset, fieldXPath);
        String value = field != null ? field.getValue() : null;
        return value != null ? value : "";
    }

    /**
     * Returns the first field whose XPath matches exactly and whose indices mark it as the first
     * occurrence; returns null if none does.
     */
    protected Field getFirstField(Asset asset, String fieldXPath) {
        for (Field field : asset.getFields()) {
            if (fieldXPath.equals(field.getTtvXPath()) && isFirstField(field)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Every non-null index must be 1. For example, [1, null, 1] passes and [1, 2] fails. An empty
     * list passes.
     */
    private boolean isFirstField(Field field) {
        List<Integer> indices = field.getIndices();
        Integer expectedIndex = Integer.valueOf(1);
        for (Integer index : indices) {
            if (index != null && !index.equals(expectedIndex)) {
                return false;
            }
        }
        return true;
    }

}
