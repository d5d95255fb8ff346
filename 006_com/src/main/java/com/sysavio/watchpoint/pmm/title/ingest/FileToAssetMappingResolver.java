/*
 * Builds file records for a title's assets from paths on disk. A package ingest maps the metadata
 * file to the title's root asset. It then walks the content folder recursively, skipping .xml
 * files, and matches each file's path relative to that folder against the URL field of the title's
 * assets. Files with no match are still returned, with null asset and file. Single content files
 * are moved out of the unmapped area through the thread-local AssetsManager before mapping, and
 * unmapped files can be looked up by an asset's file name. All members are static and share one
 * ITitleManager taken from the service registry.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p>
 * Allows to get a list of unmapped content files ready for mapping to particular asset of particular title identified by asset's file url.
 */
public class FileToAssetMappingResolver {

    private static Logger logger = Logger.getLogger(FileToAssetMappingResolver.class);

    /**
     * Resolved once during class initialisation, so the registry lookup runs before any method of
     * this class.
     */
    private static ITitleManager titleManager = getService(ITitleManager.class);

    /**
     * Private so that the class is used only through its static methods.
     */
    private FileToAssetMappingResolver() {

    }

    private static <T extends Service> T getService(Class<T> serviceClass) {
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }

    /**
     * Map package files. First metadata file is mapped and then all the files under <code>packageFolder</code> assuming the
     * folder's structure preserved from provider's filesystem.
     */
    public static Map<String, FileMapResult> mapFilesForPackage(String metadataPath, String assetFolderPath, Title title) throws TitleIngestException {

        // The metadata file is always attached to the title's root asset, not to a matched child
        // asset.
        FileMapResult metadataMapping = mapFile(title, title.getAsset(), metadataPath, true);

        List<String> assetFilePaths = getAssetsInFolder(assetFolderPath);
        List<FileMapResult> contentMappings = mapContentFiles(title, assetFilePaths, assetFolderPath);

        // Keys are file paths, and content files with no matching asset are included with a null
        // asset.
        Map<String, FileMapResult> mappings = new HashMap<String, FileMapResult>();
        mappings.put(metadataPath, metadataMapping);
        for (FileMapResult fmr : contentMappings) {
            mappings.put(fmr.getPath(), fmr);
        }

        return mappings;
    }

