/*
 * Builds a WebVTT thumbnail track in which each keyframe becomes one cue of intervalInSeconds.
 * Each cue points at the sprite image holding that frame and at the frame's xywh rectangle within
 * that image's grid. Frames fill a sprite row by row; once a sprite's grid is full, the next frame
 * starts the next file in the list. Call isSpriteFileNameListIndexExceeded first, because
 * generation indexes the list directly and fails if there are too few files.
 */
package com.ericsson.cms.action.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SpritesManifestHelper {
    private int keyframeWidth;
    private int keyframeHeight;
    private int keyframesNumber;
    private int spriteGridWidth;
    private int spriteGridLength;
    private int intervalInSeconds;
    private List<String> spriteFileNameList;
    private static final String WEBVTT = "WEBVTT";
    private static final String SLASH = "/";

    public SpritesManifestHelper(int keyframeWidth, int keyframeHeight, int keyframesNumber, String gridsize, int intervalInSeconds, List<String> spriteFileNameList) {
        super();
        this.keyframeWidth = keyframeWidth;
        this.keyframeHeight = keyframeHeight;
        this.keyframesNumber = keyframesNumber;
        // For "5x4", the first number (5) is the frames per row and the second (4) the row count,
        // so each sprite holds 20 frames. A string without "x" throws
        // ArrayIndexOutOfBoundsException.
        this.spriteGridLength = Integer.parseInt(gridsize.split("x")[0]);
        this.spriteGridWidth = Integer.parseInt(gridsize.split("x")[1]);
        this.intervalInSeconds = intervalInSeconds;
        this.spriteFileNameList = spriteFileNameList;
    }

    public String generateManifestFileContent() throws UnsupportedEncodingException {
        int startTime = 0;
        int endTime = startTime + intervalInSeconds;
        long currentTimeMillis = System.currentTimeMillis();
        // The header embeds the current time in milliseconds, so two runs never produce identical
        // output.
        String header = WEBVTT.concat(" - ").concat(String.valueOf(currentTimeMillis)).concat(System.lineSeparator());
        StringBuilder manifestBuilder = new StringBuilder(header.concat(System.lineSeparator()));
        for (int i = 0; i < keyframesNumber; i++) {
            int imageIndex = getSpriteFileIndex(i);
            manifestBuilder.append(String.format("%s --> %s", secondsToTime(startTime), secondsToTime(endTime))).append(System.lineSeparator());
            manifestBuilder.append(String.format("%s#xywh=%s", getSpriteFileName(spriteFileNameList.get(imageIndex)), getGridCoordinatesStr(i))).append(System.lineSeparator())
                    .append(System.lineSeparator());
            startTime = endTime;
            endTime = endTime + intervalInSeconds;
        }
        return manifestBuilder.toString();
    }

    private String getSpriteFileName(String spriteFileFullPath) throws UnsupportedEncodingException {
        if (!StringUtils.isEmpty(spriteFileFullPath)) {
            // Decoding turns %20 and + into spaces before the path is stripped, so
            // a/b/sprite%201.jpg becomes sprite 1.jpg.
            spriteFileFullPath = URLDecoder.decode(spriteFileFullPath, "UTF-8");
            return spriteFileFullPath.substring(spriteFileFullPath.lastIndexOf(SLASH) + 1);
        }
        return "";
    }

    public boolean isSpriteFileNameListIndexExceeded() {
        int lastIndexOfKeyframes = keyframesNumber - 1;
        int lastIndexOfSpriteFileNameList = spriteFileNameList.size() - 1;
        // With 45 keyframes and a 5x4 grid, the last frame, index 44, falls in file 44/20 = 2, so
        // three names are needed. An empty list gives -1, so any keyframe count reports exceeded.
        return getSpriteFileIndex(lastIndexOfKeyframes) > lastIndexOfSpriteFileNameList;
    }

    private int getSpriteFileIndex(int keyframesIndex) {
        return keyframesIndex / (spriteGridLength * spriteGridWidth);
    }

    private String getGridCoordinatesStr(int keyframesIndex) {
        // Example: frame 27 in a 5x4 grid of 160x90 frames. It is frame 7 in its sprite, row 1,
        // column 2, giving 320,90,160,90.
        int keyframesIndexInImage = keyframesIndex % (spriteGridLength * spriteGridWidth);
        int coordinateY = keyframesIndexInImage / spriteGridLength;
        int coordinateX = keyframesIndexInImage - coordinateY * spriteGridLength;
        int imageX = coordinateX * keyframeWidth;
        int imageY = coordinateY * keyframeHeight;
        return String.format("%s,%s,%s,%s", imageX, imageY, keyframeWidth, keyframeHeight);
    }

    private static String secondsToTime(int second) {
        // Integer division splits the seconds; 3725 seconds becomes 01:02:05.000, and the
        // milliseconds are always zero.
        long hours = second / 3600;
        second %= 3600;
        long minutes = second / 60;
        second %= 60;
        return String.format("%02d:%02d:%02d.000",hours, minutes, second);
    }
}
