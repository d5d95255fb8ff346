package com.ericsson.cms.epgmgmt.shared;

import java.util.List;

/**
 * A list of values as an action's result.
 */
public class ListResult<T> implements Result
{
    private List<T> list;

    public ListResult()
    {
    }

    public ListResult(List<T> list)
    {
        this.list = list;
    }

    public List<T> getList()
    {
        return list;
    }

    public void setList(List<T> list)
    {
        this.list = list;
    }
}
