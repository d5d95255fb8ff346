/*
 * Parses a jPDL XML stream into a ProcessDefinition, normally a WorkflowTemplate, by driving the
 * inherited JpdlXmlReader steps itself. On top of those steps it enforces a numeric version,
 * registers protection keys through the authorization manager, looks up resource groups through
 * Hibernate, builds typed task variables and creates ExtendedTransition edges. Most problems are
 * gathered with addError while reading continues, and readProcessDefinition throws one
 * TemplateReaderException carrying the whole list at the end. Only parse failures throw at once.
 * Nodes must be read before transitions are resolved, because destinations are found by name among
 * nodes already read.
 */
package com.sysavio.workflow.driver.template.watch;

import com.sysavio.workflow.auth.IAuthorizationManager;
import com.sysavio.workflow.auth.domain.ProtectionKey;
import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.ResourceGroupAware;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.graph.ExtendedTransition;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.driver.template.TemplateReaderException;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.jbpm.context.def.ContextDefinition;
import org.jbpm.graph.def.Event;
import org.jbpm.graph.def.GraphElement;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.def.Transition;
import org.jbpm.jpdl.xml.JpdlParser;
import org.jbpm.jpdl.xml.JpdlXmlReader;
import org.jbpm.jpdl.xml.Problem;
import org.jbpm.taskmgmt.def.TaskMgmtDefinition;
import org.xml.sax.InputSource;

/**
 * XML reader for workflow templates that directly reads the XML.
 */
