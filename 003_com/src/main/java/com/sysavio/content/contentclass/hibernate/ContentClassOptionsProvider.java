package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * Supplies the content classes a user may choose from, as a map of content class id to name.
 */
public class ContentClassOptionsProvider implements IContentClassOptionsProvider {

    public ContentClassOptionsProvider() {
    }

    @Override
    public String getServiceName() {
        return "ContentClassOptionsProvider";
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    private String getContentClassQuery() {
        // Returns classes linked to the user's partner, or every class when the partner has
        // partnertype 0. Classes with content_class_type_id 1 are left out. The LEFT JOIN can
        // yield one row per linked class. The GROUP BY makes each id appear once. The \r\n breaks
        // are only whitespace to SQL.
        return "SELECT cc.ID, cc.name \r\nFROM pmm_partner_users pu \r\nJOIN pmm_partner p \r\nON(p.id_ = pu.partner_id) \r\nLEFT JOIN pmm_content_class_partner ccp \r\nON(ccp.partner_id = pu.partner_id) \r\nJOIN pmm_content_class cc \r\non(ccp.content_class_id = cc.id or p.partnertype = 0) \r\nWHERE userName = ?1 AND cc.content_class_type_id <> 1 \r\ngroup by cc.ID, cc.name";
    }

    /**
     * Filled on the first call by reflection. Concurrent first calls may each do the lookup, but
     * they all store the annotation of the same method.
     */
    private static Annotation cachedTransactionalAnnotation;

    /* (non-Javadoc)
     * @see com.sysavio.content.contentclass.service.IContentClassOptionsProvider#getContentClasses(java.lang.String)
     */
    @Override
    @Transactional
    @SuppressWarnings(
        {
                "unchecked", "rawtypes" })
    public Map<Long, String> getContentClasses(final String userName) {
        // Runs the query through the transaction wrapper. Any throwable, checked or not, leaves
        // this method unchanged through rethrow.
        try {
            ContentClassOptionsProvider _this = this;
            TransactionEnforcer transactionEnforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = cachedTransactionalAnnotation;
            if (annotation == null)
                cachedTransactionalAnnotation = annotation = ContentClassOptionsProvider.class
                        .getDeclaredMethod("getContentClasses", new Class[] { String.class }).getAnnotation(
                                com.sysavio.cms.portal.util.transaction.Transactional.class);
            return (Map) getContentClassesInTransaction(_this, userName, transactionEnforcer,
                    (com.sysavio.cms.portal.util.transaction.Transactional) annotation, null);
        } catch (Throwable t) {
            // rethrow always throws. This throw is never reached and only lets the method end
            // without a return value.
            throw rethrow(t);
        }
    }

    @SuppressWarnings(
        {
                "unchecked", "rawtypes" })
    private static final Map queryContentClasses(ContentClassOptionsProvider _this, String userName) {
        String hquery = _this.getContentClassQuery();
        Session session = HibernateContext.getContext().getCurrentSession();
        // ?1 is a positional parameter, bound to userName below.
        NativeQuery q = session.createSQLQuery(hquery);
        q.setParameter(1, userName);
        // Declaring the scalars fixes the column types, so the Long and String casts in the loop
        // hold.
        q.addScalar("ID", new LongType());
        q.addScalar("name", new StringType());
        List qr = q.list();
        // An empty result gives an empty map. A HashMap does not keep the row order.
        Map ret = new HashMap();
        for (Iterator it = qr.iterator(); it.hasNext();) {
            Object row[] = (Object[]) it.next();
            Long id = (Long) row[0];
            String name = (String) row[1];
            ret.put(id, name);

        }

        return ret;
    }

    /**
     * Runs the query inside a transaction, starting and committing one only when none is active.
     */
    private static final Object getContentClassesInTransaction(ContentClassOptionsProvider _this, String userName,
            TransactionEnforcer transactionEnforcer, Transactional transactional,
            AroundClosure aroundClosure) {
        TransactionManager tm = null;
        boolean ownTransaction = false;
        try {
            tm = (TransactionManager) (new InitialContext()).lookup("java:/TransactionManager");
            // True only when no transaction is bound to the thread. Only then does this method
            // begin, commit or roll back. A failed JNDI lookup surfaces as a RuntimeException.
            ownTransaction = tm.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // Joins the caller's transaction. Exceptions propagate, and the caller decides whether to
        // commit or roll back.
        if (!ownTransaction) {
            AroundClosure aroundClosure0 = aroundClosure;
            Transactional transactional0 = transactional;
            return queryContentClasses(_this, userName);
        }
        try {
            tm.begin();
            AroundClosure aroundClosure0 = aroundClosure;
            Transactional transactional0 = transactional;
            Object returnValue = queryContentClasses(_this, userName);
            tm.commit();

            return returnValue;
        } catch (Throwable e) {
            // Reached on a query failure or a commit failure. The transaction is rolled back after
            // logging.
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);
            try {
                tm.rollback();
            } catch (Throwable e1) {
                // A rollback failure is only logged, so the original exception is still the one
                // thrown.
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }

            // Runtime exceptions pass through unchanged. Checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException)
                throw (RuntimeException) e;
            throw new TransactionalException(e);
        }
    }

    /**
     * The cast to T is erased and never checked, so any Throwable, including a checked one, is
     * thrown as is. The caller needs no throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        throw (T) t;
    }
}
