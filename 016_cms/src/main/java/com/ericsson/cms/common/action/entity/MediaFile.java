package com.ericsson.cms.common.action.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One media file of a title as listed in the "media_files" JSON of the highest-quality media file
 * step, and as written back into the "highestMediaFile" variable (read there as a map with the key
 * "external_url"). The natural order puts the highest bitrate first; a file without a bitrate comes
 * last.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaFile implements Comparable<MediaFile> {

    @JsonProperty("external_url")
    private String externalUrl;

    private Integer bitrate;

    private Integer width;

    private Integer height;

    public MediaFile() {
    }

    public MediaFile(String externalUrl, Integer bitrate, Integer width, Integer height) {
        this.externalUrl = externalUrl;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public int compareTo(MediaFile other) {
        if (bitrate == null) {
            return other.bitrate == null ? 0 : 1;
        }
        if (other.bitrate == null) {
            return -1;
        }
        return other.bitrate.compareTo(bitrate);
    }

    @Override
    public String toString() {
        return "MediaFile [external_url=" + externalUrl + ", bitrate=" + bitrate + ", width=" + width + ", height="
                + height + "]";
    }
}
