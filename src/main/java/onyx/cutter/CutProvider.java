/*
 * Keeps the single CutProvider, which discovers cutter driver plugins, holds the cutter types they
 * supply, and is the entry point for adding, deleting and configuring cutter instances. The
 * constructor decides from the run mode and security settings whether cutting is allowed. Only if
 * it is allowed does it load types, first from the system repository and then, if none came from
 * there, by scanning the cutters folder for plugin jars. Add and delete pass through the
 * active-object delegate, check the cutting flag, ask the type to change its instances, and
 * refresh every registered proxy. The management proxy lists instances grouped by sorted type and
 * opens AddCutterDialog, CutterConfigDialog or a delete confirmation from its buttons.
 */
package onyx.cutter;

import static onyx.framework.security.Definitions.CutterSupport.CUTTERSUPPORT_CONTOUR_CUTTER;
import static onyx.framework.security.Definitions.CutterSupport.CUTTERSUPPORT_ICUT;
import static onyx.framework.security.Definitions.CutterSupport.CUTTERSUPPORT_PRINT_CUT;
import static onyx.framework.security.Definitions.LayoutFeature.LAYOUTFEATURE_CUT;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.jcip.annotations.GuardedBy;

import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.dialogs.ConfirmDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.repository.CutterRepository;
import onyx.repository.SystemRepository;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.standard.StandardPluginLocation;

@LanguageResourceKey("core/cutter")
public class CutProvider implements IVisualProxyProvider {
    /**
     * createProxy compares keys by identity, so callers must pass this exact constant.
     */
    public static final UIProperty MANAGEMENT_UI = new UIProperty("onyx.core.cutter.CutProvider.MANAGEMENT_UI");

    public static final String CUTTER_SETTINGS = "Cutter Settings";

    public static final String CUTTER_SETTINGS_FILE = "CutterSettings.xml";

    /**
     * Created lazily by getInstance under the class lock. If the constructor throws, instance
     * stays null and the next call tries again.
     */
    @GuardedBy("CutProvider.class")
    private static CutProvider instance;

    /**
     * Filled once by the constructor and replaced as a whole by excludeFlatbeds; getAllCutterTypes
     * hands out this list itself.
     */
    private LinkedList<ICutterType> cutterTypes;

    private IActiveObjectDelegate activeDelegate;

    /**
     * Holds every management proxy made by createProxy, so that add and delete can refresh them
     * all.
     */
    private VisualProxyManager proxyManager;

    /**
     * This is settings_dir/cutters, the same folder that getCutterDataStore builds, and every
     * loaded type receives it through useSettings.
     */
    private File store;

    /**
     * Package-visible so the management proxy can disable its add button. While it is false, the
     * constructor loads no types at all.
     */
    boolean enableCutting = false;

    private CutProvider() {
        store = new File( OnyxApp.getProperty( "settings_dir" ) + File.separator + "cutters" );
        activeDelegate = ActiveObjectDelegate.getActiveDelegate();
        proxyManager = new VisualProxyManager();
        cutterTypes = new LinkedList<ICutterType>();

        // If we are running Java only, then we can cut
        if ( OnyxApp.runJavaOnly() ) {
            enableCutting = true;
        } else {
            // determine whether this app can cut, based on layout / cutserver.
            this.enableCutting =
                ( OnyxSecurityManager.getApplication().equals( OnyxSecurityManager.Application.LAYOUT )
                    && OnyxSecurityManager.getProvider()
                        .isLayoutFeatureSupported( LAYOUTFEATURE_CUT ) ) || // security says layout can cut
                    ( !OnyxSecurityManager.getApplication().equals( OnyxSecurityManager.Application.LAYOUT ) )
                        && // we are not the layout app
                        // and the current security mode allows us to do at least some cutting
                        ( OnyxSecurityManager.getProvider().isCutterSupported( CUTTERSUPPORT_CONTOUR_CUTTER ) ||
                            OnyxSecurityManager.getProvider().isCutterSupported( CUTTERSUPPORT_ICUT ) || OnyxSecurityManager.getProvider().isCutterSupported( CUTTERSUPPORT_PRINT_CUT ) );

            // if we are the cutserver then we can cut
            if ( OnyxSecurityManager.getApplication().equals( OnyxSecurityManager.Application.CUTSERVER ) ) {
                enableCutting = true;
            }
        }

        // The folder scan runs only if the repository yielded no type, so one working repository
        // plugin is enough to keep the folder's jars from being loaded.
        if ( enableCutting ) {
            findRepositoryCutterTypes();
            if ( cutterTypes.isEmpty() ) {
                findCutterTypes();
            }
        }
    }

