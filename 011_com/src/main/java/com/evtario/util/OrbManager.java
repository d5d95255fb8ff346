/*
 * Holds one lazily created ORB, configured from static Properties that setProperties must supply
 * before the first getInstance call, and offers naming-service helpers built on it. The orb
 * property selects JacORB or Orbacus setup in initialize; any other value makes construction fail,
 * and getInstance then returns null. Every lookup starts at the NameService initial reference.
 * Factory objects are found by a path of Context components ending in a Factory component,
 * root-level contexts are found by scanning bindings in batches of 50, and bindings can be
 * removed. destroy tears down the ORB and clears both the instance and the properties, so a new
 * configuration can take effect.
 */
package com.evtario.util;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class OrbManager 
{
   private static Log n2bbLog = LogFactory.getLog( OrbManager.class );

   ORB m_orb;

   /**
    * Read and written only inside the synchronized static methods, which all lock the class.
    */
   private static OrbManager instance;

   /**
    * Read once by initialize; setProperties ignores later changes until destroy clears the
    * instance.
    */
   private static Properties orbProps;
   
   private OrbManager() throws Exception 
   {
      n2bbLog.debug( "enter" );
	   
      try {
         initialize();
      }
      catch ( Throwable t) {
         // On any error, destroy the ORB that could have been 
         // created and make sure that this OrbManager is in 
         // an invalid state.
         destroyORB();
         m_orb = null;
         // Wrapped as unchecked, but getInstance catches Exception, so this is logged there and
         // yields null instead of propagating further.
         throw new RuntimeException( "Failed to initialize the ORB Manager.", t );
      }
   }
   
   private void initialize() throws Exception
   {
      if (orbProps == null)
      {
         n2bbLog.warn( "Orb properties not set, using defaults!" );
         // Add just enough to prevent a null reference exception.
         orbProps = new Properties();
      }
      
      // Matched case-insensitively, and a missing key selects JacORB.
      String orbType = orbProps.getProperty( "orb", "JacORB" );
      if (orbType.equalsIgnoreCase( "JacORB" ))
      {
         /* Create a new instance of an ORB */
         String nameService = orbProps.getProperty( "NameService", "corbaloc::AlertNameServer:4000/NameService");
         // The three JacORB timeouts default to 30000 and are copied unchanged into the ORB
         // properties below.
         String timeout1 = orbProps.getProperty( "jacorb.connection.client.pending_reply_timeout", "30000");
         String timeout2 = orbProps.getProperty( "jacorb.connection.client.idle_timeout", "30000");
         String timeout3 = orbProps.getProperty( "jacorb.connection.server.timeout", "30000");
         
         String[] args = new String[0];

         n2bbLog.info( "creating JacORB orb" );
         n2bbLog.info( "NameService... " + nameService);
         n2bbLog.info( "jacorb.connection.client.pending_reply_timeout=" + timeout1);
         n2bbLog.info( "jacorb.connection.client.idle_timeout=" + timeout2);
         n2bbLog.info( "jacorb.connection.server.timeout=" + timeout3);
 

          Properties props = new Properties();
          
          // check for settingsServer
          String settingsService = orbProps.getProperty( "SettingsServer" );
          // The SettingsService initial reference is registered only when the SettingsServer
          // property is present.
          if (settingsService != null)
          {
              n2bbLog.info( "SettingsService... " + settingsService);
            props.setProperty( "ORBInitRef.SettingsService", settingsService);
          }
          
          // Naming the ORB classes in the init properties makes ORB.init create a JacORB ORB
          // instead of the runtime's default ORB.
          props.setProperty( "org.omg.CORBA.ORBClass","org.jacorb.orb.ORB"); 
          props.setProperty( "org.omg.CORBA.ORBSingletonClass","org.jacorb.orb.ORBSingleton");
          props.setProperty( "ORBInitRef.NameService", nameService);
          props.setProperty( "jacorb.connection.client.pending_reply_timeout", timeout1);
          props.setProperty( "jacorb.connection.client.idle_timeout", timeout2);
          props.setProperty( "jacorb.connection.server.timeout", timeout3);
         
          m_orb = ORB.init(args, props);
      }
      else if (orbType.equalsIgnoreCase( "Orbacus" ))
      {
         n2bbLog.info( "creating Orbabus orb" );

         // Orbacus receives its settings as command-line style -ORBproperty pairs in args, not as
         // Properties entries.
         String nameService = orbProps.getProperty( "NameService", "corbaloc::NameServer:5000/NameService");
         String timeout = orbProps.getProperty( "ooc.orb.policy.timeout", "30000");
         String connectTimeout = orbProps.getProperty( "ooc.orb.policy.connect_timeout", "30000");
         String requestTimeout = orbProps.getProperty( "ooc.orb.policy.request_timeout", "30000");

         String[] args = null;
          
         // check for settingsServer
         String settingsService = orbProps.getProperty( "SettingsServer" );
         // Only this branch puts a SettingsService initial reference after -ORBInitRef.
         if (settingsService != null)
         {
             n2bbLog.info( "SettingsService... " + settingsService);
            String[] props = {
               "-ORBproperty",
               "ooc.orb.service.NameService="+nameService,
               "-ORBproperty",
               "ooc.orb.policy.timeout="+timeout,
               "-ORBproperty",
               "ooc.orb.policy.connect_timeout="+connectTimeout,
               "-ORBproperty",
               "ooc.orb.policy.request_timeout="+requestTimeout,
               "-ORBInitRef", 
               "SettingsService="+settingsService
            };
            args = props;
         }
         else
         { 
            String[] props = {
	           "-ORBproperty",
    	       "ooc.orb.service.NameService="+nameService,
	           "-ORBproperty",
	           "ooc.orb.policy.timeout="+timeout,
               "-ORBproperty",
               "ooc.orb.policy.connect_timeout="+connectTimeout,
               "-ORBproperty",
               "ooc.orb.policy.request_timeout="+requestTimeout,
	           "-ORBInitRef"
            };
            args = props;
         }
         
         n2bbLog.info( "NameService... " + nameService);
         n2bbLog.info( "ooc.orb.policy.timeout=" + timeout);
         n2bbLog.info( "ooc.orb.policy.connect_timeout=" + connectTimeout);
         n2bbLog.info( "ooc.orb.policy.request_timeout=" + requestTimeout);
	  
         Properties props = new Properties();
         // For Orbacus only the ORB class names go into Properties; every other setting travels in
         // args.
         props.setProperty( "org.omg.CORBA.ORBClass","com.ooc.CORBA.ORB"); 
         props.setProperty( "org.omg.CORBA.ORBSingletonClass","com.ooc.CORBA.ORBSingleton");
         m_orb = ORB.init(args, props);
      }
      else
      {
         n2bbLog.error( "unknown orb type - must be JacOrb or Orbacus" );
         // The constructor wraps this in a RuntimeException, so getInstance logs it and returns
         // null.
         throw new N2bbException( "" );
      }  	
   }
   
   
   public synchronized static void setProperties(Properties props)
   {
      n2bbLog.debug( "enter" );
      
      // Properties can be set only while no instance exists, because the ORB reads them once at
      // construction. To change them, call destroy first.
      if (instance == null)
      {
         orbProps = props;
      }
      else
      {
         n2bbLog.warn( "Orb manager already initialized." );
         n2bbLog.warn( "  To update properties, first call OrbManager.destroy()" );
      }
   }
   
	/**
    * Get the singleton instance of the OrbManager.
    * If the OrbManager has not yet been instatiated,
    * the instance variable will be null.  In this case,
    * instantiate it, else return the instatiated OrbManager
    * instance.
    * 
    * @return the singleton OrbManager instance
    */
   public synchronized static OrbManager getInstance() 
   {
      n2bbLog.debug( "enter" );

      // If construction fails, the error is logged and instance stays null. This call then returns
      // null, and the next call tries again.
      if ( instance == null ) {
         try {
            instance = new OrbManager();
         } catch ( Exception e ) {
            n2bbLog.error( "failed to initialize orb manager", e );
         }
      }

      return instance;
   }
   
   /**
    * Destroy the orb manager.  Destroy the orb (if it is still valid) and
    * set the singleton instance to null;
    * 
    */
   public synchronized static void destroy() 
   {
      n2bbLog.debug( "enter" );
      
      // Clearing orbProps means a later getInstance falls back to defaults unless setProperties is
      // called again.
      if ( instance != null ) {
         instance.destroyORB();
         instance = null;
         orbProps = null;
      }
   }
   
   public org.omg.CORBA.Object getFactoryObject( String factoryName ) throws N2bbException 
   {
      n2bbLog.debug( "enter" );

      // Factories sit one level below a root context named Factories. For example,
      // getFactoryObject("X") resolves Factories with kind Context, then X with kind Factory.
      String[] path = { "Factories", factoryName };
      return getFactoryObject( path );
   }

   public org.omg.CORBA.Object getFactoryObject( String[] strFullPath ) throws N2bbException 
   {
      n2bbLog.debug( "enter" );
      
      try {
         // Every component except the last is taken as a context, and the last is resolved inside
         // that context with kind Factory. For example, {"A","B","F"} resolves A/B as contexts and
         // then F.Factory within them.
         NamingContextExt ctx = getContext( strFullPath, strFullPath.length - 1 );

         NameComponent[] nc = new NameComponent[1];

         nc[0] = new NameComponent( strFullPath[strFullPath.length - 1], "Factory" );
         org.omg.CORBA.Object obj = ctx.resolve( nc );
		 if (obj == null)
	     {
		    throw new RuntimeException("Factory was null");
		 }
		 return obj;
      } catch (Exception e) {
         n2bbLog.error( e.getMessage(), e );
         // The cause is only logged; the thrown exception carries just the error code.
         throw new N2bbException( "error.corba.findFactory" );
      }
   }
   
   /**
    * Builds one name from the first iLen path entries, each with kind Context, and resolves it
    * from the root in a single call.
    */
   private NamingContextExt getContext( String[] strFullPath, int iLen ) throws N2bbException
   {
      try {
         NameComponent[] nc = new NameComponent[iLen];
         
         for (int i = 0; i < iLen; i++) 
         {
            nc[i] = new NameComponent( strFullPath[i], "Context" );
         }

         org.omg.CORBA.Object ctx = getNamingContextExt().resolve( nc );
         return NamingContextExtHelper.narrow( ctx );
      } catch (Exception e) {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
   
   public org.omg.CORBA.Object getRootLevelObject( NameComponent[] nc ) throws N2bbException 
   {
      try {
         return getNamingContextExt().resolve( nc );
      } catch (Exception e) {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
   
   public Vector getRootLevelContextObjects( String context ) throws N2bbException
   {
      Vector objs = new Vector();
      
      try {
    	 // An unknown context name gives an empty Vector rather than an error.
    	 NamingContextExt cxt = getRootLevelContext( context );
    	 if ( cxt == null )
    	 {
    	    return objs;
    	 }
      
         Vector bindings = getBindings( cxt );
         
         for ( int i = 0; i < bindings.size(); i++ )
         {
            try
            {
               // Each binding is resolved on its own. One that fails is logged and left out, so
               // the result can be shorter than the binding list.
               objs.addElement( cxt.resolve( ((Binding)bindings.elementAt( i )).binding_name ));
            }
            catch ( Exception e )
            {
               n2bbLog.error("failed to resolve a binding - message... " + e.getMessage(), e);
               n2bbLog.error("  skipping this binding");
            }
         }   
         return objs;
      } catch ( N2bbException e ) {
    	 throw e;
      } catch ( Exception e ) {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
 
   public HashMap getRootLevelContextObjectsMap( String context ) throws N2bbException
   {
      HashMap nameObjMap = new HashMap();
      
      try {
    	 NamingContextExt cxt = getRootLevelContext( context );
    	 if ( cxt == null )
    	 {
    	    return nameObjMap;
    	 }
      
         Vector bindings = getBindings( cxt );
         
         for ( int i = 0; i < bindings.size(); i++ )
         {
        	try
        	{
        	   NameComponent[] nc = ((Binding)bindings.elementAt( i )).binding_name;
        	   
        	   // Keyed by the id of the last name component, ignoring its kind. Two bindings that
        	   // differ only by kind therefore leave only the later one in the map.
        	   nameObjMap.put( nc[nc.length - 1].id, cxt.resolve( nc ));
        	}
        	catch ( Exception e )
        	{
        	   n2bbLog.error("failed to resolve a binding - message... " + e.getMessage(), e);
         	   n2bbLog.error("  skipping this binding");
        	}
         }   
         return nameObjMap;
      } catch ( N2bbException e ) {
    	 throw e;
      } catch ( Exception e ) {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
   
   private NamingContextExt getRootLevelContext( String contextName ) throws N2bbException
   {
      try 
      {
         boolean found = false;   
         Binding bind = null;
         BindingListHolder blh = new BindingListHolder();
         BindingIteratorHolder bih = new BindingIteratorHolder();
         
         NamingContextExt nameCtxExt = getNamingContextExt();

         // Only the id of the first name component is compared, so the kind is ignored. With 120
         // root bindings, list returns the first 50, then next_n supplies batches of 50 and 20
         // until it returns false or a match ends the search.
         int blockSize = 50;	      // list some of the bindings in the root context	     
         nameCtxExt.list( blockSize, blh, bih );	// get elements in batches of block size

         for ( int i = 0; i < blh.value.length; i++ ) 
         {
            bind = blh.value[i];
	         if ( bind != null && bind.binding_name[0].id.compareTo(contextName) == 0 ) 
	         {
	            found = true;
               break;
	         }
         }

         if ( !found && (bih.value != null) ) 
         {
	         n2bbLog.debug( "more bindings" );
	         BindingIterator bi = bih.value;	         

	         while ( !found && bi.next_n(blockSize, blh) )	// get elements in batches of block size
	         {
               n2bbLog.debug( "more bindings while");
	            for ( int i = 0; i < blh.value.length; i++ )
	            {
		            bind = blh.value[i];

                  if ( bind.binding_name[0].id.compareTo(contextName)==0 ) 
	               {
	                  found = true;
	                  break;
	               }
	            }
	         }
	      }
	      
	      if ( bih.value != null )
	      {
	         bih.value.destroy();
	      }
	      // A missing name returns null, which both public callers turn into an empty result.
	      if ( !found )
	      {
	         return null;
	      }

	      // bind still holds the matching binding here, because both loops break as soon as it is
	      // found.
	      return NamingContextExtHelper.narrow( nameCtxExt.resolve( bind.binding_name ));
      } 
      catch ( Exception e ) {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
   
   private Vector getBindings( NamingContextExt cxt ) throws N2bbException
   {
	  n2bbLog.debug( "enter" );
      Vector bindings = new Vector();
      try
   {
      BindingListHolder blh = new BindingListHolder();
      BindingIteratorHolder bih = new BindingIteratorHolder();
      
      int blockSize = 50;
      cxt.list (blockSize, blh, bih);
      // Guards against an empty context being reported as a single null entry; without this check
      // the null would be added to the result.
      if (blh.value.length == 1 && blh.value[0] == null)
      {
    	 // no elements a empty array with one null member is returned
         return bindings;
      }
      
      for ( int i = 0; i < blh.value.length; i++ )
      {
    	 bindings.addElement(blh.value[i]);
      }

      // The remaining bindings arrive in batches of up to 50 until next_n reports that none are
      // left.
      if ( bih.value != null )
      {
         n2bbLog.debug( "more bindings iter");
         BindingIterator bi = bih.value;
	         
	      while ( bi.next_n(blockSize, blh) )       // get elements in batches of block size
	      {
            n2bbLog.debug( "more bindings while");
	        for ( int i = 0; i < blh.value.length; i++ )
	        {
    	       bindings.addElement(blh.value[i]);
	        }
	      }
      }
      
      if ( bih.value != null )
      {
         bih.value.destroy();
      }
      return bindings;
   }
   catch ( Exception e ) 
   {
     n2bbLog.error( e.getMessage(), e );
     throw new N2bbException( "error.other" );
   }
   }
   
   private void destroyORB() 
   {
      n2bbLog.debug( "enter" );

      try 
      {
    	  if ( m_orb != null )
    	  {
             // Errors from destroy are logged and swallowed, so the constructor's cleanup path
             // always reaches its own rethrow.
             m_orb.destroy();
    	  }
      } 
      catch ( Exception e ) 
      {
         n2bbLog.error( e.getMessage(), e );
      }
   }
   
   public ORB getORB()
   {
      return m_orb;
   }
      
   public NamingContextExt getNamingContextExt()
   {
      try 
      {
    	 // The reference is resolved afresh on every call rather than cached. An ORB without a
    	 // NameService reference produces an unchecked exception.
    	 org.omg.CORBA.Object ns = m_orb.resolve_initial_references( "NameService" );
         return NamingContextExtHelper.narrow( ns );
      } 
      catch ( InvalidName ine ) {
         throw new RuntimeException( "Failed to get the name service.", ine );
      }
   }
   
   public void deleteBinding( NameComponent[] nc ) throws N2bbException 
   {
      n2bbLog.debug( "enter" );

      try 
  	  {
    	 // Unbinds relative to the root naming context, so nc must be the full path from the root.
    	 getNamingContextExt().unbind( nc );
  	  }
      catch ( Exception e ) 
      {
         n2bbLog.error( e.getMessage(), e );
         throw new N2bbException( "error.other" );
      }
   }
}
