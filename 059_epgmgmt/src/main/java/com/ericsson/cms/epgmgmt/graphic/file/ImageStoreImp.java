/*
 * Stores image files on disk in ImageStoreFolderUtil's per-type, per-date folders. Each file name
 * encodes provider id, type letter, file id, image type, width and height, update time in
 * milliseconds, and format. Saving first ensures the folder exists, deletes any earlier file for
 * the same provider, type and file id in that folder, and then writes the new bytes. Lookup and
 * removal derive the folder back from the id alone. setProviderId must be called before names are
 * built, since the provider id starts every name and every search prefix.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import com.ericsson.cms.epgmgmt.graphic.Dimension;
import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Image store implementation 
 *
 */
public class ImageStoreImp implements ImageStore{
    
    /**
     * Positions in the dash-split name: 0 provider, 1 type letter, 2 file id, 3 image type, 4 WxH
     * dimension, 5 update millis.
     */
    private static final int IMAGE_LASTUPDATEDATE_INDEX = 5;
    private static final int IMAGE_DIMENSON_INDEX = 4;
    private static final int IMAGE_TYPE_INDEX = 3;
    private static final int IMAGE_FILE_NAME_INDEX = 2;
    
    private File baseFolder;
    private String providerId;
    /**
     * The provider id, image type and timestamp must be digits, the type must be P or S, and \w
     * excludes '-'. A file id that contains a dash therefore never matches.
     */
    public static final java.util.regex.Pattern FILE_NAME_PATTERN = Pattern.compile("^\\d+-(P|S)-\\w+-\\d+-\\d+X\\d+-\\d+\\.(PNG|JPG|JPEG|GIF|BMP|WBMP)$", Pattern.CASE_INSENSITIVE);
    /**
     * For example, provider 7, type P, id abc, image type 2, 100X200, millis 1234 and format png
     * give 7-P-abc-2-100X200-1234.png.
     */
    private static final String IMAGE_FILE_NAME_FORMAT = "%s-%s-%s-%s-%dX%d-%d.%s";

    public ImageStoreImp(File baseFolder) {
        this.baseFolder = baseFolder;
    }

    
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * @param imageFileId String
     * @return image File
     */
    @Override
    public ImageFile getImageFile(String imageFileId) 
    {
        // A malformed id throws IllegalArgumentException from the folder lookup; an id that is
        // well formed but absent returns null.
        File folder = ImageStoreFolderUtil.getFolderFromImageFileId(baseFolder, imageFileId);
        File imageFile = new File(folder, imageFileId);
        if (imageFile.exists()) {
            return new ImageFileImp(extractMetadata(imageFile.getName()), imageFile);
        }
        return null;
    }

    public String saveImageFile(String entityType, ImageFileMetadata metadata, byte[] data) throws IOException {
        File imageFolder = ImageStoreFolderUtil.getFolderFromUpdateDate(baseFolder, entityType.charAt(0), metadata.getUpdateDate());
        
        ImageStoreFolderUtil.validateImageStoreFolder(imageFolder);
        // Only the folder for the current update date is searched, so a copy of the same id stored
        // under another date stays in place.
        removeOldDataFile(imageFolder, entityType.charAt(0) + "-" + metadata.getFileId());
        String fileName = getImageFileName(entityType.charAt(0), metadata);
        File f = new File(imageFolder, fileName);
        try {
            FileUtils.writeByteArrayToFile(f, data);
        } catch (IOException ex) {
            // A partly written file is deleted before the error is passed on. Any old version was
            // already removed above.
            f.delete();
            throw ex;
        }
            return fileName;
    }