    /**
     * synchronized method to return the current instance of class CutProvider. If the instance does not currently
     * exist, a new instance is constructed and returned.
     * 
     * This method is synchronized to ensure that multiple references to class CutProvider are always in sync.
     * 
     * @return The current instance of CutProvider.
     */
    public static synchronized CutProvider getInstance() {
        if ( instance == null ) {
            instance = new CutProvider();
        }
        return instance;
    }

    /**
     * Search for cutter types and store them in a list.
     */
    private void findCutterTypes() {
        // shared_lib_dir/cutters is preferred; without that property the path falls back to
        // app_home_dir/cutters and a warning is logged.
        String cutterPath = OnyxApp.getProperty( "shared_lib_dir" );
        
        if ( cutterPath != null ) {
            cutterPath = cutterPath.concat( File.separator ).concat( "cutters" );
        } else {
            cutterPath = OnyxApp.getProperty( "app_home_dir" ) + File.separator + "cutters";
            ErrorLog.getInstance().logWarning( "CutProvider: Reverting to legacy cutter driver folder: " + cutterPath );
        }
                
        File cutterDir = new File( cutterPath );

        // Check if the directory exists. if not, create it

        if ( !( cutterDir.exists() ) ) {
            // mkdir creates only the last folder level and its result is not checked; a folder
            // that is still missing makes listFiles return null below.
            cutterDir.mkdir();
        }

        // in production release, we do not do any logging from the plugin manager.
        if ( !OnyxApp.debugMode() ) {
            // The plugin framework's loggers are lowered to SEVERE only when commons-logging is
            // backed by java.util.logging; any other backend is left unchanged.
            Log log;
            if ( ( log = LogFactory.getLog( "org.java.plugin.registry.xml.PluginRegistryImpl" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
            if ( ( log = LogFactory.getLog( "org.java.plugin.registry.xml.ManifestParser" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
            if ( ( log = LogFactory.getLog( "org.java.plugin.standard.StandardPluginManager" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
        }

        // Get an enabler from the plugin manager
        ObjectFactory factory = ObjectFactory.newInstance();
        PluginManager manager = factory.createManager();

        // filter out jar files that aren't cutter plugins
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept( File dir, String name ) {
                // The check ignores case, so "Driver.JAR" passes and "Languages.jar" is rejected.
                String lowerCase = name.toLowerCase();
                if ( !lowerCase.endsWith( ".jar" ) || lowerCase.equals( "languages.jar" ) ) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        File[] files = cutterDir.listFiles( filter );

        // listFiles returns null when the folder is missing or unreadable. In that case, or when
        // there are no jars, no type is added and the constructor finishes with an empty list.
        if ( ( files == null ) || ( files.length == 0 ) ) {
            ErrorLog.getInstance().logError( "No Cutter Plugins found" );

            return;
        }

        try {
            List<PluginLocation> locationList = new ArrayList<PluginLocation>();
            for ( int i = 0; i < files.length; i++ ) {
                // Files for which create returns null are skipped rather than treated as errors.
                PluginLocation location = StandardPluginLocation.create( files[i] );
                if ( location != null ) {
                    locationList.add( location );
                }
            }
            manager.publishPlugins( locationList.toArray( new PluginLocation[locationList.size()] ) );
        } catch ( Exception e ) {
            // A publish failure becomes an unchecked exception that leaves the constructor, so
            // getInstance throws and instance stays unset.
            throw new RuntimeException( e );
        }

        // Drivers are found through the extension point "Cutter" of the host plugin "onyx.cutter",
        // and each connected extension names its driver class in its "class" parameter.
        PluginDescriptor cutterDescriptor = manager.getRegistry().getPluginDescriptor( "onyx.cutter" );
        ExtensionPoint cutterSocket = manager.getRegistry().getExtensionPoint( cutterDescriptor.getId(), "Cutter" );
        Collection<Extension> c = cutterSocket.getConnectedExtensions();
        Extension extension;
        PluginDescriptor descriptor;

        for ( Iterator<Extension> it = c.iterator(); it.hasNext(); ) {
            extension = it.next();
            descriptor = extension.getDeclaringPluginDescriptor();

            try {
                manager.activatePlugin( descriptor.getId() );
            } catch ( PluginLifecycleException e1 ) {
                ErrorLog.getInstance().logError( "Error loading cutters: " + e1.getMessage() );
                e1.printStackTrace();
                // A plugin that fails to activate is skipped and the scan goes on, as in the
                // repository path.
                continue;
            }

            // Each driver class is loaded through its own plugin's class loader, and the code
            // reaches this line only after that plugin activated successfully.
            ClassLoader loader = manager.getPluginClassLoader( descriptor );

            try {
                String className = extension.getParameter( "class" ).valueAsString();
                Class cutterClass = loader.loadClass( className );
                // Class.newInstance needs an accessible no-argument constructor. A failure to
                // load, cast or construct the class is logged and only that extension is skipped.
                ICutterType typeLoader = (ICutterType) cutterClass.newInstance();

                cutterTypes.add( typeLoader );
                // Every type is handed store, the settings folder that all types share.
                typeLoader.useSettings( store );
            } catch ( Exception e ) {
                ErrorLog.getInstance().logError( "Error loading cutters: " + e.getMessage() );
            }
        }
    }

    /**
     * Search for cutter types in the system repository and store them in a list.
     */
    private void findRepositoryCutterTypes() {
        // Folder resolution and logger setup match findCutterTypes, but here the plugin locations
        // come from the system repository instead of from the folder listing.
        String cutterPath = OnyxApp.getProperty( "shared_lib_dir" );
        
        if ( cutterPath != null ) {
            cutterPath = cutterPath.concat( File.separator ).concat( "cutters" );
        } else {
            cutterPath = OnyxApp.getProperty( "app_home_dir" ) + File.separator + "cutters";
            ErrorLog.getInstance().logWarning( "CutProvider: Reverting to legacy cutter driver folder: " + cutterPath );
        }
        
        File cutterDir = new File( cutterPath );

        // Check if the directory exists. if not, create it

        if ( !( cutterDir.exists() ) ) {
            cutterDir.mkdir();
        }

        // in production release, we do not do any logging from the plugin manager.
        if ( !OnyxApp.debugMode() ) {
            Log log;
            if ( ( log = LogFactory.getLog( "org.java.plugin.registry.xml.PluginRegistryImpl" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
            if ( ( log = LogFactory.getLog( "org.java.plugin.registry.xml.ManifestParser" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
            if ( ( log = LogFactory.getLog( "org.java.plugin.standard.StandardPluginManager" ) ) instanceof Jdk14Logger ) {
                ( (Jdk14Logger) log ).getLogger().setLevel( Level.SEVERE );
            }
        }

        // Get an enabler from the plugin manager
        ObjectFactory factory = ObjectFactory.newInstance();
        PluginManager manager = factory.createManager();

        // cutterRepositories stays null when there is no SystemRepository. The block below is then
        // skipped and the method returns with no types, so the constructor falls back to the
        // folder scan.
        Collection<CutterRepository> cutterRepositories = null;
        SystemRepository systemRepository = SystemRepository.getInstance();
        if ( systemRepository != null ) {
            cutterRepositories = systemRepository.getCutters();

            // An empty repository logs an error and returns, which also leaves the folder scan to
            // the constructor.
            if ( ( cutterRepositories == null ) || ( cutterRepositories.size() == 0 ) ) {
                ErrorLog.getInstance().logError( "No Repository Cutter Plugins found" );
                return;
            }
        }
        
        if ( (cutterRepositories != null) && (!cutterRepositories.isEmpty()) ) {

            Collection<PluginLocation> pluginLocations = new LinkedList<PluginLocation>();
            
            for ( CutterRepository cutter : cutterRepositories ) {
                // Repository entries without a plugin location are skipped. If none remain, the
                // method returns after logging only at debug level.
                PluginLocation location = cutter.getPlugin();
                
                if ( location != null ) {
                    pluginLocations.add( location ); 
                }
            }
            
            if ( pluginLocations.size() == 0 ) {
                ErrorLog.getInstance().logDebug( "No Cutter Plugins found" );
                return;
            }

            try {
                manager.publishPlugins( pluginLocations.toArray( new PluginLocation[pluginLocations.size()] ) );
            } catch ( Exception e ) {
                // As in the folder scan, a publish failure leaves the constructor as an unchecked
                // exception.
                throw new RuntimeException( e );
            }

            PluginDescriptor cutterDescriptor = manager.getRegistry().getPluginDescriptor( "onyx.cutter" );
            ExtensionPoint cutterSocket = manager.getRegistry().getExtensionPoint( cutterDescriptor.getId(), "Cutter" );
            Collection<Extension> c = cutterSocket.getConnectedExtensions();
            Extension extension;
            PluginDescriptor descriptor;

            for ( Iterator<Extension> it = c.iterator(); it.hasNext(); ) {
                extension = it.next();
                descriptor = extension.getDeclaringPluginDescriptor();

                try {
                    // A plugin that fails to activate is logged at debug level as an incompatible
                    // version, with the ids and versions of both the host and the driver, and then
                    // skipped.
                    manager.activatePlugin( descriptor.getId() );
                } catch ( PluginLifecycleException e ) {
                    ErrorLog.getInstance().logDebug( "Attempt to load incompatible cutter version: (" + cutterDescriptor.getId() + ": "
                        + cutterDescriptor.getVersion() + ") with (" + descriptor.getId() + ": " + descriptor.getVersion() + ")" );
                    continue;
                }

                ClassLoader loader = manager.getPluginClassLoader( descriptor );

                try {
                    String className = extension.getParameter( "class" ).valueAsString();
                    Class cutterClass = loader.loadClass( className );
                    ICutterType typeLoader = (ICutterType) cutterClass.newInstance();

                    cutterTypes.add( typeLoader );
                    typeLoader.useSettings( store );
                } catch ( Exception e ) {
                    ErrorLog.getInstance().logError( "Error initializing cutter: " + e.getMessage() );
                }
            }
        }
    }

    /**
     * Get the specified cutter type.
     */
    public ICutterType getCutterType( String modelID ) {
        // Linear search that returns the first type whose model ID equals the argument, or null
        // when none does.
        Iterator<ICutterType> iterator = cutterTypes.iterator();

        while ( iterator.hasNext() ) {
            ICutterType cutType = iterator.next();

            if ( cutType.getModelID().equals( modelID ) ) {
                return cutType;
            }
        }

        return null;
    }

    /**
     * Get a list of all cutter types.
     * 
     * @return The list of cutter types.
     */
    public Collection<ICutterType> getAllCutterTypes() {
        // Returns the live list, not a copy. Because excludeFlatbeds assigns a new list to the
        // field, a reference taken earlier keeps the old types.
        return cutterTypes;
    }

    /**
     * Get a list of all cutters of all cutter types.
     * 
     * @return The list of cutters
     */
    public Collection<ICutter> getAllCutters() {
        // Builds a new list on each call, holding every type's instances in type order, so callers
        // may change it without affecting the provider.
        LinkedList<ICutter> answer = new LinkedList<ICutter>();
        Iterator<ICutterType> typeIterator = cutterTypes.iterator();

        while ( typeIterator.hasNext() ) {
            ICutterType type = typeIterator.next();

            answer.addAll( type.getCutterInstances() );
        }// while

        return answer;
    }

    /**
     * Get the number of cutters
     *
     * @return An int specifying the number of cutters
     */
    public int getCutterCount() {
        // Builds the full instance list just to count it.
        return getAllCutters().size();
    }

    /**
     * Get a list of all PShop IDs for the cutter types.
     * 
     * @return The list of PShop IDs.
     */
    public Collection<String> getAllCutterPShopIDs() {
        // Collects distinct PShop IDs in first-seen order and reaches types only through their
        // instances. A type with no cutter adds nothing, and two cutters whose types both report
        // "p1" produce a single "p1".
        Vector<String> idList = new Vector<String>();
        Collection<ICutter> c = getAllCutters();

        for ( ICutter cutterInstance : c ) {
            String pShopID = cutterInstance.getCutterType().getPShopID();

            if ( !( idList.contains( pShopID ) ) ) {
                idList.add( pShopID );
            }
        }

        return idList;
    }

    /**
     * Show the dialog for adding a cutter.
     */
    public void addCutter( Component parent ) {
        // Blocks until the modal dialog closes; on accept the dialog calls the protected addCutter
        // below.
        new AddCutterDialog( this, parent, true ).showDialog( true );
    }

    /**
     * Actually add a cutter.
     */
    protected void addCutter( final String description, final ICutterType cutterType ) {
        // When queueActiveMethod accepts the message, this call returns at once and the queued
        // message later runs the same method again. Only a call for which it returns false goes on
        // to the code below.
        if ( activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                addCutter( description, cutterType );
            }
        } ) ) {
            return;
        }

        // When cutting is disabled the request is refused with a logged error. Otherwise the type
        // creates the instance and every management proxy rebuilds its list.
        if ( enableCutting ) {
            cutterType.createCutterInstance( description );
            proxyManager.updateProxies();
        } else {
            ErrorLog.getInstance().logError( "Invalid Permissions: Trying to add a Cutter." );
        }

    }

    public void deleteCutter( final ICutter cutter, final ICutterType cutterType ) {
        // Uses the same queue-then-rerun pattern as addCutter, and is likewise refused with a
        // logged error when cutting is disabled.
        if ( activeDelegate.queueActiveMethod( new IActiveMessage() {
            public void performAction() {
                deleteCutter( cutter, cutterType );
            }
        } ) ) {
            return;
        }
        if ( enableCutting ) {
            cutterType.deleteCutterInstance( cutter );
            proxyManager.updateProxies();
        } else {
            ErrorLog.getInstance().logError( "Invalid Permissions: Trying to delete a Cutter." );
        }
    }

    /**
     * Show the configuration dialog for a cutter.
     * 
     * @param cutter The cutter to configure.
     */
    public void configureCutter( ICutter cutter, Component parent ) {
        new CutterConfigDialog( cutter, parent ).showDialog( true );
    }

    /**
     * Get the location where the data store for this cutter is stored.
     * 
     * @param cutterID The ID of the cutter.
     * @return The location where the data for the cutter is stored.
     */
    public static File getDataStoreLocation( String cutterID ) {
        // The folder is named by the hex form of the cutter ID's hashCode under the cutter data
        // store; for example ID "a" (hashCode 97) maps to settings_dir/cutters/61.
        return new File( getCutterDataStore() + File.separator + Integer.toHexString( cutterID.hashCode() ) );
    }

    /**
     * Get the location where cutter data is stored.
     * 
     * @return The location where cutter data is stored.
     */
    private static String getCutterDataStore() {
        return OnyxApp.getProperty( "settings_dir" ) + File.separator + "cutters";
    }

    /**
     * Get the localized string with the given key.
     */
    public static String getString( String key ) {
        // Keys are resolved against CutProvider.class, which carries the core/cutter language
        // resource key; both dialogs and the proxy get their text here.
        return ResourceProvider.Factory.getInstance().getString( CutProvider.class, key );
    }

    @Override
    public JComponent createProxy( UIProperty key, UIType type ) {
        // Only MANAGEMENT_UI yields a registered management proxy. Any other key gets a plain
        // empty panel that updateProxies never reaches.
        if ( key == MANAGEMENT_UI ) {
            return proxyManager.addProxy( new CutterManagementProxy( this ) );
        }
        return new JPanel();
    }

    public void excludeFlatbeds() {
        // Rebuilds the type list without flatbed types. Because the field is replaced, the removed
        // types' instances also drop out of getAllCutters, the PShop IDs and the management list.
        if ( cutterTypes != null ) {
            LinkedList<ICutterType> ll = new LinkedList<ICutterType>();
            for ( ICutterType cutterType : cutterTypes ) {
                if ( !cutterType.isFlatbed() ) {
                    ll.add( cutterType );
                }
            }
            cutterTypes = new LinkedList<ICutterType>( ll );
        }
    }

    /**
     * Modal dialog that wraps the configuration view a cutter builds for itself. Its only button
     * is the accept button, labelled with the "close" string, and pressing it announces a cut-list
     * change.
     */
    static class CutterConfigDialog extends BasicDialog implements DialogListener {

        private Component view;

        public CutterConfigDialog( ICutter cutter, Component parent ) {
            super( parent, true );

            // A null cutter returns before the title, buttons, listener and view are set, so none
            // of them are configured.
            if ( cutter == null ) {
                return;
            }
        
            // set the dialog title to be the cutter instance's name
            setTitle( cutter.getDescription() );

            // configure button panel
            setAcceptVisible( true );
            setAcceptText( CutProvider.getString( "close" ) );
            setButtonPanelColor( Customizer.getInstance().getColor( "desktop_color" ) );
            setDefaultButton( 0 );
            setPosition( BasicDialog.WindowPosition.CENTERWINDOW );

            // add dialog listener
            setListener( this );

            // create view from the cutter instance
            view = cutter.createProxy( ICutter.CONFIGURATION_UI, UIType.UI_NORMAL );

            // initializeUI places view in the dialog, so it must run after the cutter has created
            // that view.
            this.initializeUI();
        }

        public void initializeUI() {
            JPanel innerPanel = new JPanel();
            innerPanel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
            innerPanel.setOpaque( false );
            innerPanel.add( view );

            JPanel panel = new JPanel();
            panel.setBorder( null );
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.add( innerPanel );

            setView( panel );
        }// initializeUI

        /**
         * Handle Accept.
         */
        public void accept() {
            // CutListChangedMessage is published on every close by this button, whether or not the
            // user changed anything, and then the dialog is disposed.
            Messenger.publish( this, new CutListChangedMessage() );
            this.dispose();
        }// accept

        /**
         * Handle Cancel.
         */
        public void cancel() {
        }// cancel

        /**
         * Handle Help.
         */
        public void help() {
        }// help

    }// CutterConfigDialog

    /**
     * Management panel that lists every cutter instance, with add, delete and configure buttons.
     * The provider refreshes it through updateProxy after each add or delete.
     */
    static class CutterManagementProxy implements ActionListener, IVisualProxy {
    
        private JPanel               panel;

        private JButton              addCutterButton;

        JButton                      removeCutterButton;

        JButton                      configCutterButton;

        JList<CutterListEntry>       cutterList;

        private DefaultListModel<CutterListEntry> listModel;

        final CutProvider cutProvider;
        
        public CutterManagementProxy( CutProvider cutterProvider ) {
            cutProvider = cutterProvider;
            listModel = new DefaultListModel<CutterListEntry>();

            initializeUI();
        }//CutterManagementProxy

        public void initializeUI() {
            panel = new JPanel();
            panel.setOpaque( false );
            panel.setLayout( new BoxLayout( panel, BoxLayout.Y_AXIS ) );
            panel.setAlignmentY( JPanel.TOP_ALIGNMENT );

            JScrollPane pane;

            cutterList = new JList<CutterListEntry>();
            cutterList.setModel( listModel );
            pane = new JScrollPane( cutterList );

            cutterList.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
                public void valueChanged( ListSelectionEvent e ) {
                    // Events that are still adjusting are ignored, so the buttons update once per
                    // completed selection change.
                    if ( e.getValueIsAdjusting() ) {
                        return;
                    }

                    ListSelectionModel model = (ListSelectionModel) e.getSource();
                    // Delete needs at least one selected cutter and configure needs exactly one;
                    // with two selected, delete is enabled and configure is disabled.
                    boolean enableButtons  = !( model.isSelectionEmpty() );
                    boolean enableConfig = ( cutterList.getSelectedValuesList().size() <= 1 ) && 
                        !( model.isSelectionEmpty() );

                    removeCutterButton.setEnabled( enableButtons );
                    configCutterButton.setEnabled( enableConfig );
                }//valueChanged
            } );

            // handle double-clicks
            cutterList.addMouseListener( new MouseAdapter() {
                public void mouseClicked( MouseEvent e ) {
                    // A double-click configures the selected cutter, and configCutter ignores the
                    // null value it gets when nothing is selected.
                    if ( e.getClickCount() == 2 ) {
                        configCutter( cutterList.getSelectedValue() );
                    }
                }// mouseClicked
            } );

            // create/initialize buttons and their associated panel
            addCutterButton = new JButton( CutProvider.getString( "mgmt_add_cutter" ) );
            addCutterButton.setAlignmentX( 0.5f );
            addCutterButton.setToolTipText( CutProvider.getString( "mgmt_add_cutter_tip" ) );
            addCutterButton.setOpaque( false );
            addCutterButton.addActionListener( this );
            addCutterButton.setFocusable( false ); // stop button text jumping when selected
            
            // When cutting is not allowed the add button is disabled for good. Delete and
            // configure start disabled until a selection enables them.
            if ( !cutProvider.enableCutting ) {
                addCutterButton.setEnabled( false );
            }

            removeCutterButton = new JButton( CutProvider.getString( "mgmt_delete_cutter" ) );
            removeCutterButton.setAlignmentX( 0.5f );
            removeCutterButton.setToolTipText( CutProvider.getString( "mgmt_delete_cutter_tip" ) );
            removeCutterButton.setOpaque( false );
            removeCutterButton.addActionListener( this );
            removeCutterButton.setEnabled( false );
            removeCutterButton.setFocusable( false ); // stop button text jumping when selected
            
            if ( !cutProvider.enableCutting ) {
                removeCutterButton.setEnabled( false );
            }

            configCutterButton = new JButton( CutProvider.getString( "mgmt_config_cutter" ) );
            configCutterButton.setAlignmentX( 0.5f );
            configCutterButton.setToolTipText( CutProvider.getString( "mgmt_config_cutter_tip" ) );
            configCutterButton.setOpaque( false );
            configCutterButton.addActionListener( this );
            configCutterButton.setEnabled( false );
            configCutterButton.setFocusable( false ); // stop button text jumping when selected

            JPanel buttonPanel = new JPanel();

            buttonPanel.setOpaque( false );
            buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
            buttonPanel.setAlignmentX( 0.5f );
            buttonPanel.add( addCutterButton );
            buttonPanel.add( Box.createHorizontalStrut( 5 ) );
            buttonPanel.add( removeCutterButton );
            buttonPanel.add( Box.createHorizontalStrut( 5 ) );
            buttonPanel.add( configCutterButton );

            panel.add( pane );
            panel.add( Box.createVerticalStrut( 5 ) );
            panel.add( buttonPanel );
            panel.add( Box.createVerticalStrut( 5 ) );
        }//initializeUI
        
        public JComponent getComponent() {
            return panel;
        }//getComponent
        
        /**
         * Rebuilds the list from scratch: types sorted by their natural order, then each type's
         * instances in the order the type returns them.
         */
        public void updateProxy( Object settings ) {
            listModel.clear();

            ArrayList<ICutterType> typeList = new ArrayList<ICutterType>( cutProvider.getAllCutterTypes() );
            
            // Sorting a copy leaves the provider's own type order untouched.
            Collections.sort( typeList );

            Iterator<ICutterType> typeIterator = typeList.iterator();

            while ( typeIterator.hasNext() ) {
                ICutterType type = typeIterator.next();
                Collection<ICutter> instances = type.getCutterInstances();

                for ( ICutter cutter : instances ) {
                    listModel.addElement( new CutterListEntry( cutter, type ) );
                }// for
            }// while
        }// updateProxy
        
        final void configCutter( Object value ) {
            // Any value that is not a CutterListEntry, including null, is ignored.
            if ( value instanceof CutterListEntry ) {
                new CutterConfigDialog( ( (CutterListEntry) value ).cutter, panel ).showDialog( true );
            }
        }// configCutter
        
        @Override
        public void actionPerformed( ActionEvent e ) {
            AddCutterDialog dlg;
            
            if ( e.getSource() == addCutterButton ) {
                // The add dialog is modal and uses the panel as its parent, so this handler
                // returns only after the dialog closes.
                dlg = new AddCutterDialog( cutProvider, panel, true );
                dlg.showDialog( true );
            } else if ( e.getSource() == configCutterButton ) {
                CutterListEntry entry = cutterList.getSelectedValue();
                
                configCutter( entry );
            } else if ( e.getSource() == removeCutterButton ) {
                // The selection is captured before the modal confirmation. Each selected cutter is
                // then deleted by its own deleteCutter call, and each of those calls may rebuild
                // this list.
                List<CutterListEntry> selectedValues = cutterList.getSelectedValuesList();
                LinkedList<CutterListEntry> removeList = new LinkedList<CutterListEntry>();

                for ( Iterator<CutterListEntry> it = selectedValues.iterator(); it.hasNext(); ) {
                    CutterListEntry entry = it.next();
                    removeList.add( entry );
                }//for

                if ( selectedValues.size() > 0 ) {
                    String prompt;

                    // One selected cutter uses the singular warning string, more than one uses the
                    // plural.
                    if ( selectedValues.size() == 1 ) {
                        prompt = CutProvider.getString( "delete_cutter_warning" );
                    } else {
                        prompt = CutProvider.getString( "delete_cutters_warning" );
                    }

                    ConfirmDialog confirm = new ConfirmDialog( true, CutProvider.getString( "delete_cutters_title" ), prompt, false );

                    confirm.showDialog( true );
                    if ( confirm.yesPressed() ) {

                        for ( Iterator<CutterListEntry> it = removeList.iterator(); it.hasNext(); ) {
                            CutterListEntry entry = it.next();
                            cutProvider.deleteCutter( entry.cutter, entry.cutterType );
                        }
                    }

                }
            }

        }//actionPerformed

        /**
         * Pairs a cutter with its type so a delete can pass both to the provider; the list
         * displays the cutter's description through toString.
         */
        static class CutterListEntry {
        
            public ICutter      cutter;

            public ICutterType  cutterType;

            public CutterListEntry( ICutter cutter, ICutterType cutterType ) {
                this.cutter = cutter;
                this.cutterType = cutterType;
            }//CutterListEntry

            public String toString() {
                return cutter.getDescription();
            }//toString
        }
    }
}
