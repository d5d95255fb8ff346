/*
 * Gathers image file records for stations and programs, and picks the best station image for a
 * filter condition. Station files come straight from the station image manager. Program files are
 * collected by looking up the program's image references and then querying the files of each
 * referenced image. The station pick sorts the candidates by PNG format first, then by whether
 * width, height and size fit the filter, then by squared distance from the preferred dimensions,
 * and returns the internal file id of the first entry. The entity manager is injected by the
 * container; the two image managers come in through setters.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.ImageFiles;
import com.ericsson.cms.epgmgmt.entity.ProgramImage;
import com.ericsson.cms.epgmgmt.graphic.DimensionRange;
import com.ericsson.cms.epgmgmt.graphic.ImageFileFilterCondition;
import com.ericsson.cms.epgmgmt.service.IImageFilesManger;
import com.ericsson.cms.epgmgmt.service.IProgramImageManger;
import com.ericsson.cms.epgmgmt.service.IStationImageManger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class ImageFilesManger implements IImageFilesManger {
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;
    private IStationImageManger stationImageManager;
    private IProgramImageManger programImageManger;

    @Override
    public List<ImageFiles> getAllStationImageFiles(long providerId, String stationId) {
        return this.stationImageManager.getStationImages(providerId, stationId);
    }

    @Override
    public List<ImageFiles> getAllProgramImageFiles(long providerId, String programId) {
        // Runs one query per program image. Files from all images are joined in the order the
        // references were returned, and duplicates are not removed.
        List<ProgramImage> programImages = programImageManger.getProgramImages(providerId, programId);
        List<ImageFiles> imageFiles = new ArrayList<ImageFiles>();

        for (ProgramImage programImage : programImages) {
            imageFiles.addAll(this.getReadyImageFiles(providerId, programImage.getImageId()));
        }

        return imageFiles;
    }

    @Override
    @Transactional
    public String findStationImageInternalFileId(long providerId, String stationId,
            final ImageFileFilterCondition filterCondition) {
        List<ImageFiles> allImageFiles = this.getAllStationImageFiles(providerId, stationId);

        // no image
        if (CollectionUtils.isEmpty(allImageFiles)) {
            // Callers receive null rather than an id when the station has no image files.
            return null;
        }

        // sort evertything according to size and criteria
        Collections.sort(allImageFiles, new Comparator<ImageFiles>() {
            @Override
            public int compare(ImageFiles f1, ImageFiles f2) {
                // Puts PNG files ahead of others: if only f2 is PNG the result is 1, which places
                // f1 after f2.
                int pngFormat1 = isPngFormat(f1) ? 1 : 0;
                int pngFormat2 = isPngFormat(f2) ? 1 : 0;

                if (pngFormat1 != pngFormat2) {
                    return pngFormat2 - pngFormat1;
                }

                // check how many file meet size constraints
                int meetWidthHightSizeConstraints1 = imageFileMeetCondition(f1, filterCondition) ? 1 : 0;
                int meetWidthHightSizeConstraints2 = imageFileMeetCondition(f2, filterCondition) ? 1 : 0;

                // Among files with the same format, those that pass the range and size check come
                // first, using the same 1/0 subtraction.
                if (meetWidthHightSizeConstraints1 != meetWidthHightSizeConstraints2) {
                    return meetWidthHightSizeConstraints2 - meetWidthHightSizeConstraints1;
                }

                // compute delta from prefered dimension
                long preferredWidth = filterCondition.getPreferredWidth();
                long preferredHeight = filterCondition.getPreferredHeight();

                Integer delta1 = computeDeltaWithPrferredWidthHight(f1, preferredWidth, preferredHeight);
                // A file without both width and height gets the largest int delta, so it sorts
                // after every file that has both dimensions.
                if (delta1 == null) {
                    delta1 = Integer.MAX_VALUE;
                }

                Integer delta2 = computeDeltaWithPrferredWidthHight(f2, preferredWidth, preferredHeight);
                if (delta2 == null) {
                    delta2 = Integer.MAX_VALUE;
                }

                // Smaller squared distance sorts first. For example, a preferred 200x100 gives 500
                // for a 220x90 file and 2500 for a 250x100 file, so the 220x90 file wins.
                return delta1 - delta2;
            }
        });

        // The sort works in place, so the list returned by the station manager is reordered; the
        // first entry is the best match.
        return allImageFiles.get(0).getInternalFileId();
    }

    /**
     * Checks the declared format first, ignoring case, then falls back to the lowercased URL
     * suffix, so "PNG" or "photo.PNG" both count.
     */
    private boolean isPngFormat(ImageFiles imageFile) {
        final String format = "png";

        if (format.equalsIgnoreCase(imageFile.getFileFormat())) {
            return true;
        }

        return imageFile.getFileUrl().toLowerCase().endsWith(".png");
    }

    /**
     * Returns the squared distance between the file's dimensions and the preferred ones, cast to
     * int, or null when either dimension is absent.
     */
    private Integer computeDeltaWithPrferredWidthHight(ImageFiles imageFile, long preferredWidth,
            long preferredHeight) {
        Integer width = imageFile.getFileWidth();
        Integer height = imageFile.getFileHeight();

        // without both dimensions no delta can be computed
        if (width != null && height != null) {
            long widthDelta = width.intValue() - preferredWidth;
            long heightDelta = height.intValue() - preferredHeight;
            return (int) (widthDelta * widthDelta + heightDelta * heightDelta);
        }

        return null;
    }

    @Override
    @Transactional
    public List<String> findProgramImageInternalFileId(long providerId, String programId) {
        // Internal ids follow the order of getAllProgramImageFiles, one id per file record, with
        // duplicates kept.
        List<String> internalFileIds = new ArrayList<String>();
        List<ImageFiles> imageFiles = this.getAllProgramImageFiles(providerId, programId);

        for (ImageFiles imageFile : imageFiles) {
            internalFileIds.add(imageFile.getInternalFileId());
        }

        return internalFileIds;
    }

    /**
     * Every bound is inclusive, and a missing width, height or size skips its own check, so a file
     * with no metadata passes. With widths 100..300, a width of 300 passes and 301 fails; the
     * first failing check returns false.
     */
    private boolean imageFileMeetCondition(ImageFiles imageFile, ImageFileFilterCondition fileFilterCondition) {
        DimensionRange dimensionRange = fileFilterCondition.getDimensionRange();
        long minSize = fileFilterCondition.getMinSize();
        long maxSize = fileFilterCondition.getMaxSize();
        boolean isNotValid;

        Integer width = imageFile.getFileWidth();
        isNotValid = (width != null)
                && ((width.intValue() < dimensionRange.getMinWidth()) || (width.intValue() > dimensionRange
                        .getMaxWidth()));

        if (isNotValid) {
            return false;
        }

        Integer height = imageFile.getFileHeight();
        isNotValid = (height != null)
                && ((height.intValue() < dimensionRange.getMinHeight()) || (height.intValue() > dimensionRange
                        .getMaxHeight()));

        if (isNotValid) {
            return false;
        }

        Long size = imageFile.getFileSize();
        isNotValid = size != null && ((size < minSize) || (size > maxSize));

        if (isNotValid) {
            return false;
        }

        return true;
    }

    private List<ImageFiles> getReadyImageFiles(long providerId, String imageId) {
        // Named query on provider and image id. A null result list is replaced by an empty one, so
        // callers can iterate without a check.
        Query query = this.entityManager.createNamedQuery("ImageFiles.byProviderAndImageId");
        List<ImageFiles> returnList;

        query.setParameter("providerId", Long.valueOf(providerId));
        query.setParameter("imageId", imageId);

        returnList = query.getResultList();

        return (returnList != null) ? returnList : new ArrayList<ImageFiles>();
    }

    /**
     * Used to set stationImageManager
     * 
     * @param stationImageManger
     *            the stationImageManager to set
     */
    @Autowired
    public void setStationImageManger(IStationImageManger stationImageManger) {
        this.stationImageManager = stationImageManger;
    }

    /**
     * Used to set programImageManger
     * 
     * @param programImageManger
     *            the programImageManger to set
     */
    @Autowired
    public void setProgramImageManger(IProgramImageManger programImageManger) {
        this.programImageManger = programImageManger;
    }

    /**
     * Lets a caller replace the entity manager the container injected.
     */
    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }
}
