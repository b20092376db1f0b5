/*
 * Opens a single-file chooser for readings files whose filter depends on the requested data type.
 * The constructor turns the type's ordinal into one of three inner filters and starts in the last
 * folder a file was picked from. On approval, showOpenDialog stores the chosen file's parent
 * folder both in the static lastPath field, which every instance shares, and in an application
 * property, so later dialogs and later runs start there. Each filter rejects names ending in .zip,
 * accepts folders so the user can browse, and accepts its own list of extensions regardless of
 * case.
 */
package onyx.mediamanager.controls;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.OnyxApp;

/**
 * File chooser for importing readings files.
 */
@LanguageResourceKey( "mediamanager/controls" )
public class ImportReadingsDialog extends JFileChooser {
	private static final long serialVersionUID = 1696679248956901743L;

	/**
	 * Shared by all instances; read once from the application property when the class loads and
	 * null when that property is unset.
	 */
	protected static String lastPath = OnyxApp.getProperty( "readings_browse_dir" );

	/**
	 * Data types the dialog can filter for.
	 */
	public enum DATA_TYPE {
		DATA_UNKNOWN, // Unknown data type.
		DATA_DENSITY, // Density data.
		DATA_LAB, // L*a*b* data.
		DATA_SPECTRAL // Spectral data.
	}

	/**
	 * Constructor
	 * @param dataTypes Ordinal of the DATA_TYPE whose files are shown.
	 */
	public ImportReadingsDialog( int dataTypes ) {
		super();

		setDialogTitle( getString( "open" ) );

		// Compared by ordinal; DATA_UNKNOWN or any other value adds no custom filter, so the
		// chooser's default filter stays in effect.
		if ( dataTypes == DATA_TYPE.DATA_DENSITY.ordinal() ) {
			DataDensityFilter dFileFilter = new DataDensityFilter();
			addChoosableFileFilter( dFileFilter );
			setFileFilter( dFileFilter );
		}
		else if ( dataTypes == DATA_TYPE.DATA_LAB.ordinal() ) {
			DataLabFilter lFileFilter = new DataLabFilter();
			addChoosableFileFilter( lFileFilter );
			setFileFilter( lFileFilter );
		}
		else if ( dataTypes == DATA_TYPE.DATA_SPECTRAL.ordinal() ) {
			DataSpectralFilter sFileFilter = new DataSpectralFilter();
			addChoosableFileFilter( sFileFilter );
			setFileFilter( sFileFilter );
		}

		// Skipped when no folder has been remembered yet, leaving the chooser's default starting
		// folder.
		if ( lastPath != null )
			setCurrentDirectory( new File( lastPath ) );

		setMultiSelectionEnabled( false );
	}

	@Override
	public int showOpenDialog( Component parent ) {
		int rv;
		// Only an approved choice updates the remembered folder; cancelling leaves both the field
		// and the property unchanged.
		if ( ( rv = super.showOpenDialog( parent ) ) == JFileChooser.APPROVE_OPTION ) {
			lastPath = getSelectedFile().getParent();
			OnyxApp.setProperty( "readings_browse_dir", lastPath );			
		}
		return rv;
	}
	
	public static String getString( String key ) {
		return ResourceProvider.Factory.getInstance().getString( ImportReadingsDialog.class, key );
	}

    /**
     * Opens a spectral-data chooser with no parent window for a quick manual try.
     */
    public static void main( String[] args ) {
    	new ImportReadingsDialog( DATA_TYPE.DATA_SPECTRAL.ordinal() ).showOpenDialog( null );
    }

	class DataDensityFilter extends FileFilter {
		public boolean accept( File f) {
			// The .zip test runs before the folder test, so a folder named data.zip is hidden too.
			if ( f.getName().toLowerCase().endsWith( ".zip" ) ) return false;
			if ( f.isDirectory() ) return true;
			// Paths are lowercased first, so both run1.TXT and run1.den pass.
			if ( ( f.getAbsolutePath().toLowerCase().endsWith( ".txt" ) ) || ( f.getAbsolutePath().toLowerCase().endsWith( ".den" ) ) ) return true;
			return false;
		}

		public String getDescription() {
			return ImportReadingsDialog.getString( "density_data_type" );
		}
	}

	class DataLabFilter extends FileFilter {
		public boolean accept( File f) {
			if ( f.getName().toLowerCase().endsWith( ".zip" ) ) return false;
			if ( f.isDirectory() ) return true;
			// .txt and .cgats are accepted here as well as by the spectral filter.
			if ( ( f.getAbsolutePath().toLowerCase().endsWith( ".txt" ) ) ||
			     ( f.getAbsolutePath().toLowerCase().endsWith( ".lab" ) ) ||
			     ( f.getAbsolutePath().toLowerCase().endsWith( ".cgats" ) ) )
				return true;
			return false;
		}

		public String getDescription() {
			return ImportReadingsDialog.getString( "lab_data_type" );
		}
	}

	class DataSpectralFilter extends FileFilter {
		public boolean accept( File f) {
			if ( f.getName().toLowerCase().endsWith( ".zip" ) ) return false;
			if ( f.isDirectory() ) return true;
			// Accepts .spec, .txt and .cgats files.
			if ( ( f.getAbsolutePath().toLowerCase().endsWith( ".spec" ) ) ||
			     ( f.getAbsolutePath().toLowerCase().endsWith( ".txt" ) ) ||
			     ( f.getAbsolutePath().toLowerCase().endsWith( ".cgats" ) ) )
				return true;
			return false;
		}

		public String getDescription() {
			return ImportReadingsDialog.getString( "spectral_data_type" );
		}
	}
}
