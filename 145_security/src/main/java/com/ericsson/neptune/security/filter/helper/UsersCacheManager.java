/*
 * Keeps an in-memory copy of the user record returned by the users web service and refreshes it in
 * the background. getInstance lazily creates the single instance and starts polling through
 * synchronize. The polling task fetches the user with AuthProviderClient.getSSLUser and replaces
 * the entry under the key "services" only when isEqual reports a change. Polling runs every 10
 * seconds for the first minute and every 300 seconds afterwards, on one daemon thread. getUser
 * reads the shared map, which only the poller writes.
 */
package com.ericsson.neptune.security.filter.helper;

import com.ericsson.neptune.security.User;
import com.ericsson.neptune.security.authprovider.AuthProviderClient;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class UsersCacheManager {

    private static Map<String, User> cachedUsers = new ConcurrentHashMap<String, User>();
    static ScheduledExecutorService executor;
    static Runnable runnable;
    static ScheduledFuture<?> future;
    /**
     * Endpoint polled for the user: the cms.users.service.url system property, or the built-in
     * default, with "self" appended, read once when the class loads.
     */
    static final String webserviceUrl = System.getProperty("cms.users.service.url", "https://localhost:8443/cms/services/users/") + "self";
    private static final String USER_SERVICES = "services";
    private static UsersCacheManager instance;

    /**
     * Synchronized so that concurrent first calls create one instance and start one poller.
     */
    public synchronized static UsersCacheManager getInstance() {
        if (instance == null) {
            instance = new UsersCacheManager();
            instance.synchronize();
        }
        return instance;
    }

    public void synchronize() {
        executor = Executors.newScheduledThreadPool(1, new ThreadFactory() {

            @Override
            public Thread newThread(final Runnable r) {
                Thread t = new Thread(r);
                // Daemon threads keep the poller from holding the JVM open at shutdown.
                t.setDaemon(true);
                return t;
            }
        });
        runnable = new Runnable() {

            @Override
            public void run() {
                AuthProviderClient providerClient = new AuthProviderClient();
                try {
                    User userOld = null;
                    User userNew = providerClient.getSSLUser(webserviceUrl);
                    if (cachedUsers.containsKey(USER_SERVICES)) {
                        userOld = cachedUsers.get(USER_SERVICES);
                    }
                    // isEqual returns true for a null fetch, so a failed or empty response keeps
                    // the previously cached user.
                    if (!isEqual(userNew, userOld)) {
                        cachedUsers.put(USER_SERVICES, userNew);
                    }

                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                } catch (final RuntimeException e) {
                    e.printStackTrace();
                }

            }
        };

        //first 60 seconds, poll every 10 seconds
        future = executor.scheduleWithFixedDelay(runnable, 0, 10, TimeUnit.SECONDS);
        executor.schedule(new Runnable() {

            @Override
            public void run() {
                // cancel(false) lets a poll that is already running finish before the 300-second
                // schedule replaces it; that schedule's first run is immediate.
                future.cancel(false);

                //second step, poll every 300 seconds
                future = executor.scheduleWithFixedDelay(runnable, 0, 300, TimeUnit.SECONDS);
            }
        }, 60, TimeUnit.SECONDS);
    }

    /**
     * For the sake of simplicity, not going to use generic type checks, roleSet contains union set of roles related to
     * the user.
     * 
     * @param userNew
     * @param userOld
     * @return true if all relevant info in the two User objects are same
     */
    protected boolean isEqual(final User userNew, final User userOld) {
        if ((userOld == null) && (userNew == null)) {
            return true;
        } else if (userOld == null) {
            return false;
        }

        // Once the old user is known to be non-null, a null new user counts as equal, so no update
        // happens.
        if (userNew == null) {
            return true;
        }

        if (userNew.getId() != userOld.getId()) {
            return false;
        }
        if (!userNew.getUserName().equals(userOld.getUserName())) {
            return false;
        }
        if (!userNew.getDepartment().equals(userOld.getDepartment())) {
            return false;
        }
        if (!userNew.getEmail().equals(userOld.getEmail())) {
            return false;
        }
        if (!userNew.getEmployeeId().equals(userOld.getEmployeeId())) {
            return false;
        }
        if (!userNew.getExtension().equals(userOld.getExtension())) {
            return false;
        }
        if (!userNew.getFirstName().equals(userOld.getFirstName())) {
            return false;
        }
        if (!userNew.getLastName().equals(userOld.getLastName())) {
            return false;
        }
        if (!userNew.getLocation().equals(userOld.getLocation())) {
            return false;
        }
        if (!userNew.getPhone().equals(userOld.getPhone())) {
            return false;
        }

        // Equal sizes plus an empty difference (new minus old) means the role sets match; new
        // {admin, dev} against old {admin, ops} leaves {dev}, so the result is false.
        if (userNew.getRoleSets().size() != userOld.getRoleSets().size()) {
            return false;
        }

        Set<String> roleSets;
        for (int count = 0; count < userNew.getRoleSets().size(); count++) {
            roleSets = new HashSet<String>();
            roleSets.addAll(userNew.getRoleSets());
            roleSets.removeAll(userOld.getRoleSets());
            if (roleSets.size() != 0) {
                return false;
            }
        }

        // if reached here, two are equal
        return true;
    }

    /**
     * Looks up by the given name, but the poller stores only under "services", so any other name
     * returns null.
     */
    public User getUser(String userName) {
        User user = cachedUsers.get(userName);
        return user;
    }
}
