package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.exe.ActionException;

import com.sysavio.workflow.core.licensing.InvalidLicenseException;
import com.sysavio.workflow.core.licensing.LicenseManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.util.ResourceValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation delegated encapsulates all business and internal integrity rules validation
 */

final class ResourceManagerValidator {

    //
    // internal constants

    private static final String DELETE_OPERATION = "delete";
    private static final String UPDATE_OPERATION = "update";

    private static final String SYSTEM_RESOURCES = "systemResources";
    private static final String HUMAN_RESOURCE = "humanResource";

    //
    // data members

    private ResourceManagerContext        context;

    //
    // constructors

    ResourceManagerValidator(ResourceManagerContext context) {
        this.context = context;
    }

    //
    // api

    /**
     * Performs all validation of the Resource bean passed in as argument, collects all validation errors and throws
     * ValidationException with errorCodes array if any business rules are violated.
     * <p>
     * The following is checked if the resource bean is valid:
     * - bean passed in as argument is not null
     * - checks that bean contains all required fields
     * - the Name of the Resource must be unique 
     * - resource types match for update
     * - resource type is known when adding
     * - connection string is unique
     * 
     * @param resource
     *            Resource to validate
     * @throws ValidationException
     */
    void validateResourceProperties(Resource resource) throws ValidationException {

        // throws ValidationException if any validation fails before performing of other validations
        ResourceValidator.validateResource(resource);

        // Errors are collected instead of thrown one by one, so a single ValidationException can
        // report VR-200, VR-201 or VR-204, and VR-202 together.
        List<String> errorsList = new ArrayList<String>();

        // resource name must be unique
        String name = resource.getName();

        for (ResourceContainer container : context.resources.values()) {
            Resource r = container.getResource();
            // The resource being validated is excluded by equals, so an update that keeps its own
            // name does not collide with itself; the loop stops at the first clash, so VR-200
            // appears at most once.
            if (!r.equals(resource) && name.equals(r.getName())) {
                errorsList.add("VR-200");
                break;
            }
        }

        // an id of -1 means a new Resource is being added
        if (resource.getId() != -1L) {

            // if updating existing resource - resource type cannot be changed
            ResourceContainer container = context.resources.get(resource.getId());
            // Only new resources (id -1) skip this lookup, so a non-new id must already be a key
            // in context.resources when this runs.
            Resource r = container.getResource();
            if (!resource.getResourceType().equals(r.getResourceType())) {
                errorsList.add("VR-201");
            }

        } else {

            // if adding new Resource - resource type id must be valid
            long resourceTypeId = resource.getResourceType().getId();
            if (!context.resourceTypes.containsKey(resourceTypeId)) {
                errorsList.add("VR-204");
            }

        }

        // connection strings should be unique
        String connectionString = resource.getConnectionString();
        for (ResourceContainer container : context.resources.values()) {
            Resource r = container.getResource();
            // Same self-exclusion as the name check; VR-202 is added at most once even if several
            // resources share the connection string.
            if (!resource.equals(r) && connectionString.equals(r.getConnectionString())) {
                errorsList.add("VR-202");
                break;
            }
        }

        // throw exception, that contains all errors, if any were found
        if (errorsList.size() > 0) {
            // Only reached after all checks have run, so the caller sees every violated rule at
            // once.
            ValidationException ve = new ValidationException();
            ve.setErrorCodes(errorsList);
            throw ve;
        }
    }

