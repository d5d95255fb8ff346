/*
 * Builds an XML snapshot of the CORBA naming service. getContextXML creates a DOM document with a
 * NameService root element. It then has list walk the naming graph depth-first, starting from the
 * root context obtained through OrbManager. Each sub-context becomes a Context element, and each
 * object becomes an Object element carrying an up/down status and the host:port text from
 * getAddress. The m_contexts table is cleared at the start of each snapshot and filled by mark, so
 * a context reached twice is expanded only once. When debug logging is on, the finished document
 * is also written to a file through printXML and printDOMTree.
 */
package com.evtario.sysmonui.corba;

import com.evtario.util.N2bbException;
import com.evtario.util.OrbManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.avalon.framework.logger.NullLogger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jacorb.orb.ParsedIOR;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CORBAManager
{

	private static final Log n2bbLog = LogFactory.getLog( CORBAManager.class );
	/**
	 * Visited set for one snapshot, keyed by the stringified object reference of each context; the
	 * values are unused. Without it, a naming graph that contains a cycle would make list recurse
	 * without end.
	 */
	final Hashtable<String, String> m_contexts = new Hashtable<String, String>();
    /**
     * Shared by printDOMTree, which creates a new Transformer from it for each debug dump.
     */
    private final TransformerFactory factory = TransformerFactory.newInstance();
   
   /** 
    * retrieve an object's ip and port number
    * 
    * @param obj the object
    * @return the ip and port address
    */
   private String getAddress( org.omg.CORBA.Object obj )
   {
      n2bbLog.debug( "enter (JacORB)" );

      try
      {
         // The reference is turned into its stringified IOR so that JacORB's ParsedIOR can decode
         // the profiles inside it.
         String objStr = OrbManager.getInstance().getORB().object_to_string( obj );
	
	     ParsedIOR pior = new ParsedIOR( objStr, OrbManager.getInstance().getORB(), new NullLogger() );
	     // Only the first profile is used, and its text is expected to have the host before the
	     // first colon and the port after it.
	     String profile = pior.getProfiles().iterator().next().toString();
	     
	     String[] address = profile.split( ":" );
	     
	     // The host part is resolved to a numeric address. A profile of the form somehost:4000
	     // yields that host's dotted address followed by :4000, and anything after a second colon
	     // is dropped.
	     return (InetAddress.getByName( address[0] ).getHostAddress() + ':' + address[1]);
      }
      catch ( Exception e )
      {
    	 n2bbLog.error("failed to retrieve ip and port - message... " + e.getMessage(), e);
         // Any failure returns this placeholder text instead of an exception, so one bad entry
         // does not stop the walk. Failures include a profile without a colon (no address[1]) or a
         // host that cannot be resolved.
         return "could not resolve";
      }
   }

   /**
    * Get the root level of the name service.  This forest of Contexts and Objects
    * indicates the current state of the name services.
    * 
    * @return the XML representation of the root level.
    * @throws N2bbException
    */
   public Source getContextXML() throws N2bbException 
   {
      n2bbLog.debug( "enter" );
      
      try 
      {
	      // Cleared first so that contexts marked during an earlier snapshot are expanded again in
	      // this one.
	      m_contexts.clear();
	      
	      Document document = null;
	      Element root = null;
	
	      n2bbLog.debug( "setting up DOM tree" );
	      try 
	      {
	         // Create a builder factory
	    	 DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	         DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
	
	         // Create blank DOM Document
	         document = domBuilder.newDocument();
	
	         // Root node
	         root = document.createElement("NameService");
	         // Newline text nodes are inserted between elements so that the raw serialized XML
	         // puts each element on its own line.
	         root.appendChild( document.createTextNode("\n"));
	         document.appendChild(root);
	      } 
	      catch ( ParserConfigurationException e )
	      {
	         throw new N2bbException( "error.parser.initParser", e );
	      } 
	      catch ( Exception e )
	      {
	         throw new N2bbException( "error.parser.initParser", e );
	      }
	
	      try 
	      {
	         // list catches and logs its own failures, so a partly unreachable naming service
	         // still yields a partial document rather than an exception.
	         list( OrbManager.getInstance().getNamingContextExt(), root, document );
          }
	      catch ( N2bbException e )
	      {
	    	  // Already carries an error code, so it is passed on rather than wrapped a second
	    	  // time.
	    	  throw e;
	      }
	      catch ( Exception e )
	      {
	         throw new N2bbException( "error.corbaManager.buildBindingList", e );
	      }
	      
	      // The debug file is written before the source is returned, and only when debug logging
	      // is enabled.
	      if (n2bbLog.isDebugEnabled())
	         printXML( document );
	      
	      // The DOMSource wraps the live document without serializing it; the conversion happens
	      // in whatever transform the caller runs.
	      DOMSource domSource = new DOMSource(document);
	      n2bbLog.debug( "domSource created... " + domSource );
	      
	      Source source = domSource;
	      n2bbLog.debug( "source created... " + source );
	    
	      return source;
      }
      catch ( N2bbException e )
      {
    	  throw e;
      }
      catch ( Exception e )
      {
    	 throw new N2bbException("error.other", e);
      }
   }
   
   /**
    * Records a context by its stringified reference, so the same context reached under two
    * different names counts as one.
    */
   private void mark( NamingContextExt nc ) {
	   m_contexts.put( OrbManager.getInstance().getORB().object_to_string(nc), "" );
   }
   
   private boolean isMarked( NamingContextExt nc ) {
	   return m_contexts.containsKey( OrbManager.getInstance().getORB().object_to_string(nc));
   }
   
   /**
    * Appends one child element per binding of nameCxt to parent, recursing into sub-contexts.
    * Every exception is caught and logged inside, so callers never actually receive the declared
    * N2bbException.
    */
   private void list( NamingContextExt nameCxt, Node parent, Document document ) throws N2bbException
   {
	   n2bbLog.debug( "enter" );
	   
	   try {
	   // A context that was already visited still gets its Context element from the caller, but
	   // its children are listed only under its first occurrence.
	   if ( isMarked( nameCxt )) {
		   return;
	   }
	   
	   mark( nameCxt );
	   
      BindingListHolder blsoh = new BindingListHolder(new Binding[0]);
      BindingIteratorHolder bioh = new BindingIteratorHolder();
   
      BindingHolder bh = new BindingHolder();

      // issue list command with batch size 0
      try
      {
         // With a batch size of 0 the binding list stays empty and every binding is delivered
         // through the iterator, so only the iterator is read below.
         nameCxt.list(0, blsoh, bioh);
      }
      catch ( Exception e )
      {
  	     n2bbLog.error("failed to list bindings - message... " + e.getMessage(), e);
         return;
      }
      
      // Returning here happens before the try/finally, so there is no iterator to destroy.
      if ( bioh.value == null )
      {
         return;
      }

      // loop over all bindings
      try {
      
      while ( bioh.value.next_one(bh) ) 
      {
    	 String stringName = null;
     	 try 
    	 {
    	    // The name is converted with the root context's to_string. The resulting string is
    	    // later turned back into a name and resolved relative to nameCxt, not the root.
    	    stringName = OrbManager.getInstance().getNamingContextExt().to_string( bh.value.binding_name );
 	     }
    	 catch ( Exception e )
    	 {
    	 	n2bbLog.error("failed to retreive the name of a binding - message... " + e.getMessage(), e);
    	 	n2bbLog.error("  skipping this binding");
    	 	continue;
    	 }
    	 
         parent.appendChild( document.createTextNode("\n"));

         // Sub-contexts become Context elements holding a Name plus their own listed children;
         // every other binding becomes an Object element.
         if ( bh.value.binding_type.value() == BindingType._ncontext )
         {
	        Element node1 = document.createElement("Context");
            node1.appendChild( document.createTextNode("\n"));

	        Element nName = document.createElement("Name");
	        nName.appendChild(document.createTextNode(stringName));
	        node1.appendChild(nName);
	  
	        parent.appendChild(node1);
	        
         	NamingContextExt subCxt = null;
         	try 
         	{
         	   NameComponent[] name = OrbManager.getInstance().getNamingContextExt().to_name(stringName);
         	   // Resolved relative to the current context, which is where the one-level binding
         	   // name lives. On failure the Context element stays with only its Name.
         	   subCxt = NamingContextExtHelper.narrow( nameCxt.resolve( name ));
         	}
    	    catch ( Exception e )
    	    {
    	 	  n2bbLog.error("failed to retreive a binding by name - message... " + e.getMessage(), e);
    	 	  n2bbLog.error("  skipping this binding... " + stringName);
    	 	  continue;
    	    }

         	try
         	{
         		// The recursive call appends into node1, so the XML nests the same way as the
         		// naming graph.
         		list( subCxt, node1, document );
         	}
         	catch ( Exception e )
         	{
         	   n2bbLog.error("failed to build sub binding list for this binding - message... " + e.getMessage(), e);
         	   n2bbLog.error("  skipping the sub bindings of this binding... " + stringName);
        	   continue;
         	}
         }
         else
         {
	        Element node1 = document.createElement("Object");
            node1.appendChild( document.createTextNode("\n"));

	        Element nName = document.createElement("Name");
	        nName.appendChild(document.createTextNode(stringName));
	        node1.appendChild(nName);
	  
	        Element nStatus = document.createElement("Status");
	        Element nAddress = document.createElement("IPAddress");
	        
	        try 
	        {
		       org.omg.CORBA.Object obj = nameCxt.resolve_str( stringName );
		       n2bbLog.debug( "object name resolved... " + stringName );
		       // _non_existent asks the remote side whether the object still exists, and a false
		       // answer marks it up. A remote call that throws is also treated as down, by the
		       // catch below.
		       if ( obj._non_existent() ) {
  		          nStatus.appendChild(document.createTextNode("down"));
  		          n2bbLog.debug( "  " + stringName + " is down" );
		       }
		       else {
  		          nStatus.appendChild(document.createTextNode("up"));
  		          n2bbLog.debug( "  " + stringName + " is up" );
		       }
		       
		       nAddress.appendChild(document.createTextNode( getAddress( obj ) ));
	        }
	        catch ( Exception e )
	        {
   		       // On failure the IPAddress element is still appended, but without any text.
   		       nStatus.appendChild(document.createTextNode("down"));
               n2bbLog.error("failed to resolve object - message... " + e.getMessage(), e);
               n2bbLog.error("  object name... " + stringName);
	        }
	        
	        node1.appendChild(nStatus);
	        node1.appendChild(nAddress);
	        
	        parent.appendChild(node1);
         }
      }
      } finally { bioh.value.destroy(); }
    } catch ( Exception e ) { n2bbLog.error( e.getMessage(), e ); }
   }
   
   /*
    * Debugging support
    */
   
   /**
    * Print the generated XML document to a file for debugging.
    * 
    * @param doc the XML document representing the name service contents
    */
   private void printXML( Document doc )
   {
	   try {
		  // The file is created relative to the process working directory and replaced on each
		  // debug snapshot.
		  File file =  new File( "nameService.xml" );
	      FileOutputStream outFile = new FileOutputStream( file );
	      DataOutputStream datOut = new DataOutputStream( outFile );
	      PrintStream psOut = new PrintStream( datOut );
	         
	      Node n = doc;
	      
	      printDOMTree( n, psOut );
	      psOut.close();
	   } catch ( Exception e ) { n2bbLog.error( e.getMessage(), e); }
   }
      
   private void printDOMTree( Node n, PrintStream psOut )
   { 
	   try {
	      // A new Transformer is taken from the shared factory on each call, with indented output
	      // declared as UTF-8. Errors are logged, not thrown.
	      Transformer transformer = factory.newTransformer();
	      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
          transformer.setOutputProperty(OutputKeys.ENCODING ,"UTF-8" );
          transformer.transform(new DOMSource(n), new StreamResult(psOut));

	   } 
	   catch ( Exception e )
	   {
	      n2bbLog.error( e.getMessage(), e);
	   }
   }
}
