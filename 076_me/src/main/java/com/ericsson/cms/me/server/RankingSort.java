/*
 * Sorts a caller's list of cache results in place, highest ranking first. The constructor keeps
 * the list reference, and sortByDesc reorders that same list, doing nothing when it is null.
 */
package com.ericsson.cms.me.server;

import com.ericsson.cms.me.service.dto.CacheResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RankingSort
{

    private List<CacheResult> results;


    public RankingSort(List<CacheResult> results)
    {
        this.results = results;

    }


    public void sortByDesc()
    {
        if ( results == null )
            return;
        
        Collections.sort( this.results, new Comparator<CacheResult>()
        {

            @Override
            public int compare(CacheResult o1, CacheResult o2)
            {               
                // Subtracting o1 from o2 puts higher rankings first: with o1 at 5 and o2 at 9 this
                // gives 4, so o1 sorts after o2.
                return getRanking(o2) - getRanking(o1);
            }
            
            // A missing ranking counts as zero.
            private int getRanking (CacheResult cr)
            {
               try
            {
                return cr.getRanking();
            }
            catch ( NullPointerException e )
            {
                return 0;
            }               
            }
        } );
    }
}
