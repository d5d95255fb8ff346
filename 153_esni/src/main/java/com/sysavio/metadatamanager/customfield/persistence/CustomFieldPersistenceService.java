/*
 * Reads and writes custom field groups through one shared service object. It takes the session
 * from its own factory when it has one, and from HibernateContext otherwise. Saving and deleting
 * run in two phases: every before-delete callback for all affected fields is asked first, so a
 * single refusal stops the call before anything changes. Only then are groups merged or deleted,
 * and the after-delete callbacks follow. Imports add only the fields that validField accepts and
 * report how many were skipped.
 */
package com.sysavio.metadatamanager.customfield.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Custom field groups in the metadata database, through the current Hibernate session (the
 * callers run in a transaction). Deletes ask the ICustomFieldDeleteCallback implementations listed
 * in META-INF/services first.
 */
public class CustomFieldPersistenceService implements ICustomFieldPersistenceService {

    private static final Logger logger = Logger.getLogger(CustomFieldPersistenceService.class);

    /**
     * The shared service. The context variant of getInstance replaces it on every call; the plain
     * variant creates one without a factory only when none exists yet.
     */
    private static CustomFieldPersistenceService instance;

    private final SessionFactory sessionFactory;

    private CustomFieldPersistenceService(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /** The service over the metadata manager's session factory (the context's "sessionFactory"). */
    public static synchronized ICustomFieldPersistenceService getInstance(ApplicationContext context) {
        // Builds a new service on each call and replaces the shared one, so later plain
        // getInstance calls return this one.
        instance = new CustomFieldPersistenceService(context.getBean("sessionFactory", SessionFactory.class));
        return instance;
    }

    public static synchronized ICustomFieldPersistenceService getInstance() {
        if (instance == null) {
            instance = new CustomFieldPersistenceService(null);
        }
        return instance;
    }

    private Session session() {
        // getCurrentSession throws when no session is bound to the current context; only
        // getAllGroups handles that case.
        return sessionFactory != null ? sessionFactory.getCurrentSession() : HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Reads in the caller's session; with none (as at the title services' start, outside any
     * transaction) in a session of its own (the fields are loaded with their groups).
     */
    @Override
    public List<CustomFieldGroup> getAllGroups() {
        Session session;
        try {
            session = session();
        } catch (HibernateException noCurrentSession) {
            // This session is closed in the finally block after the list has been read, so the
            // groups come back detached.
            Session own = (sessionFactory != null ? sessionFactory : HibernateContext.getContext().getSessionFactory()).openSession();
            try {
                return allGroups(own);
            } finally {
                own.close();
            }
        }
        return allGroups(session);
    }

    private static List<CustomFieldGroup> allGroups(Session session) {
        // distinct returns each group once, and the results are ordered by display name.
        return session.createQuery("select distinct g from CustomFieldGroup g order by g.displayName", CustomFieldGroup.class)
            .list();
    }

    @Override
    public void saveGroups(List<CustomFieldGroup> groups) throws CustomFieldDeleteCallbackException {
        Session session = session();
        List<CustomField> removed = new ArrayList<CustomField>();
        // This first pass only checks. A stored field whose name is absent from the given group is
        // one to delete, and any callback that refuses throws here, before any merge. For example,
        // stored fields A, B and C against given fields A and C means the callbacks are asked
        // about B.
        for (CustomFieldGroup group : groups) {
            CustomFieldGroup stored = session.get(CustomFieldGroup.class, group.getUuid());
            if (stored != null) {
                for (CustomField field : stored.getCustomFieldList()) {
                    // Fields are matched by name, so a field renamed in the given group counts as
                    // deleted.
                    if (findByName(group, field.getName()) == null) {
                        beforeDelete(field);
                        removed.add(field);
                    }
                }
            }
        }
        for (CustomFieldGroup group : groups) {
            for (CustomField field : group.getCustomFieldList()) {
                // The field side holds the join column, so the back link must be set before the
                // merge.
                field.setGroup(group);
            }
            // Copies the given state onto the stored group; fields left out of its list are
            // removed as orphans.
            session.merge(group);
        }
        // Flushes before the after-callbacks, so those run only once the writes have reached the
        // database without error.
        session.flush();
        for (CustomField field : removed) {
            for (ICustomFieldDeleteCallback callback : callbacks()) {
                callback.afterCustomFieldDelete(field);
            }
        }
    }

    @Override
    public void deleteCustomField(CustomField field) {
        Session session = session();
        // A field without an id, or one that cannot be found, is ignored. No callbacks are asked
        // here.
        CustomField stored = field.getId() != null ? session.get(CustomField.class, field.getId()) : null;
        if (stored != null) {
            // The field is also taken out of the loaded group's list, so that list stays in step
            // with the deleted row.
            stored.getGroup().getCustomFieldList().remove(stored);
            session.delete(stored);
        }
    }

    @Override
    public void deleteCustomFieldGroup(CustomFieldGroup group) {
        Session session = session();
        CustomFieldGroup stored = session.get(CustomFieldGroup.class, group.getUuid());
        if (stored != null) {
            // The cascade removes the group's fields along with it. No callbacks are asked and
            // nothing is flushed here.
            session.delete(stored);
        }
    }

    @Override
    public void deleteCustomFieldGroups(List<CustomFieldGroup> groups) throws CustomFieldDeleteCallbackException {
        // All before-callbacks for every field of every given group run first, so one refusal
        // leaves all the groups in place. The fields checked are those in the given lists, not the
        // stored ones.
        for (CustomFieldGroup group : groups) {
            for (CustomField field : group.getCustomFieldList()) {
                beforeDelete(field);
            }
        }
        for (CustomFieldGroup group : groups) {
            deleteCustomFieldGroup(group);
            // For each group, every callback hears about each field and then about the group
            // before the next callback is told.
            for (ICustomFieldDeleteCallback callback : callbacks()) {
                for (CustomField field : group.getCustomFieldList()) {
                    callback.afterCustomFieldDelete(field);
                }
                callback.afterCustomFieldGroupDelete(group);
            }
        }
    }

    @Override
    public int saveImportedCustomFields(List<CustomFieldGroup> groups) throws Exception {
        Session session = session();
        int rejected = 0;
        for (CustomFieldGroup imported : groups) {
            // Groups are matched by uuid. A new group copies only the uuid, display name and path;
            // its fields are then added below, exactly as for a group that is already stored.
            CustomFieldGroup stored = session.get(CustomFieldGroup.class, imported.getUuid());
            if (stored == null) {
                stored = new CustomFieldGroup();
                stored.setUuid(imported.getUuid());
                stored.setDisplayName(imported.getDisplayName());
                stored.setAssetPath(imported.getAssetPath());
                session.persist(stored);
            }
            for (CustomField field : imported.getCustomFieldList()) {
                // Each field is checked against the stored group's path and display name, which
                // take precedence over the imported values for an existing group.
                if (!validField(field.getName(), field.getDisplayName(), stored.getAssetPath(), stored.getDisplayName())) {
                    logger.warn("Imported custom field " + field.getName() + " of group " + stored.getDisplayName()
                        + " left out: its name or display name is taken");
                    // For example, three imported fields, one of whose names is already used at
                    // the path, return 1, and the other two are stored.
                    rejected++;
                    continue;
                }
                field.setGroup(stored);
                // The field is appended to the stored list as well as linked back, so it lands
                // after the stored fields, in import order.
                stored.getCustomFieldList().add(field);
                session.persist(field);
            }
            // Flushes after each group's fields have been added.
            session.flush();
        }
        return rejected;
    }

    @Override
    public boolean validField(String name, String displayName, String path, String groupDisplayName) {
        // A name must be unique across all groups that share the same asset path.
        Long sameName = session().createQuery(
            "select count(f) from CustomField f where f.name = :name and f.group.assetPath = :path", Long.class)
            .setParameter("name", name).setParameter("path", path).uniqueResult();
        // A display name must be unique among groups with the same display name. A field that is
        // already stored counts itself, so for such a field this returns false.
        Long sameDisplayName = session().createQuery(
            "select count(f) from CustomField f where f.displayName = :displayName and f.group.displayName = :group", Long.class)
            .setParameter("displayName", displayName).setParameter("group", groupDisplayName).uniqueResult();
        return sameName == 0 && sameDisplayName == 0;
    }

    private static CustomField findByName(CustomFieldGroup group, String name) {
        for (CustomField field : group.getCustomFieldList()) {
            // Fields without a name never match, and the first match is the one returned.
            if (field.getName() != null && field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private void beforeDelete(CustomField field) throws CustomFieldDeleteCallbackException {
        // The first callback that throws stops the remaining ones from being asked.
        for (ICustomFieldDeleteCallback callback : callbacks()) {
            callback.beforeCustomFieldDelete(field);
        }
    }

    private static List<ICustomFieldDeleteCallback> callbacks() {
        List<ICustomFieldDeleteCallback> list = new ArrayList<ICustomFieldDeleteCallback>();
        // Creates a fresh ServiceLoader on each call, so the callback objects are created anew
        // every time; the list is filled in full before it is used.
        for (ICustomFieldDeleteCallback callback : ServiceLoader.load(ICustomFieldDeleteCallback.class)) {
            list.add(callback);
        }
        return list;
    }
}
