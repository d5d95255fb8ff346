package com.sysavio.workflow.driver.search;

import com.sysavio.workflow.core.CustomToken;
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
	/** The name of the list parameter of process statuses. */
	private static final String STATUS = "status";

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

	/**
	 * @return the process statuses the criteria's "status" list asks for (of the root token), or
	 *         null for any
	 */
	private static List<Object> statuses( SearchCriteria criteria )
	{
		if( criteria != null && criteria.getSearchList() != null )
		{
			for( Object p : criteria.getSearchList() )
			{
				if( p instanceof ListParameter && STATUS.equals( ( ( ListParameter ) p ).getFieldName() ) )
				{
					return ( ( ListParameter ) p ).getValues();
				}
			}
		}
		return null;
	}

	@SuppressWarnings( "unchecked" )
	public List<WorkflowProcess> search( SearchCriteria criteria )
	{
		Session session = factory.openSession();
		try
		{
			List<Object> statuses = statuses( criteria );
			Query q = session.createQuery( statuses == null ? "from " + WorkflowProcess.class.getName() + " p order by p.start desc"
				: "select p from " + WorkflowProcess.class.getName() + " p, " + CustomToken.class.getName()
					+ " t where t = p.rootToken and t.status in (:statuses) order by p.start desc" );
			if( statuses != null )
			{
				q.setParameterList( "statuses", statuses );
			}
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
