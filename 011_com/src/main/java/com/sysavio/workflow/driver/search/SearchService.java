package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Finds stored process instances, newest first, a page at a time as the criteria ask.
 */
public class SearchService implements IProcessSearchService
{
	private final SessionFactory factory;

	public SearchService( SessionFactory factory )
	{
		this.factory = factory;
	}

	public String getServiceName()
	{
		return "Process Search";
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	@SuppressWarnings( "unchecked" )
	public List<WorkflowProcess> search( SearchCriteria criteria )
	{
		Session session = factory.openSession();
		try
		{
			Query q = session.createQuery( "from " + WorkflowProcess.class.getName() + " p order by p.start desc" );
			if( criteria != null )
			{
				if( criteria.getStartingRecordNumber() > 0 )
				{
					q.setFirstResult( criteria.getStartingRecordNumber() );
				}
				if( criteria.getRecordsCount() > 0 )
				{
					q.setMaxResults( criteria.getRecordsCount() );
				}
			}
			return q.list();
		}
		finally
		{
			session.close();
		}
	}
}
