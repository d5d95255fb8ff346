/*
 * Looks up which content classes a user may choose, keyed by id with the class name as value, by
 * running a native SQL query through the Hibernate session bound to the current context. The
 * service lifecycle methods do nothing, so the provider holds no state between calls.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.IContentClassOptionsProvider;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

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

    /**
     * A user's partner links to classes through pmm_content_class_partner, but a partner whose
     * partnertype is 0 matches every class, which is why that join is LEFT. Classes with
     * content_class_type_id 1 are excluded, and GROUP BY leaves one row per id and name.
     */
    private String getContentClassQuery() {
        return "SELECT cc.ID, cc.name \r\nFROM pmm_partner_users pu \r\nJOIN pmm_partner p \r\nON(p.id_ = pu.partner_id) \r\nLEFT JOIN pmm_content_class_partner ccp \r\nON(ccp.partner_id = pu.partner_id) \r\nJOIN pmm_content_class cc \r\non(ccp.content_class_id = cc.id or p.partnertype = 0) \r\nWHERE userName = ?1 AND cc.content_class_type_id <> 1 \r\ngroup by cc.ID, cc.name";
    }

    /* (non-Javadoc)
     * @see com.sysavio.content.contentclass.service.IContentClassOptionsProvider#getContentClasses(java.lang.String)
     */
    @Override
    @Transactional
    @SuppressWarnings(
        {
                "unchecked", "rawtypes" })
    public Map<Long, String> getContentClasses(final String userName) {
        String hquery = getContentClassQuery();
        Session session = HibernateContext.getContext().getCurrentSession();
        NativeQuery q = session.createSQLQuery(hquery);
        q.setParameter(1, userName);
        // Declaring the scalars makes each row an Object[] of Long and String, which the loop
        // below casts.
        q.addScalar("ID", new LongType());
        q.addScalar("name", new StringType());
        List qr = q.list();
        Map ret = new HashMap();
        for (Iterator it = qr.iterator(); it.hasNext();) {
            Object row[] = (Object[]) it.next();
            Long id = (Long) row[0];
            String name = (String) row[1];
            // An empty result yields an empty map, never null.
            ret.put(id, name);

        }

        return ret;
    }
}
