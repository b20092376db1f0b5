package onyx.core.source.cutting;

import java.awt.Dimension;

import onyx.cutfile.ICutFile;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.Customizer;

/**
 * The modal dialog in which the user picks how far the cut file is expanded (or contracted).
 * Accepting keeps the expanded cut file; cancelling restores the original one.
 */
class CutPathExpander$ExpandDialog extends BasicDialog implements BasicDialog.DialogListener
{
	private static final long serialVersionUID = 1L;

	/** The expander that owns this dialog */
	final CutPathExpander this$0;
	/** The cut file as it was before any expansion in this dialog */
	final ICutFile originalCutFile;

	public CutPathExpander$ExpandDialog( CutPathExpander expander )
	{
		super( OnyxApp.getOwningFrame(), true );
		this.this$0 = expander;
		this.originalCutFile = expander.cutFile;

		setView( new CutPathExpander$ExpandDialog$ExpandPanel( this ) );
		setTitle( expander.getString( "expand_title" ) );
		setAcceptVisible( true );
		setCancelVisible( true );
		setCancelText( expander.getString( "cancel" ) );
		setPosition( WindowPosition.CENTERWINDOW );
		setButtonPanelColor( Customizer.getInstance().getColor( "desktop_color" ) );
		setListener( this );
		pack();
		Dimension size = getSize();
		setSize( new Dimension( Math.max( size.width, 550 ), Math.max( size.height, 650 ) ) );
	}

	public void accept()
	{
	}

	public void cancel()
	{
		this$0.cancelWorker();
		this$0.cutFile = originalCutFile;
	}

	public void help()
	{
	}
}
