/*
 * Sorts a list of filter entities in place by filter id.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.model.UIFilterEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UIEntitySorter
{

    public void sortById(List<UIFilterEntity> dataList)
    {
        Collections.sort(dataList, new Comparator<UIFilterEntity>()
        {
            @Override
            public int compare(UIFilterEntity o1, UIFilterEntity o2)
            {
                // A null id becomes "", which has length 0 and so sorts before every non-empty id.
                // For example, ids "10", "9" and "2" sort as "2", "9", "10".
                String idLeft = o1.getFilterId() != null ? o1.getFilterId() : "";
                String idRight = o2.getFilterId() != null ? o2.getFilterId() : "";
                // shorter IDs sort first; IDs of equal length compare lexically
                return idLeft.length() != idRight.length() ? idLeft.length() - idRight.length() : idLeft.compareTo(idRight);
            }
        });
    }
}
