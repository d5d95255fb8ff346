package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * This interface provides callback methods to be called when user actions are performed by the user manager. For
 * example when a user is created, the {@link #onCreate} callback method will be invoked.
 * <p>
 * The sequence when the callbacks are invoked is as follows:
 * <ul>
 * <li>User creation:
 * <ol>
 * <li>on create.</li>
 * </ol>
 * </li>
 * <li>User update:
 * <ol>
 * <li>on update.</li>
 * </ol>
 * </li>
 * <li>User delete:
 * <ol>
 * <li>on before delete;</li>
 * <li>on after delete.</li>
 * </ol>
 * </li>
 * </ul>
 *
 */
public interface IUserActionCallback {

    /**
     * Callback method invoked when a user is about to be created.
     *
     * @param user
     *            the user being created
     * @throws UserActionException
     *             if a failure occurs
     */
    void onCreate(User user) throws UserActionException;

    /**
     * Callback method invoked when a user is about to be updated.
     *
     * @param user
     *            the user being updated
     * @throws UserActionException
     *             if a failure occurs
     */
    void onUpdate(User user) throws UserActionException;

    /**
     * Callback method invoked before a user is deleted.
     *
     * @param user
     *            the user being deleted
     * @throws UserActionException
     *             if a failure occurs
     */
    void onBeforeDelete(User user) throws UserActionException;

    /**
     * Callback method invoked after a user is deleted.
     *
     * @param user
     *            the user that was deleted
     * @throws UserActionException
     *             if a failure occurs
     */
    void onDelete(User user) throws UserActionException;
}
