package com.ericsson.cms.sites.distribution.upgrade;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

/**
 *Class which add an Annotation Action to Distribution Processes.
 *
 */
public class TemplateUpgradeDBManager
{
  private static final Logger logger = Logger.getLogger(TemplateUpgradeDBManager.class.getName());
  /**
   * Action name used both to mark a template as upgraded and to detect that mark, so it must stay
   * identical in insertAnnotations and isUpgraded.
   */
  public static final String name = "annotation-@Category(\"Distribution\")";
  public static final String expression = "@Category(\"Distribution\")";

  /**
   * Resolved at construction; a missing context makes construction fail with
   * IllegalStateException.
   */
  private final SessionFactory sessionFactory = getSessionFactory();
  Session session;

  protected SessionFactory getSessionFactory()
  {
    try
    {
      return HibernateContext.getContext().getSessionFactory();
    }
    catch (Exception e)
    {
      logger.error("Could not get SessionFactory from Application Context", e);
      throw new IllegalStateException("Could not get SessionFactory from Application Context");
    }
  }

  /**
   *Function to get a new Session.
   *
   * @return Session from the DataBase.
   */
  public Session getSession()
  {
    // Every call opens a new session and replaces the shared field, so each helper must close its
    // own session in finally; concurrent use of one instance would mix sessions.
    session = sessionFactory.openSession();
    return session;
  }

  /**
   *Function which prepare and deploy Distribution Annotation to the received Distribution 
   *Site Template.
   *
   * @param templateName, Site Template to be updated.
   * @param groupName, Site Group to be updated.
   */
  public void createDistirbutionAnnotation(final String templateName, final String groupName)
  {
    try
    {
      // Site update and annotation insert run in separate sessions and transactions, so a failure
      // in one does not undo the other.
      if(groupName != null)
      {
        //Update the Distribution sites datasets using this template.
        updateDistributionSites(groupName, templateName);
      }
      //Search the id of the Process Definition to be updated.
      final Long templateId = getProcessDefinition(templateName);
      // Idempotent: the annotation is inserted only when no action with this name already exists
      // for the definition, so repeated runs add no duplicates.
      if(templateId != null && !isUpgraded(templateId.longValue()))
      {
        //Insert the Annotation action to the received template data set.
        insertAnnotations(templateId);
      }
    }
    catch (final SQLException e)
    {
      e.printStackTrace();
    }
    catch (final Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   *Function which check if the received Template is already upgraded.
   *
   * @param proccessDefId, proccess definition id.
   * @return "true" if the template is already upgraded and "false" in other case.
   * @throws SQLException, if there is a "SQL exception" while accesing the DataBase.
   */
  private boolean isUpgraded(final long proccessDefId) throws SQLException
  {
    session = getSession();
    final String queryStr = 
        "SELECT id_ FROM  jbpm_action WHERE name_ = ? AND processdefinition_ = ?";
    try
    {
      //Search any action with the select Annotation name.
      final SQLQuery query = session.createSQLQuery(queryStr);
      query.setParameter(0, TemplateUpgradeDBManager.name);
      query.setParameter(1, Long.valueOf(proccessDefId));
      query.addScalar("id_", Hibernate.LONG);
      final List result = query.list();
      if(result != null && !result.isEmpty())
      {
        //If any action was found, the template was already updated.
        return true;
      }
      else
      {
        return false;
      }
    }
    catch (Exception e)
    {
      logger.error("Exception updating group name " + e);
      // A query failure is reported to the caller, so no annotation is inserted on an unknown state.
      final SQLException sqlEx = new SQLException("Exception checking template upgrade");
      sqlEx.initCause(e);
      throw sqlEx;
    }
    finally
    {
      session.close();
    }
  }

  /**
   *Function which update the Distribution Sites using this template.
   *
   * @param groupName, New Group name.
   * @param templateName, Site Template to be updated.
   */
  private void updateDistributionSites(final String groupName, final String templateName)
  {
    session = getSession();
    final String queryStr = "update SITES_SITE set associated_group_name=? where dist_template_name=?";
    Transaction tx = null;
    try
    {
      tx = session.beginTransaction();
      final SQLQuery query = session.createSQLQuery(queryStr);
      query.setParameter(0, groupName);
      query.setParameter(1, templateName);
      query.executeUpdate();
      tx.commit();
    }
    catch (Exception e)
    {
      // The failure is logged, the transaction rolled back and the error rethrown, so the caller
      // does not continue with the annotation step.
      logger.error("Exception updating group name " + e);
      if(tx != null)
      {
        tx.rollback();
      }
      throw new IllegalStateException("Exception updating group name", e);
    }
    finally
    {
      session.close();
    }
  }

  /**
   *Function which create the Annotation action to the Process Definitions required.
   *
   * @param proccessDefId, proccess definition id.
   * @throws Exception, declared for errors while accesing the DataBase.
   */
  private void insertAnnotations(final Long proccessDefId) throws Exception
  {
    session = getSession();
    final String queryStr = "insert into jbpm_action " + 
        "(class, name_, expression_, ispropagationallowed_, isasync_, processdefinition_) " +
        "values ('X', ?, ?, 1, 0,  ?)";
    Transaction tx = null;
    try
    {
      //Add the Annotation action to the received proccessDefId.
      tx = session.beginTransaction();
      final SQLQuery query = session.createSQLQuery(queryStr);
      query.setParameter(0, TemplateUpgradeDBManager.name);
      query.setParameter(1, TemplateUpgradeDBManager.expression);
      query.setParameter(2, proccessDefId);
      query.executeUpdate();
      tx.commit();
    }
    catch (Exception e)
    {
      // Insert errors are logged, rolled back and rethrown as the declared Exception.
      logger.error("Exception inserting template annotations " + e);
      if(tx != null)
      {
        tx.rollback();
      }
      throw e;
    }
    finally
    {
      session.close();
    }
  }

  /**
   *Function which return the Process definition id required in order to update the template.
   *
   * @param processDefName, Distribution Process name (Name of the template).
   * @return Process id in the DataBase.
   * @throws SQLException, if there is a "SQL exception" while accesing the DataBase.
   */
  private Long getProcessDefinition(final String processDefName) throws SQLException
  {
    session = getSession();
    final String queryStr = 
        "SELECT id_ FROM " + "jbpm_processdefinition WHERE upper(name_) = ? order by version_ desc";
    try
    {
      //Look for the Process Definition name on the DataBase. 
      final SQLQuery query = session.createSQLQuery(queryStr);
      // A null templateName throws here, which the catch turns into a null result.
      final String upName = processDefName.toUpperCase();
      query.addScalar("id_", Hibernate.LONG);
      query.setParameter(0, upName);
      @SuppressWarnings("unchecked")
      final List<Long> results = query.list();
      if(results == null)
      {
        //No results: the template name is considered not found.
        return null;
      }
      else
      {
        //Get the process id from the first result (the highest version).
        final Iterator<Long> iterator = results.iterator();
        if(iterator.hasNext())
        {
          final Long id = iterator.next();
          return id;
        }
        return null;
      }
    }
    catch (Exception e)
    {
      logger.error("Exception inserting template annotations " + e);
      return null;
    }
    finally
    {
      session.close();
    }
  }
}