    /**
     * Map file. Specified asset must belong to the specified title.
     */
    public static FileMapResult mapFile(Title title, Asset asset, String filePath, boolean isMetadata) throws TitleIngestException {

        // File.length returns 0 for a missing file instead of throwing, so a missing path is
        // recorded with size "0". The catch only logs, leaving size null and the size field unset.
        File file = new File(filePath);
        String size = null;
        try {
            size = String.valueOf(file.length());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // The record keeps the path exactly as passed in, and the size is stored as a decimal
        // string.
        com.sysavio.metadatamanager.model.File newFile = titleManager.createOriginalFile();
        newFile.addField(new Field(FieldName.FILE_URL.toString(), filePath));
        if (size != null) {
            newFile.addField(new Field(FieldName.FILE_SIZE.toString(), size));
        }

        title.addFile(asset, newFile);

        return new FileMapResult(filePath, asset, newFile, isMetadata);
    }

    /**
     * Subfolders are flattened into one list, so every non-.xml file at any depth is returned as
     * an absolute path. Each subfolder is checked again by getValidIngestFolder.
     */
    private static List<String> getAssetsInFolder(String assetFolderPath) throws TitleIngestException {
        File assetsFolder = TitleUtil.getValidIngestFolder(assetFolderPath);
        List<String> result = new ArrayList<String>();
        for (File f : assetsFolder.listFiles()) {
            if (f.isDirectory()) {
                result.addAll(getAssetsInFolder(f.getAbsolutePath()));
            } else if (!isMetadataFile(f)) {
                if (!f.isDirectory()) {
                    result.add(f.getAbsolutePath());
                }
            }
        }
        return result;
    }

    private static List<FileMapResult> mapContentFiles(Title title, List<String> assetFilePaths, String assetFolderPath)
        throws TitleIngestException {

        List<FileMapResult> result = new ArrayList<FileMapResult>();
        String folderPath = TitleUtil.getValidIngestFolder(assetFolderPath).getAbsolutePath();
        // This is the offset just past the folder and its separator. With folder "/in/pkg" (length
        // 7) the index is 8, so "/in/pkg/video/a.mp4" becomes "video/a.mp4". Both strings come
        // from getAbsolutePath, which keeps their prefixes aligned.
        int indexOfRelativePath = folderPath.endsWith(File.separator) ? folderPath.length() : folderPath.length() + 1;

        for (String assetPath : assetFilePaths) {
            String relativeFilepath = assetPath.substring(indexOfRelativePath);
            Asset matchingAsset = findAssetWithRelativeFilepath(title, relativeFilepath);
            // An unmatched file is reported rather than treated as an error.
            if (matchingAsset == null) {
                FileMapResult noMappingResult = new FileMapResult(assetPath, null, null, false);
                result.add(noMappingResult);
            } else {
                FileMapResult fileMappingResult = mapFile(title, matchingAsset, assetPath, false);
                result.add(fileMappingResult);
            }
        }

        return result;
    }

    /**
     * Returns null for a title without a root asset. It throws if more than one asset matches, so
     * a file is never mapped to an arbitrary asset among duplicates.
     */
    private static Asset findAssetWithRelativeFilepath(Title title, String relativeFilepath) throws TitleIngestException {

        if (title == null || title.getAsset() == null) {
            return null;
        }

        Asset result = null;
        for (Asset a : title.getAllAssets(false)) {
            if (TitleUtil.compareFileNames(relativeFilepath, getFieldValueOfAssetFile(a))) {
                if (result != null) {
                    throw new TitleIngestException("Title has more than one asset with content file name: " + relativeFilepath);
                }
                result = a;
            }
        }

        return result;
    }

    /**
     * Returns the asset's URL field with leading separators removed, so "/video/a.mp4" compares as
     * "video/a.mp4". The regex class also matches '|', so leading pipes are stripped too.
     */
    private static String getFieldValueOfAssetFile(Asset asset) {
        Field fileNameField = asset.getFirstField(FieldName.URL.toString());
        if (fileNameField == null || fileNameField.getValue() == null) {
            return null;
        }
        String value = fileNameField.getValue();
        if (value.startsWith("/") || value.startsWith("\\")) {
            value = value.replaceAll("^([/|\\\\]+)", "");
        }
        return value;
    }

    private static boolean isMetadataFile(File f) {
        // The extension check ignores case, so "DATA.XML" also counts as metadata.
        return f.getName().toLowerCase().endsWith(".xml");
    }

    /**
     * The map is keyed by the path given by the caller, even when the file was moved and its
     * record holds the new location.
     */
    public static Map<String, FileMapResult> mapContent(Title title, Asset asset, String assetPath) throws TitleIngestException {

        Map<String, FileMapResult> result = new HashMap<String, FileMapResult>();

        FileMapResult mapping = moveAndMapFile(title, asset, assetPath, false);
        result.put(assetPath, mapping);

        return result;
    }

    /**
     * The file record is created from the moved path, so the stored URL points at the mapped
     * location.
     */
    private static FileMapResult moveAndMapFile(Title title, Asset asset, String filePath, boolean isMetadata) throws TitleIngestException {

        File mappedFile = new File(filePath);
        // Move the file to the mapped files folder if it is in the unmapped files folder
        if (getAssetsManager().isUnmappedFilePath(filePath)) {
            mappedFile = moveToMappedLocation(mappedFile);
        }

        return mapFile(title, asset, mappedFile.getAbsolutePath(), isMetadata);
    }

    /**
     * Each thread gets its own AssetsManager from getThreadLocalInstance.
     */
    private static AssetsManager getAssetsManager() {
        return AssetsManager.getThreadLocalInstance();
    }

    private static File moveToMappedLocation(File file) throws TitleIngestException {
        try {
            return getAssetsManager().moveToMappedFilesDirectory(file);
        } catch (IOException e) {
            // IOException is wrapped so callers deal only with TitleIngestException.
            throw new TitleIngestException("Failed to move file " + file.getAbsolutePath() + " to the mapped folder location, error:"
                + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Searches by the asset's bare file name, without its folder part, and returns absolute paths.
     */
    public static Collection<String> findUnmappedContentFiles(String providerId, Asset asset) throws TitleIngestException {
        String fileName = getAssetFileName(asset);
        try {
            List<File> unmappedFiles = getAssetsManager().getUnmappedFiles(fileName, providerId);
            List<String> result = new ArrayList<String>(unmappedFiles.size());
            for (File uf : unmappedFiles) {
                result.add(uf.getAbsolutePath());
            }
            return result;
        } catch (IOException e) {
            String msg = "Failed to get unmapped file paths for file name: " + fileName + ", error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg, e);
        }
    }

    /**
     * Works like findAssetWithRelativeFilepath, but compares only the final name segment and
     * throws when more than one asset matches.
     */
    public static Asset findAssetByFileName(Title title, String fileName) throws TitleIngestException {

        if (title == null || title.getAsset() == null) {
            return null;
        }

        Asset result = null;
        for (Asset a : title.getAllAssets(false)) {
            if (TitleUtil.compareFileNames(fileName, getAssetFileName(a))) {
                if (result != null) {
                    throw new TitleIngestException("Title has more than one asset with content file name: " + fileName);
                }
                result = a;
            }
        }

        return result;
    }

    public static String getAssetFileName(Asset asset) {

        String fileNameValue = getFieldValueOfAssetFile(asset);
        if (fileNameValue == null) {
            return null;
        }

        // Note: fileNameValue here must be in our standard format, i.e. use
        // File.separator
        int pathSeperaterIndex = fileNameValue.lastIndexOf(File.separator);
        // If no separator is present, the whole value is the name. With "/" as the separator,
        // "video/a.mp4" gives "a.mp4", while "video\a.mp4" is returned unchanged.
        if (pathSeperaterIndex < 0) {
            return fileNameValue;
        }
        return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
    }

}