public class WFSJpdlXmlReader
   extends JpdlXmlReader
{
   private static final long serialVersionUID = 582032965130984683L;
   private static final Logger logger = Logger.getLogger(WFSJpdlXmlReader.class);

   public WFSJpdlXmlReader( InputStream stream )
   {
      super(new InputSource(stream));
      // readProcessDefinition below never creates these lists, yet addError, the resolve steps and
      // the final problem check all use them, so they are created here.
      unresolvedTransitionDestinations = new ArrayList();
      unresolvedActionReferences = new ArrayList();
      problems = new ArrayList();
   }

   public ProcessDefinition readProcessDefinition()
   {
      logger.debug("Reading process definition XML");
      Element root=null;
      try
      {
        // A parse failure throws immediately; from here on, failures are recorded as problems
        // instead.
        root = JpdlParser.parse(inputSource, this).getRootElement();
      } catch ( Exception e ) {
        throw new TemplateReaderException("Failed to parse the document", e);
      }

      // The optional class attribute picks the definition type, defaulting to WorkflowTemplate. A
      // class that is not a ProcessDefinition fails the cast below and is recorded as Failed to
      // compile template.
      String className =
         root.attributeValue("class",WorkflowTemplate.class.getName());
      logger.debug("Creating template of type " + className);

      try
      {
         // Needs an accessible no-argument constructor; otherwise the exception is caught below
         // and recorded as a problem.
         processDefinition = (ProcessDefinition)
            Class.forName(className).newInstance();

         /////////////////////////////////////////////////////////
         //
         // ------ Read contents -----------------------------------
         //
         /////////////////////////////////////////////////////////
         processDefinition.addDefinition(new TaskMgmtDefinition());
         processDefinition.addDefinition(new ContextDefinition());

         /////////////////////////////////////////////////////////
         //
         // -- Process attributes
         //
         /////////////////////////////////////////////////////////
         parseProcessDefinitionAttributes(root);

         /////////////////////////////////////////////////////////
         //
         // -- Protection keys
         // WFS-specific parsing
         //
         /////////////////////////////////////////////////////////
         parseProtectionKeys(root);

         /////////////////////////////////////////////////////////
         //
         // -- Top-level actions
         //
         /////////////////////////////////////////////////////////
         readActions(root, null, null);

         /////////////////////////////////////////////////////////
         //
         // -- Nodes (states, decisions, forks, joins, and so on)
         //
         /////////////////////////////////////////////////////////
         readNodes(root, processDefinition);

         /////////////////////////////////////////////////////////
         //
         // -- Events
         //
         /////////////////////////////////////////////////////////
         readEvents(root, processDefinition);

         /////////////////////////////////////////////////////////
         //
         // -- Exception handler
         //
         /////////////////////////////////////////////////////////
         readExceptionHandlers(root, processDefinition);

         /////////////////////////////////////////////////////////
         //
         // read the tasks.
         //
         /////////////////////////////////////////////////////////
         readTasks(root, null);

         /////////////////////////////////////////////////////////
         //
         // resolve transitions and actions
         //
         /////////////////////////////////////////////////////////
         resolveTransitionDestinations();
         // Resolution runs after nodes, events and tasks are read, because
         // resolveTransitionDestination looks destinations up by name among the nodes already
         // created.
         resolveActionReferences();
      } catch ( ClassNotFoundException e ) {
         // Exceptions become error problems, so every step after the failing one is skipped, but
         // earlier problems are still reported together.
         addError("Failed to load class " + className, e);
      } catch ( Throwable t ) {
         addError("Failed to compile template", t);
      }

      // Example: a template with no version and an unknown resource group fails here with both
      // problems in one exception; warning-level problems alone still return the definition.
      if (Problem.containsProblemsOfLevel(problems, Problem.LEVEL_ERROR))
      {
        throw new TemplateReaderException(problems);
      }

      return processDefinition;
   }

   /**
    * The authorization manager is looked up before checking whether any protection-key elements
    * exist. An element with an empty or missing name is recorded as an error and skipped.
    */
   protected void parseProtectionKeys( Element root )
   {
      IAuthorizationManager manager = 
         ServiceRegistry.getDefault().lookup(IAuthorizationManager.class);

      List<Element> list = root.elements("protection-key");
      if ( list == null || list.size() == 0 ) return;

      for ( Element e : list )
      {
         String name = e.attributeValue("name");
         if ( name == null || name.length() == 0 )
         {
            addError("Protection key name must be specified");
            continue;
         }

         // Unknown keys are created and added to the manager while reading, before the template as
         // a whole is known to be valid.
         ProtectionKey key = manager.getProtectionKey(name);
         if ( key == null )
         {
           key = new ProtectionKey(name);
           manager.addProtectionKey(key);
         }

         logger.debug("Adding protection key " + name);
         // Keys are attached only when the class attribute produced a WorkflowTemplate; for other
         // types they are still added to the manager.
         if ( processDefinition instanceof WorkflowTemplate )
            ((WorkflowTemplate)processDefinition).addProtectionKey(key);
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   //
   // ----------------- Reading Nodes --------------------------------------
   // Resource group resolution
   //
   ////////////////////////////////////////////////////////////////////////////
   public void readNode( Element nodeElement,
                         Node node,
                         NodeCollection nodeCollection )
   {
      // The library reads the node first, then any resource-group child is resolved against the
      // node it produced.
      super.readNode(nodeElement,node,nodeCollection);
      logger.debug("Read node " + node.getName());

      //resolve resource group name
      Element child = nodeElement.element("resource-group");
      if ( child != null )
      {
         readResourceGroup(child,node);
      }
   }

   protected void parseProcessDefinitionAttributes( Element root )
   {
      // The superclass call runs first so the template name is set for the error message. A
      // non-numeric version such as 1.2 makes Integer.valueOf throw, which ends all remaining
      // steps and is recorded as Failed to compile template.
      super.parseProcessDefinitionAttributes(root);
      String version = root.attributeValue("version");
      if ( version == null || version.length() == 0 )
      {
         addError("Template " + processDefinition.getName() + " must have a version");
      } else {
         processDefinition.setVersion(Integer.valueOf(version));
      }
   }

   /**
    * Resolves the resource group for nodes that require one.
    */
   protected void readResourceGroup( Element element, Node node )
   {
      // Nodes that cannot hold a resource group ignore the element without an error.
      if ( ! (node instanceof ResourceGroupAware) )
         return;

      String name = element.attributeValue("name");
      Session session = null;
      List<ResourceGroup> groups;
      try
      {
         // All resource groups are loaded in a new session for each node that names one, and the
         // session is closed before the list is searched.
         session = HibernateUtil.getSessionFactory().openSession();
         Criteria criteria = session.createCriteria(ResourceGroup.class);
         groups = criteria.list();
      } finally {
         if ( session != null )
            session.close();
      }

      long id = -1;
      for ( ResourceGroup group : groups )
      {
         // Matching is case-insensitive and the first match wins: a name of Editors matches a
         // group named editors. A missing name attribute matches nothing.
         if ( ! group.getName().equalsIgnoreCase(name) ) continue;
         id = group.getId();
         logger.debug("Found resource group " + id + " for " + name);
         if ( node instanceof ResourceGroupAware )
            ((ResourceGroupAware)node).setResourceGroupID(id);
         break;
      }

      // -1 marks that no group matched, which is recorded as an error rather than thrown.
      if ( id == -1 )
      {
         addError("Failed to find resource group " + name);
      }
   }


   /**
    * Builds TaskVariable objects that carry a datatype, in place of the library's plain variable
    * accesses. A variable element giving only a name gets access read,write,required, a null
    * mapped name and the STRING datatype.
    */
   public List readVariableAccesses( Element element )
   {
      List<TaskVariable> variables = new ArrayList<TaskVariable>();

      Iterator i = element.elementIterator("variable");
      while (i.hasNext())
      {
         Element e = (Element) i.next();

         String name = e.attributeValue("name");
         String access = e.attributeValue("access", "read,write,required");
         String mappedName = e.attributeValue("mapped-name");

         //
         // Datatype.valueOf throws an exception if the type is not known.
         //
         String type = e.attributeValue("type",Datatype.STRING.toString());
         Datatype datatype = Datatype.valueOf(type);

         logger.debug("Added variable " + name + " type " + datatype.toString());

         TaskVariable variable = new TaskVariable(name,access,mappedName,datatype);
         variables.add(variable);
      }

      return variables;
   }


   public void resolveTransitionDestination( Element transitionElement, Node node )
   {
      // Uses an ExtendedTransition in place of the library's plain Transition.
      Transition transition = new ExtendedTransition();
      transition.setProcessDefinition(processDefinition);

      String name = transitionElement.attributeValue("name");
      if (name != null)
      {
        transition.setName(name);
      }

      // The transition joins the source node before the destination checks, so a transition with a
      // missing or unknown target stays on the node while the error is recorded.
      node.addLeavingTransition(transition);

      String toName = transitionElement.attributeValue("to");
      if (toName == null)
      {
        addError("Node " + node.getName() + " has a transition without a destination node");
        return;
      }

      // The destination is searched only in the source node's parent collection, so a target must
      // be a sibling. Example: to=end with no sibling named end is reported as a non-existent
      // node.
      Node to = ((NodeCollection)node.getParent()).findNode(toName);
      if (to == null)
      {
        addError("Cannot make transition to non existent node " + toName + " from " + node.getName());
        return;
      }

      to.addArrivingTransition(transition);
      // Actions nested in the transition element are read with the event type transition.
      readActions(transitionElement, transition, "transition");
   }


   ///////////////////////////////////////////////////////////////////////////
   //
   // ------------------------ Reading Events ---------------------------------------------
   //
   ///////////////////////////////////////////////////////////////////////////
   protected void readEvents( Element parentElement, GraphElement graphElement )
   {
     List<Element> eventElements = parentElement.elements("event");
     for (Element e : eventElements)
     {
         String eventType = e.attributeValue("type");
         // A missing or blank type is recorded as an error and that element is skipped.
         if (eventType == null || eventType.trim().length() == 0)
         {
             addError("Event type not specified for " + graphElement);
         } else
         {
             // One Event per type: two event elements of type node-enter add their actions to the
             // same Event.
             if (! graphElement.hasEvent(eventType))
             {
                 graphElement.addEvent(new Event(eventType));
             }

             readActions(e, graphElement, eventType);
         }
     }
   }
}
