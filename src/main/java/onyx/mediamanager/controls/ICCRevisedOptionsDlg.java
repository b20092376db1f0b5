/*
 * Shows a dialog for editing the ICC build settings held in an ICCRevisedOptions object and writes
 * them to a Profile. The constructor builds the combos and check box, lays them out, then calls
 * setOptions to select the current values and save them to the profile straight away. On accept,
 * the selected indices and check state are copied back into the same options object, saved to the
 * profile again, and okPressed is set. Callers read okPressed() and getOptions() after the dialog
 * closes.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.core.colorprocess.Profile;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.ErrorLog;
import onyx.mediamanager.utils.ICCRevisedOptions;

@LanguageResourceKey( "mediamanager/controls" )
public class ICCRevisedOptionsDlg extends BasicDialog implements BasicDialog.DialogListener {
	/**
	 * Every saveToProfile call writes to this profile, both from setOptions and from accept.
	 */
	private Profile profile;
	/**
	 * The object the caller passed in, changed in place by accept and returned as is by
	 * getOptions.
	 */
	private ICCRevisedOptions options;
	private JComboBox<String> tableSizeCombo;
	private JComboBox<String> gamutCombo;
	private JComboBox<String> relativeGamutCombo;
	private JCheckBox improveCB;
	/**
	 * Stays false unless accept runs, so closing through cancel leaves it false.
	 */
	private boolean okPressed = false;

	public ICCRevisedOptionsDlg( Component parentCmp, Profile profile, ICCRevisedOptions options ) {
		super( parentCmp, true );
		this.profile = profile;
		setTitle( getString( "build_options" ) );
		setIconsOnButtons( false );
		setAcceptVisible( true );
		enableAcceptButton( true );
		setCancelVisible( true );
		setDefaultButton( 0 );
		// With automatic disposal off, accept and cancel each call dispose themselves.
		setDisposeOnAction( false );
		setListener( this );
		setResizable( true );

		// Options are stored as item positions, so the order of addItem calls fixes the meaning of
		// each stored value: here 0 is 33 grid points and 1 is 41.
		tableSizeCombo = new JComboBox<>();
		tableSizeCombo.addItem( getString( "33_grid_points" ) );
		tableSizeCombo.addItem( getString( "41_grid_points" ) );

		gamutCombo = new JComboBox<>();
		gamutCombo.addItem( getString( "classic" ) );
		gamutCombo.addItem( getString( "more_lightness_preserving" ) );
		gamutCombo.addItem( getString( "enhanced_color" ) );
		gamutCombo.addItem( getString( "vivid_color" ) );

		relativeGamutCombo = new JComboBox<>();
		relativeGamutCombo.addItem( getString( "relative_classic" ) );
		relativeGamutCombo.addItem( getString( "relative_more_chroma" ) );
		
		improveCB = new JCheckBox( getString( "improve_interpolation" ) );

		JPanel view;
		( view = new JPanel() ).setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		view.setLayout( new StackedBorderLayout( 5, 5 ) );
		setView( view );

		JPanel optionsP;
		( optionsP = new JPanel() ).setLayout( new StackedBorderLayout() );
		optionsP.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( getString( "options" ) ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		optionsP.add( new JLabel( getString( "table_size" ) ), BorderLayout.NORTH );
		optionsP.add( tableSizeCombo, BorderLayout.NORTH );
		optionsP.add( Box.createVerticalStrut( 10 ), BorderLayout.NORTH );
		
		JPanel gamutP;
		( gamutP = new JPanel() ).setLayout( new StackedBorderLayout() );
		gamutP.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( getString( "gamut_mapping" ) ), BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		gamutP.add( new JLabel( getString( "mapping_method" ) ), BorderLayout.NORTH );
		gamutP.add( gamutCombo, BorderLayout.NORTH );
		gamutP.add( Box.createVerticalStrut( 10 ), BorderLayout.NORTH );
		gamutP.add( new JLabel( getString( "relative_mapping_method" ) ), BorderLayout.NORTH );
		gamutP.add( relativeGamutCombo, BorderLayout.NORTH );
		gamutP.add( Box.createVerticalStrut( 10 ), BorderLayout.NORTH );
		optionsP.add( gamutP, BorderLayout.NORTH );
		optionsP.add( Box.createVerticalStrut( 10 ), BorderLayout.NORTH );
		optionsP.add( improveCB, BorderLayout.NORTH );
		view.add( optionsP, BorderLayout.CENTER );

		// Must run after every combo and the check box exist, because setOptions selects values in
		// them.
		setOptions( options );
	}

	/**
	 * Loads the given options into the controls and saves them to the profile before the user has
	 * changed anything.
	 */
	private void setOptions( ICCRevisedOptions options ) {
		this.options = options;
		// Only the table size goes through the range check; the two gamut indices go straight to
		// setSelectedIndex, which in Swing throws IllegalArgumentException for a value below -1 or
		// at or above the item count.
		setCombo( tableSizeCombo, options.tableSize, "TableSize" );
		gamutCombo.setSelectedIndex( options.gamutMapping );
		relativeGamutCombo.setSelectedIndex( options.relativeGamutMapping );
		improveCB.setSelected( options.improvedInterpolation );
		this.options.saveToProfile( profile );
	}

	/**
	 * Selects index when it lies within the combo, otherwise logs a warning and falls back to the
	 * first item; for example, tableSize 5 on the two-item combo logs and selects 0.
	 */
	private void setCombo( JComboBox<String> combo, int index, String name ) {
		if ( index >= 0 && index < combo.getItemCount() )
			combo.setSelectedIndex( index );
		else {
			ErrorLog.getInstance().logWarning( "cannot find index specified for combo " + name );
			combo.setSelectedIndex( 0 );
		}
	}

	public ICCRevisedOptions getOptions() {
		return options;
	}

	public boolean okPressed() {
		return okPressed;
	}

	/**
	 * Copies the selected indices back into the options, so each stored value is a position in its
	 * combo, never the shown text.
	 */
	public void accept() {
		options.tableSize = tableSizeCombo.getSelectedIndex();
		options.gamutMapping = gamutCombo.getSelectedIndex();
		options.relativeGamutMapping = relativeGamutCombo.getSelectedIndex();
		options.improvedInterpolation = improveCB.isSelected();
		options.saveToProfile(profile);
		// Set before dispose so the flag is already true when the caller resumes after the dialog
		// closes.
		okPressed = true;
		dispose();
	}

	public void cancel() {
		dispose();
	}

	public void help() {}

	/**
	 * Looks the key up in the resources registered for this class, which the class annotation ties
	 * to the mediamanager/controls bundle.
	 */
	public static String getString( String key ) {
		return ResourceProvider.Factory.getInstance().getString( ICCRevisedOptionsDlg.class, key );
	}
}
