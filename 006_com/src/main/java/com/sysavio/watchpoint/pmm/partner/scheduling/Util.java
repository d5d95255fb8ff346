package com.sysavio.watchpoint.pmm.partner.scheduling;

import com.ericsson.cms.scheduler.Node;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The partner parameters the partner work-order scheduler clients offer for work-order mapping
 * ("Partner.&lt;name&gt;", the names Partner.getValue reads) and their values.
 */
final class Util {

    static final String PARTNER = "Partner";
    static final String[] PARTNER_FIELDS = { "Id", "Name", "Type", "ProviderId", "ContextId", "EmailId" };

    private Util() {
    }

    /** The "Partner" node with one child per partner field. */
    static Node getPartnerParameters() {
        Node partner = new Node(PARTNER);
        List<Node> children = new ArrayList<Node>();
        for (String field : PARTNER_FIELDS) {
            children.add(new Node(field));
        }
        partner.setChildren(children);
        return partner;
    }

    /** The partner's values by "Partner.&lt;field&gt;"; none for no partner. */
    static Map<String, String> getPartnerParameterValues(Partner partner) {
        Map<String, String> values = new HashMap<String, String>();
        if (partner != null) {
            for (String field : PARTNER_FIELDS) {
                if ("EmailId".equals(field) && partner.getContact() == null) {
                    continue;
                }
                values.put(PARTNER + "." + field, partner.getValue(field));
            }
        }
        return values;
    }

    static Map<String, String> getPartnerParameterValues(long partnerId) {
        IPartnerManagement partners = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        return getPartnerParameterValues(partners.getPartner(partnerId));
    }

    /** Moves the date to the start (00:00:00.000) of its day, in place. */
    static void setTimeToStartOfTheDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        date.setTime(c.getTimeInMillis());
    }

    /** The date as work-order parameters carry dates (yyyy-MM-dd). */
    static String formatForWorkflow(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
