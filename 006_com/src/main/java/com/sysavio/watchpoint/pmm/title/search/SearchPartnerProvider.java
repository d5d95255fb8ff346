package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The partners a user's title searches are limited to: the ids of the user's partners, or none
 * (no limit) for a user of the SELF partner, as the distribution portlet limits its search.
 */
public final class SearchPartnerProvider {

    private SearchPartnerProvider() {
    }

    public static List<Long> getParnterIds(String userName) {
        IPartnerUserManager partners = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        List<Long> ids = new ArrayList<Long>();
        for (Partner p : partners.getPartnersByUserName(userName)) {
            if (PartnerType.SELF.equals(p.getType())) {
                return new ArrayList<Long>();
            }
            ids.add(Long.valueOf(p.getId()));
        }
        return ids;
    }
}
