/*
 * Resolves image URLs for a provider's stations and programs. Station and program image links come
 * from the station and program image managers. Each linked image id is expanded into its
 * ImageFiles rows through a named query. Each row then becomes a URL: a local path under
 * /epg/services/images/ when the image store is ready and holds the file under its internal id, or
 * otherwise the row's stored file URL. A station lookup picks one file with a comparator that
 * ranks PNG first, then files inside the filter's dimension and size limits, then closeness to the
 * preferred size; with no rows, it falls back to the first station image id that is itself an
 * http(s) URL.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.ProgramImage;
import com.ericsson.cms.epgmgmt.entity.StationImage;
import com.ericsson.cms.epgmgmt.graphic.DimensionRange;
import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileFilterCondition;
import com.ericsson.cms.epgmgmt.graphic.ImageStore;
import com.ericsson.cms.epgmgmt.graphic.ImageStoreManager;
import com.ericsson.cms.epgmgmt.service.IImageFilesManger;
import com.ericsson.cms.epgmgmt.service.IProgramImageManger;
import com.ericsson.cms.epgmgmt.service.IStationImageManger;
import com.ericsson.epgmgr.plugin.util.StringUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class ImageFilesManger implements IImageFilesManger {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "(http|https):\\/\\/([\\w.]+\\/?)\\S*", Pattern.CASE_INSENSITIVE);

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ImageFilesManger.class);

    private static final String EPG_SERVICES_IMAGES = "/epg/services/images/";

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    private IStationImageManger stationImageManager;

    private IProgramImageManger programImageManger;

    private ImageStoreManager imageStoreManager;

    public List<ImageFiles> getAllStationImageFiles(long providerId,
            String stationId) {
        List<ImageFiles> result = Lists.newArrayList();
        List<StationImage> stationImages = stationImageManager.getStationImages(
                providerId, stationId);
        // Rows are appended in the order the station image links are returned; an image id with no
        // rows adds nothing.
        stationImages.forEach(e -> {
            addImageFilesToResult(providerId, e.getImageId(), result);
        });
        return result;
    }

    public List<ImageFiles> getAllProgramImageFiles(long providerId,
            String programId) {
        List<ImageFiles> result = Lists.newArrayList();
        List<ProgramImage> programImages = programImageManger.getProgramImages(
                providerId, programId);
        programImages.forEach(e -> {
            addImageFilesToResult(providerId, e.getImageId(), result);
        });
        return result;
    }

    private void addImageFilesToResult(long providerId, String imageId,
            List<ImageFiles> result) {
        List<ImageFiles> readyImageFiles = getReadyImageFiles(providerId,
                imageId);
        // The peek overwrites internalFileId on each returned ImageFiles object with the resolved
        // URL, so callers read the URL from that field rather than the store id.
        List<ImageFiles> collect = readyImageFiles.stream().peek(imageFile -> {
            String imageUrl = canRetrieveFromImageStore(providerId, imageFile)
                    ? assembleLocalImageUrl(imageFile.getInternalFileId())
                    : imageFile.getFileUrl();
            imageFile.setInternalFileId(imageUrl);
        }).collect(Collectors.toList());
        result.addAll(collect);
    }

    @Transactional
    public String findStationImageInternalFileId(long providerId,
            String stationId, ImageFileFilterCondition filterCondition) {
        List<ImageFiles> stationImageFiles = stationImageManager
                .getStationImageFiles(providerId, stationId);

        // compare returns a negative value when f1 ranks better, so min yields the best-ranked
        // file under the three rules.
        Optional<ImageFiles> min = stationImageFiles.stream().min((f1, f2) -> {
            return compare(filterCondition, f1, f2);
        });

        // if station id have any image files
        String result;
        if (min.isPresent()) {
            ImageFiles imageFiles = min.get();
            result = canRetrieveFromImageStore(providerId, imageFiles)
                    ? assembleLocalImageUrl(imageFiles.getInternalFileId())
                    : imageFiles.getFileUrl();
        } else {
            // Fallback when the station has no file rows: image ids that are full URLs are used
            // directly, and null is returned when none matches.
            List<StationImage> stationImages = stationImageManager
                    .getStationImages(providerId, stationId);
            Optional<String> first = stationImages.stream()
                    .map(StationImage::getImageId)
                    .filter(e -> URL_PATTERN.matcher(e).matches()).findFirst();
            result = first.isPresent() ? first.get() : null;
        }
        return result;
    }

    /**
     * For example, if f1 is PNG and f2 is not, pngFormat2 - pngFormat1 = 0 - 1 = -1, so f1 sorts
     * first; the later rules only decide ties of the earlier ones.
     */
    private int compare(ImageFileFilterCondition filterCondition, ImageFiles f1,
            ImageFiles f2) {

        // Function 1: prefer images with png format.
        int pngFormat1 = isPngFormat(f1) ? 1 : 0;
        int pngFormat2 = isPngFormat(f2) ? 1 : 0;
        if (pngFormat1 != pngFormat2) {
            return pngFormat2 - pngFormat1;
        }

        // Function 2: then prefer images meeting the width, height and size
        // constraints.
        int meetWidthHightSizeConstraints1 = imageFileMeetCondition(f1,
                filterCondition) ? 1 : 0;
        int meetWidthHightSizeConstraints2 = imageFileMeetCondition(f2,
                filterCondition) ? 1 : 0;
        if (meetWidthHightSizeConstraints1 != meetWidthHightSizeConstraints2) {
            return meetWidthHightSizeConstraints2
                    - meetWidthHightSizeConstraints1;
        }

        // Function 3: From all logo image instances that are available in DB,
        // select the instance whose dimensions are closest to the preferred
        // dimensions.
        long preferredWidth = filterCondition.getPreferredWidth();
        long preferredHeight = filterCondition.getPreferredHeight();

        // A missing width or height becomes Integer.MAX_VALUE, so such files lose to any file that
        // has both dimensions.
        Integer delta1 = computeDeltaWithPrferredWidthHight(f1, preferredWidth,
                preferredHeight);
        if (delta1 == null) {
            delta1 = Integer.MAX_VALUE;
        }
        Integer delta2 = computeDeltaWithPrferredWidthHight(f2, preferredWidth,
                preferredHeight);
        if (delta2 == null) {
            delta2 = Integer.MAX_VALUE;
        }
        return delta1 - delta2;
    }

    /**
     * True only when the store service and the store are both ready, the internal id is non-blank
     * and not a URL, and the store returns a file for the provider id (as a string) and that id.
     * Any exception from the lookup is logged at warn and gives false, so the caller uses the
     * stored file URL instead.
     */
    private boolean canRetrieveFromImageStore(long providerId,
            ImageFiles imageFiles) {

        ImageStore imageStore = imageStoreManager.getImageStore();
        boolean isReady = isImageStoreServiceReady(imageStore);
        String internalFileId = imageFiles.getInternalFileId();
        boolean canTryFinddingWithImageStore = isReady
                && !StringUtils.isBlank(internalFileId)
                && !URL_PATTERN.matcher(internalFileId).matches();
        if (canTryFinddingWithImageStore) {
            try {
                ImageFile imageFile = imageStore.getImageFile(
                        String.valueOf(providerId), internalFileId);
                return imageFile != null;
            } catch (Exception e) {
                LOGGER.warn("try to retrieve image {} from ImageStore error {}.",
                        internalFileId, e.getMessage());
            }
        }

        return false;
    }

    private boolean isImageStoreServiceReady(ImageStore imageStore) {
        return imageStoreManager.isServiceReady() && imageStore.isReady();
    }

    /**
     * For example, internal id abc becomes /epg/services/images/abc.
     */
    private String assembleLocalImageUrl(String internalFileId) {
        return new StringBuilder(EPG_SERVICES_IMAGES)
                .append(internalFileId).toString();
    }

    /**
     * A file counts as PNG if its declared format equals png in any case, or else if its file URL
     * ends in .png in any case.
     */
    private boolean isPngFormat(ImageFiles imageFile) {
        String format = "png";
        if (format.equalsIgnoreCase(imageFile.getFileFormat())) {
            return true;
        }
        return imageFile.getFileUrl().toLowerCase().endsWith(".png");
    }

    /**
     * Squared distance from the preferred size, computed in long and then cast to int; for
     * example, preferred 100x100 and a 120x90 file give 20*20 + 10*10 = 500.
     */
    private Integer computeDeltaWithPrferredWidthHight(ImageFiles imageFile,
            long preferredWidth, long preferredHeight) {
        Integer width = imageFile.getFileWidth();
        Integer height = imageFile.getFileHeight();
        if (width == null || height == null) {
            return null;
        }
        long widthDelta = width - preferredWidth;
        long heightDelta = height - preferredHeight;
        return (int) (widthDelta * widthDelta + heightDelta * heightDelta);
    }

    /**
     * For each program image, every file row is turned into a URL in the same way as the station
     * lists. When an image has no rows but its id is itself a URL, that id is used as the single
     * entry.
     */
    @Transactional
    public List<String> findProgramImageInternalFileId(long providerId,
            String programId) {
        List<String> internalFileIds = Lists.newArrayList();
        List<ProgramImage> programImages = programImageManger
                .getProgramImages(providerId, programId);
        for (ProgramImage programImage : programImages) {
            List<ImageFiles> readyImageFiles = getReadyImageFiles(providerId,
                    programImage.getImageId());
            List<String> imageFileUrls = readyImageFiles.stream()
                    .map(image -> canRetrieveFromImageStore(providerId, image)
                            ? assembleLocalImageUrl(image.getInternalFileId())
                            : image.getFileUrl())
                    .collect(Collectors.toList());
            if (imageFileUrls.isEmpty() && URL_PATTERN
                    .matcher(programImage.getImageId()).matches()) {
                imageFileUrls.add(programImage.getImageId());
            }
            // flush writes the transaction's pending changes to the database after each program
            // image.
            entityManager.flush();
            internalFileIds.addAll(imageFileUrls);
        }
        return internalFileIds;
    }

    /**
     * Bounds are inclusive, and a null width, height or size counts as in range, so a file with no
     * metadata meets the condition. For example, with widths 50 to 200, a width of 200 passes and
     * 201 fails.
     */
    private boolean imageFileMeetCondition(ImageFiles imageFile,
            ImageFileFilterCondition fileFilterCondition) {
        DimensionRange dimensionRange = fileFilterCondition.getDimensionRange();
        long minSize = fileFilterCondition.getMinSize();
        long maxSize = fileFilterCondition.getMaxSize();
        Integer width = imageFile.getFileWidth();
        boolean widthIsNotInRange = width != null
                && (width < dimensionRange.getMinWidth()
                        || width > dimensionRange.getMaxWidth());
        Integer height = imageFile.getFileHeight();
        boolean heightIsNotInRange = height != null
                && (height < dimensionRange.getMinHeight()
                        || height > dimensionRange.getMaxHeight());

        Long size = imageFile.getFileSize();
        boolean sizeIsNotInRange = size != null
                && (size < minSize || size > maxSize);
        return !widthIsNotInRange && !heightIsNotInRange && !sizeIsNotInRange;
    }

    /**
     * Returns the rows of the named query ImageFiles.byProviderAndImageId for this provider and
     * image id; which rows qualify is defined by that query.
     */
    private List<ImageFiles> getReadyImageFiles(long providerId,
            String imageId) {
        Query query = entityManager.createNamedQuery(
                "ImageFiles.byProviderAndImageId");
        query.setParameter("providerId", providerId);
        query.setParameter("imageId", imageId);

        List<ImageFiles> returnList = query.getResultList();
        return returnList;
    }

    @Autowired
    public void setStationImageManger(
            IStationImageManger stationImageManger) {
        this.stationImageManager = stationImageManger;
    }

    @Autowired
    public void setProgramImageManger(
            IProgramImageManger programImageManger) {
        this.programImageManger = programImageManger;
    }

    @Autowired
    public void setImageStoreManager(ImageStoreManager imageStoreManager) {
        this.imageStoreManager = imageStoreManager;
    }

    /**
     * Lets the entity manager be set directly rather than through the persistence context
     * annotation.
     */
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

}
