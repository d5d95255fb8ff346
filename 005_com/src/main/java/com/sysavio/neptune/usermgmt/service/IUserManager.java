package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager of user information and user bindings.
 *
 */
public interface IUserManager {

    /**
     * Gets all users information.
     *
     * @return the list of users available or an empty list if there are no users, never null
     */
    List<User> getUsers();

    /**
     * Gets the authenticable user instance with the given key.
     *
     * @param key
     *            the user key
     * @return the authenticable user instance or null if not found
     */
    User getUser(UserKey key);

    /**
     * Gets the authenticable user instance with the given user name.
     *
     * @param userName
     *            the user name
     * @return the authenticable user instance or null if not found
     */
    User getUser(String userName);

    /**
     * Gets the user with the given external key.
     *
     * @param externalKey
     *            the external key of the user
     * @return the user with the given external key
     */
    User getUserByExternalKey(String externalKey);

    /**
     * Gets all users that have the given permission for the given ref id specification.
     *
     * @param permission
     *            the permission name
     * @param refId
     *            the reference id
     * @return the list of all users that have the given permission for the given ref id specification
     */
    List<User> getUsersWithPermission(String permission, String refId);

    /**
     * Performs the creation of the given user.
     *
     * @param user
     *            the user instance to be created
     * @return the actual user information upon creation
     * @throws ValidationException
     *             thrown if user element didn't pass validation and hence cannot be created
     */
    User createUser(User user) throws ValidationException;

    /**
     * Updates the given user.
     *
     * @param user
     *            the user information to be updated
     * @return the updated user information
     * @throws ValidationException
     *             thrown if user element didn't pass validation and hence cannot be updated
     */
    User updateUser(User user) throws ValidationException;

    /**
     * Updates the given user and its password.
     *
     * @param user
     *            the user information to be updated
     * @return the updated user information
     * @throws ValidationException
     *             thrown if user element didn't pass validation and hence cannot be updated
     */
    User updateUserWithPassword(User user) throws ValidationException;

    /**
     * Deletes the user with the given key.
     *
     * @param key
     *            the key of the user to delete
     * @return a boolean flag indicating if the deletion completed successfully.
     */
    boolean deleteUser(UserKey key);

    /**
     * Deletes the users with the given keys.
     *
     * @param users
     *            the keys of the users to be deleted.
     * @return a boolean flag indicating if all user were deleted successfully
     */
    boolean deleteUsers(UserKey... users);

    /**
     * Sets the active status of the user with the given key.
     *
     * @param key
     *            the user key
     * @param active
     *            a boolean value, true marks a user as active, false as inactive
     * @return the user
     */
    User setActiveStatus(UserKey key, boolean active);

    /**
     * Checks if the user information store is read only or not.
     *
     * @return a boolean flag, true if the users are read only, false otherwise
     */
    @Deprecated
    boolean isReadOnly();

    /**
     * Checks if the given user information store is read only or not.
     *
     * @param user
     *            the user which is being checked, cannot be null
     * @return a boolean flag, true if the users are read only, false otherwise
     */
    @Deprecated
    boolean isReadOnly(User user);

    /**
     * Gets the users identified by the given search conditions.
     *
     * @param metadata
     *            search metadata
     * @return the search result, an instance of {@link SearchResult}
     */
    SearchResult<User> getUsers(SearchMetadata metadata);

    /**
     * Gets the users identified by the given search conditions, filtering the result using the provided filter.
     *
     * @param filter
     *            the filter for resulting users
     * @param metadata
     *            search metadata
     * @return the search result, an instance of {@link SearchResult}
     */
    SearchResult<User> getUsers(String filter, SearchMetadata metadata);

    /**
     * Gets the user name used for the administrator account.
     *
     * @return the user name, an instance of {@link String}
     */
    public String getAdministratorUserName();

    /**
     * Gets the user information corresponding to the administrator user account.
     *
     * @return the user information for the administrator, an instance of {@link User}
     */
    public User getAdministratorUser();

    /**
     * Synchronize user attributes from external user information service.
     *
     * @param userKey
     *            the user key
     * @return the synchronized user
     * @throws UserSynchronizationException
     *             if the synchronization fails
     */
    public User synchronizeUser(UserKey userKey) throws UserSynchronizationException;

    /**
     * Gets the user configuration mode.
     *
     * @return the user configuration mode
     */
    public UserConfigurationMode getUserConfigurationMode();

    /**
     * Gets the external users and their external roles, restricted to the users matching the given filter.
     *
     * @param filter
     *            the filter used for the external users
     * @return the map of users to their roles
     */
    Map<User, Set<String>> getUsersAndRoleSets(String filter);

    /**
     * Create an external user.
     *
     * @param externalUser
     *            the external user with user name and external Key
     * @return the created user
     * @throws ValidationException
     *             thrown if user element didn't pass validation and hence cannot be created
     */
    User createExternalUser(User externalUser) throws ValidationException;

    /**
     * Update an external user.
     *
     * @param externalUser
     *            the external user with external key and the external key has to exist.
     * @return the updated user
     * @throws ValidationException
     *             thrown if user element didn't pass validation and hence cannot be updated
     */
    User updateExternalUser(User externalUser) throws ValidationException;

    /**
     * Get all the external users.
     *
     * @return all the external users
     */
    List<User> getExternalUsers();

    /**
     * Delete an external user.
     *
     * @param userKey
     *            the user to be deleted
     * @return a boolean value
     */
    boolean deleteExternalUser(UserKey userKey);
}
