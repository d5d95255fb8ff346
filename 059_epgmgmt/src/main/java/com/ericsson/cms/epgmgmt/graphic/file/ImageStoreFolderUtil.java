/*
 * Maps images to folders of the form base/<entity type letter>/<yyyyMMdd>. The folder comes either
 * from an image file id, whose dash-separated name carries the type letter and an
 * epoch-millisecond update time, or from an explicit type and date. validateImageStoreFolder makes
 * sure the folder exists as a directory.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Image store folder util
 *
 */
public class ImageStoreFolderUtil {

    private static final int IMAGE_LASTUPDATEDATE_INDEX = 5;
    private static final int ENTITYTYPE_INDEX = 1;
    private static final int IMAGE_FILE_NAME_PARTS = 6;

    /**
     * @param baseFolder
     * @param imageFileId image file id
     * @return File
     */
    public static File getFolderFromImageFileId(File baseFolder, String imageFileId) {
        // The extension after the last dot is cut off, and the rest must split on '-' into exactly
        // six parts. An id with no dot makes substring throw, and a non-numeric sixth part makes
        // parseLong throw NumberFormatException.
        int index = imageFileId.lastIndexOf('.');
        String[] parts = imageFileId.substring(0, index).split("-");
        if (parts.length != IMAGE_FILE_NAME_PARTS) {
            throw new IllegalArgumentException("Illeagal image file id");
        }
        
        Date updateDate = new Date(Long.parseLong(parts[IMAGE_LASTUPDATEDATE_INDEX]));
        // Only the first character of the second part is used as the entity type folder.
        File folder = getFolder(baseFolder, parts[ENTITYTYPE_INDEX].charAt(0), getUpdateDateAsSubFolder(updateDate));
        return folder;
    }

    private static File getFolder(File baseFolder, char entityType, String updateDate) {
        StringBuilder pathBuffer = new StringBuilder();
        pathBuffer.append(File.separatorChar)
                .append(entityType);
        
        pathBuffer.append(File.separatorChar)
                .append(updateDate);
                
        return new File(baseFolder, pathBuffer.toString());
    }
    
    private static String getUpdateDateAsSubFolder(Date updateDate) {
        // A null date falls back to the current time, so the file lands in the current day's
        // folder.
        if (updateDate == null) {
            updateDate = new Date();
        }
        // A new SimpleDateFormat is made on every call because that class is not thread-safe. The
        // folder name follows the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(updateDate);
    }
    
    
    /**
     * @param baseFolder
     * @param entityType EntityType
     * @param updateDate Date
     * @return File
     */
    public static File getFolderFromUpdateDate(File baseFolder, char entityType, Date updateDate) {
        String dateFolder = getUpdateDateAsSubFolder(updateDate);
        return getFolder(baseFolder, entityType, dateFolder);
    }
    
    /**
     * @param folder File
     */
    public static void validateImageStoreFolder(File folder) {
        // A plain file in the way is deleted and replaced by a directory. If either step fails, an
        // IllegalArgumentException is thrown.
        if (folder.isFile()) {
            if (!folder.delete() 
                    || !folder.mkdirs()) {
                throw new IllegalArgumentException("It is not a valid directory path." + folder.getAbsolutePath());
            }
        }
        
        // Creates the directory and any missing parents. This also covers the case where the
        // branch above has just made it.
        if (! folder.exists() 
                && ! folder.mkdirs()) {
            throw new IllegalArgumentException("Create directory failed." + folder.getAbsolutePath()); 
        }
    }
    
    private ImageStoreFolderUtil(){}
}
