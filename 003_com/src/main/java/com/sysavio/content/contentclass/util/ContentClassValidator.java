/*
 * Checks a content class before it is stored and signals each rule breach with
 * IllegalStateException. validate first resolves the class's type through the content class
 * service and rejects a reference title on a class that is not a title group. A class with id 0
 * and an unused name is a create, allowed only for the Content type. Any other request is an
 * update: the allowed classes in the reference title are resolved to ids by name, compared against
 * the stored class's allowed list, and the additions and removals go to the two public checks. The
 * service is looked up on first use and cached in a static field shared by all calls.
 */
package com.sysavio.content.contentclass.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ContentClassValidator {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ContentClassValidator.class));
    private static IContentClassService contentClassService;

    private ContentClassValidator() {
    }

    /**
     * Validate the content class entity
     *
     * @param cc The content class entity to be validated
     * @throws ContentClassPersistenceException
     */
    public static void validate(ContentClass cc) throws ContentClassPersistenceException {
        if (cc == null) {
            throw new IllegalStateException("The input content class xml is not valid.");
        }

        // The service is queried with the ordinal of the type, so reordering ContentClass.Type
        // constants changes which ContentClassType is fetched.
        ContentClassType contentClassType = getContentClassService().getContentClassType(cc.getType().ordinal());
        cc.setContentClassType(contentClassType);
        if (invalidContentClass(cc)) {
            throw new IllegalStateException("Non-title-group type content class should not contain reference title.");
        }

        ContentClass existedContentClass = getContentClassService().getContentClassByName(cc.getName());
        // Id 0 with a name already stored is not a create: it falls through and is checked as an
        // update of the stored class.
        if (cc.getId() == 0L && existedContentClass == null) {
            // create content class API validation
            if (cc.getType() != ContentClass.Type.Content) {
                throw new IllegalStateException("Creating a customized non-content type content class is not supported.");
            }

            return;
        }
        // update content class API validation
        ContentClassMetadata metadata = cc.getMetadata();
        // With no metadata or no reference title the update needs no further checks.
        if (metadata == null) {
            return;
        }

        ReferenceTitle referenceTitle = metadata.getReferenceTitle();
        if (referenceTitle == null) {
            return;
        }

        List<ContentClass> allowedContentClasses = referenceTitle.getAllowedContentClasses();
        // Writes the looked-up id into each submitted allowed class; an unknown name aborts, and
        // the checked persistence exception is rethrown as IllegalStateException because it cannot
        // leave the lambda.
        allowedContentClasses.stream().forEach(contentClass -> {
            try {
                Long contentClassId = getContentClassService().getContentClassIdByName(contentClass.getName());
                if (contentClassId == null) {
                    throw new IllegalStateException(String.format("The input allowed content class: %s doesn't exist.", contentClass.getName()));
                }

                contentClass.setId(contentClassId);
            } catch (ContentClassPersistenceException e) {
                throw new IllegalStateException(String.format("Error occur when getting content class id by name: %s.", contentClass.getName()));
            }
        });

        // A known id whose name is not stored, such as a renamed class, is looked up by id
        // instead; if the name was found, that class is used as is.
        if (cc.getId() != 0L && existedContentClass == null) {
            existedContentClass = getContentClassService().getContentClassById(cc.getId());
        }

        // A class that had no metadata or no reference title before has no allowed classes yet.
        ContentClassMetadata existedMetadata = existedContentClass.getMetadata();
        List<ContentClass> existedAllowedContentClasses = existedMetadata == null || existedMetadata.getReferenceTitle() == null
                ? Collections.emptyList() : existedMetadata.getReferenceTitle().getAllowedContentClasses();

        // Add custom validations
        List<ContentClass> addingContentClassList = allowedContentClasses.stream()
                .filter(contentClass -> !existedAllowedContentClasses.contains(contentClass))
                .collect(Collectors.toList());
        LOGGER.debug(String.format("Get adding content class list: %s", addingContentClassList));
        // Additions are submitted allowed classes not found in the stored list, matched with
        // contains and so with ContentClass equals.
        validateAddingAllowedContentClasses(existedContentClass, addingContentClassList);

        // Delete custom validations
        List<ContentClass> removingContentClassList = existedAllowedContentClasses.stream()
                .filter(contentClass -> !allowedContentClasses.contains(contentClass))
                .collect(Collectors.toList());
        LOGGER.debug(String.format("Get removing content class list: %s", removingContentClassList));
        // Removals are stored allowed classes missing from the submitted list.
        validateRemovingAllowedContentClasses(existedContentClass, removingContentClassList);
    }

    /**
     * Returns true only when metadata exists, carries a reference title, and the class is not a
     * title group.
     */
    private static boolean invalidContentClass(ContentClass cc) {
        ContentClassMetadata metadata = cc.getMetadata();
        if (metadata == null) {
            return false;
        }

        // validate if a non-title-group content class contains reference title
        if (!cc.isTitleGroup() && metadata.getReferenceTitle() != null) {
            return true;
        }

        return false;
    }

    /**
     * Validation for removing allowed content classes from reference title
     *
     * @param existedContentClass the existed content class
     * @param removingContentClassList the allowed content classes that will be removed
     * @throws ContentClassPersistenceException
     */
    public static void validateRemovingAllowedContentClasses(ContentClass existedContentClass, List<ContentClass> removingContentClassList)
            throws ContentClassPersistenceException {
        // An empty list returns before any service call; otherwise the first removed class that
        // still has a title association with this class aborts the update.
        if (removingContentClassList.isEmpty()) {
            return;
        }

        for (ContentClass removingContentClass : removingContentClassList) {
            if (getContentClassService().isTitleAssociatedBetweenContentClasses(existedContentClass.getId(), removingContentClass.getId())) {
                throw new IllegalStateException(String.format("Can't remove allowed content class: %s from content class: %s due to the title association exists.",
                        removingContentClass.getName(), existedContentClass.getName()));
            }
        }
    }

    /**
     * Validation for added allowed content classes to reference title
     *
     * @param existedContentClass the existed content class
     * @param addingContentClassList the allowed content classes to be added
     */
    public static void validateAddingAllowedContentClasses(ContentClass existedContentClass, List<ContentClass> addingContentClassList) {
        // Compared with equals, so the check depends on how ContentClass defines equality.
        if (addingContentClassList.isEmpty()) {
            return;
        }

        // Adding itself to allowed content class list is not allowed.
        for (ContentClass addingContentClass : addingContentClassList) {
            if (existedContentClass.equals(addingContentClass)) {
                throw new IllegalStateException(String.format("Can't add content class: %s to itself as allowed content class.", addingContentClass.getName()));
            }
        }
    }

    /**
     * The first call injects the local service by name through InjectionUtil, and later calls
     * reuse that instance.
     */
    private static IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local",
                    IContentClassService.class);
        }

        return contentClassService;
    }
}