    /**
     * Checks that resources can be modified.
     * Validates that number of users is zero and states are both offline 
     * 
     * @param resourceId resource ID
     * @param isUpdate true if the operation is update, false if delete
     * @throws FinderException if resource is not in cache
     * @throws ActionException if numOfUsers > 0 or not Offline states
     */
    void validateResourceForModification(long resourceId, boolean isUpdate) throws ActionException, FinderException {

        //
        // resource must be in cache
        ResourceContainer container = context.resources.get(resourceId);
        // Used only to word the messages; both operations share the same checks apart from the
        // Inactive/Invalid exemptions for delete.
        String operation = isUpdate ? UPDATE_OPERATION : DELETE_OPERATION;

        // A missing id is reported as FinderException rather than ActionException so callers can
        // tell an unknown resource from a busy one.
        if (container == null) {
            String msg = "Could not " + operation + " Resource with id=" + resourceId + ", no such Resource exists.";
            throw new FinderException(msg);
        }

        //
        // can update only when all users are detached

        Resource resource = container.getResource();
        // Any nonzero count blocks the operation, and this check runs before the state checks, so
        // AE-100 takes precedence over AE-102 and AE-103.
        if (resource.getUserCount() != 0) {
            int userCount = resource.getUserCount();
            String msg = "Could not " + operation + " Resource: " + resource.getName() + ", the Resource currently has " + userCount
                    + " users.";
            throw new ActionException(msg, "AE-100");
        }

        //
        // when updating resource, both states should be Offline
        // when deleting resource, an Inactive or Invalid operational state is also accepted

        boolean validOpState = ResourceState.OFFLINE == resource.getOperationalState() ||
              (ResourceState.INACTIVE == resource.getOperationalState() && !isUpdate) ||
              (ResourceState.INVALID == resource.getOperationalState() && !isUpdate);

        // Unlike the operational check, the Inactive/Invalid exemptions here test the operational
        // state, not the administration state, so on delete an Offline-free admin state passes
        // when the operational state is Inactive or Invalid.
        boolean validAdminState = ResourceState.OFFLINE == resource.getAdministrationState() ||
              (ResourceState.INACTIVE == resource.getOperationalState() && !isUpdate) ||
              (ResourceState.INVALID == resource.getOperationalState() && !isUpdate);

        // The operational state is checked before the administration state, so when both are wrong
        // only AE-102 is reported.
        if (!validOpState) {
            String msg = "Could not " + operation + " Resource: " + resource.getName() + ", the Operational State is not Offline.";
            throw new ActionException(msg, "AE-102");
        }

        if (!validAdminState) {
            String msg = "Could not " + operation + " Resource: " + resource.getName() + ", the Administration State is not Offline.";
            throw new ActionException(msg, "AE-103");

        }
    }

    /**
     * Gets the number of Resources the License allows for a specific resource
     * category, or Integer.MAX_VALUE if the License has no entry for it.
     * 
     * @param categoryName
     *            License key of the resource category
     * @exception InvalidLicenseException
     *                if the entry is not properly defined in the License.
     */
    int getNumOfLicResources(String categoryName) throws InvalidLicenseException {
        int result = -1;
        LicenseManager licManager = LicenseManager.getInstance();
        String resourceEntry = licManager.getObject(categoryName);

        if (resourceEntry != null && resourceEntry.trim().length() != 0) {
            // The trimmed entry must be an integer, e.g. " 5 " gives 5; a non-numeric entry makes
            // parseInt throw NumberFormatException, which is not converted to
            // InvalidLicenseException.
            result = Integer.parseInt(resourceEntry.trim());
            // Zero is accepted and means no resources of the category may be added.
            if (result < 0) {
                throw new InvalidLicenseException("Invalid License for " + categoryName + " - non-negative value must be specified");
            }
        } else {
            // A null or blank entry leaves the category unlimited.
            result = Integer.MAX_VALUE;
        }

        return result;
    }

    /**
     * Checks to see if the license allows adding/updating a new Resource.
     * 3 separate checks are made: system resource, human resource and paymentcube resource.
     * Paymentcube resource is allowed always.
     * 
     * Note : System resources and human resources are defined in the License manager as
     * keys - systemResources and humanResource
     * 
     * @param resource
     *            Resource object
     * @exception ValidationException
     *                if the resource is null, the License is not properly defined
     *                or the License does not allow another Resource.
     */
    void checkLicense(Resource resource) throws ValidationException {
        ValidationException ve = new ValidationException();

        if (resource == null) {
            ve.addErrorCode("VR-100");
            throw ve;
        }

        String systemId = resource.getResourceType().getSystemId();

        // resource of type PaymentCube are always allowed
        if (systemId.equals("PM")) {
            return;
        }

        int availSystemRes = 0;
        int availHumanRes = 0;
        try {
            // Both limits are read before the type is known, so a bad entry for either category
            // rejects every non-PM resource with VR-300.
            availSystemRes = getNumOfLicResources(SYSTEM_RESOURCES);
            availHumanRes = getNumOfLicResources(HUMAN_RESOURCE);
        } catch (InvalidLicenseException e) {
            ve.addErrorCode("VR-300");
            throw ve;
        }
        int sysResCount = context.getNumOfActiveSystemResources();
        int humanResCount = context.getNumOfActiveHumanResources();

        // "04" identifies human (manual activity) resources
        if (systemId.equals("04")) {
            // The check is >= because the new resource is not yet counted, e.g. a limit of 5 with
            // 5 active rejects the sixth.
            if (humanResCount >= availHumanRes) {
                ve.addErrorCode("VR-301");
                throw ve;
            }
        } else {
            // Every systemId other than PM and 04 counts against the system resource limit.
            if (sysResCount >= availSystemRes) {
                ve.addErrorCode("VR-302");
                throw ve;
            }
        }
    }
    
}