    /**
     * @param entityType String
     * @param metadata ImageFileMetadata
     * @param instream InputStream
     * @return String file name
     */
    @Override
    public String saveImageFile(String entityType, ImageFileMetadata metadata, InputStream instream) throws IOException {
        File imagefolder = ImageStoreFolderUtil.getFolderFromUpdateDate(baseFolder, entityType.charAt(0), metadata.getUpdateDate());
        
        ImageStoreFolderUtil.validateImageStoreFolder(imagefolder);
        removeOldDataFile(imagefolder, entityType.charAt(0) + "-" + metadata.getFileId());
        String fileName = getImageFileName(entityType.charAt(0), metadata);
        File f = new File(imagefolder, fileName);
        // openOutputStream also creates missing parent folders. The output stream is closed in
        // finally, but instream is left open for the caller.
        FileOutputStream outstream = FileUtils.openOutputStream(f);
        try {
            IOUtils.copyLarge(instream, outstream);
        } catch (IOException ex) {
            FileUtils.deleteQuietly(f);
            throw ex;
        } finally{
            IOUtils.closeQuietly(outstream);
        }
        return fileName;
    }

    public String getImageFileId(String entityType, ImageFileMetadata metadata) {
        // The id returned here is exactly the stored file name.
        return getImageFileName(entityType.charAt(0), metadata);
    }

    /**
     * @param imageFileId String
     */
    @Override
    public void removeImageFile(String imageFileId) throws IOException {
        File folder = ImageStoreFolderUtil.getFolderFromImageFileId(baseFolder, imageFileId);
        File file = new File(folder, imageFileId);
        if (file.exists()) {
            FileUtils.forceDelete(file);
        }
    }

    /**
     * Builds the path the file would have; it does not check that the file exists.
     */
    public String getImageFilePath(String entityType, ImageFileMetadata metadata) {
        File imageFolder = ImageStoreFolderUtil.getFolderFromUpdateDate(baseFolder, entityType.charAt(0),
                metadata.getUpdateDate());
        File file = new File(imageFolder, getImageFileName(entityType.charAt(0), metadata));
        
        return file.getAbsolutePath();
    }
    
    private void removeOldDataFile(File folder, String filePrefix) {
        File oldFile = findFile(folder, filePrefix);
        if (oldFile != null) {
            oldFile.delete();
        }
    }
    
    private String getImageFileName(char entityType, ImageFileMetadata metadata) {
        return String.format(IMAGE_FILE_NAME_FORMAT, 
                providerId, 
                entityType, 
                metadata.getFileId(), 
                metadata.getImageType(), 
                metadata.getDimension().getWidth(), 
                metadata.getDimension().getHeight(),
                metadata.getUpdateDate().getTime(), 
                metadata.getFormat());
    }

    private File findFile(File folder, String filePrefix) {
        // The trailing '-' keeps file id ab from matching files of id abc.
        final String _filePrefix = providerId + "-" + filePrefix + "-";
        
        File files[] = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(_filePrefix) && FILE_NAME_PATTERN.matcher(name).matches();
            }
        });
        
        // Only the first match is returned, and listFiles gives no fixed order. A null listing,
        // for a folder that is missing or not a directory, yields null.
        return files != null && files.length >= 1? files[0] : null;
    }

    /**
     * @param fileName String
     * @return image File Metadata
     */
    private ImageFileMetadata extractMetadata(String fileName) {
        // Reverses the naming format: 7-P-abc-2-100X200-1234.png gives file id abc, image type 2,
        // dimension 100 by 200, update time 1234 ms and format png.
        int index = fileName.lastIndexOf('.');
        String[] metadataParts = fileName.substring(0,  index).split("-");
        ImageFileMetadata metadata = new ImageFileMetadata();
        metadata.setFileId(metadataParts[IMAGE_FILE_NAME_INDEX]);
        metadata.setImageType(metadataParts[IMAGE_TYPE_INDEX]);
        String[] d = metadataParts[IMAGE_DIMENSON_INDEX].split("X");
        Dimension dimension = new Dimension(Integer.parseInt(d[0]), Integer.parseInt(d[1]));
        
        metadata.setDimension(dimension);
        metadata.setUpdateDate(new Date(Long.parseLong(metadataParts[IMAGE_LASTUPDATEDATE_INDEX])));
        
        metadata.setFormat(fileName.substring(index + 1));
        
        return metadata;
    }
}
