/*
 * Turns database headend records into UI headends, one per record and in input order, copying the
 * id, name and zip code.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UiHeadend;
import com.ericsson.cms.epgmgmt.entity.Headend;

import java.util.ArrayList;
import java.util.List;

public final class HeadendUtil {

    private HeadendUtil() {
    }

    public static List<UiHeadend> convertToUIObject(List<Headend> dbHeadends) {
        List<UiHeadend> hes = new ArrayList<UiHeadend>();
        for (Headend he : dbHeadends) {
            UiHeadend uihe = new UiHeadend();
            // The headend id is held in a nested object, and only its inner id value is copied.
            uihe.setHeadendId(he.getHeadendId().getHeadendId());
            uihe.setHeadendName(he.getHeadendName());
            uihe.setZipCode(he.getZipcode());
            hes.add(uihe);
        }
        return hes;

    }
}
