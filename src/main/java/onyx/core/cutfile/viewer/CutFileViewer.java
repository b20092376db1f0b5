/*
 * Runs a desktop window that opens cut files stored as XML and shows them in a scrollable display
 * panel. A file comes in from the File menu or by dragging it onto the frame, and either way ends
 * in loadCutFile, which gives the parsed file to the panel and fills the layer combo box from its
 * layers. The frame is its own listener for every control, so actionPerformed and stateChanged
 * tell events apart by their source. The zoom slider sets the panel's scale and saves it in user
 * preferences, and the next launch reads it back.
 */
package onyx.core.cutfile.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutFileUtils;
import onyx.core.cutfile.CutLayer;
import onyx.core.cutfile.xml.CutFileXMLUtils;
import onyx.cutfile.ICutLayer;
import onyx.cutter.ICutterDriver.Rotate;
import onyx.framework.controls.dialogs.OnyxFileChooser;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.FileType;
import onyx.framework.utils.SystemUtils;

/**
 * One frame serves as the action, change and drop listener. Each handler compares the event source
 * with the component fields, so every component must be built before events can arrive.
 */
public class CutFileViewer 
	extends JFrame
	implements DropTargetListener, ActionListener, ChangeListener
{
	private static final long serialVersionUID = -932592969086116484L;
	/**
	 * Prefix for preference keys; the zoom is stored under this prefix plus "zoom" in the user
	 * root node.
	 */
	private static final String PREFS_ROOT = "/Onyx/CutFileViewer/";
	
	private CutFileDisplayPanel displayPanel;
	private JComboBox<ICutLayer> layerComboBox;
	private JButton resetButton;
	private JSlider zoomSlider;
	
	private JMenuItem fileOpenMenuItem;
	private JMenuItem fileCloseMenuItem;
	private JMenuItem fileExitMenuItem;

	private JMenuItem editToggleCropMenuItem;
	private JMenuItem editToggleEntireMenuItem;
	
	private JMenuItem viewRotate0MenuItem;
	private JMenuItem viewRotate90MenuItem;
	private JMenuItem viewRotate180MenuItem;
	private JMenuItem viewRotate270MenuItem;

	/**
	 * User preference root, read once in initializeUI for the saved zoom and written on every
	 * slider change.
	 */
	private final Preferences userPrefs;

	/* drag and drop */
	private int acceptableActions = DnDConstants.ACTION_COPY;
	
	/**
	 * Data flavors the drop handlers accept, indexed by constants such as LIST_FLAVOR; the drag
	 * handlers loop over this array in order.
	 */
	private DataFlavor[] flavor;
	
	private static final int LIST_FLAVOR = 0;
	
	/**
	 * File ending that marks a cut file, compared case-insensitively everywhere except the first
	 * check in drop.
	 */
	public final static String CUT_SUFFIX = ".xml";
	
	public CutFileViewer()
	{
		userPrefs = Preferences.userRoot();
		
		// Created before initializeUI, which asks the panel for its default zoom and puts it in
		// the scroll pane.
		displayPanel = new CutFileDisplayPanel();
		
		setTitle("Cut File Viewer - Example Software");
		
		/* use the system look and feel */
		try
		{
			// Set before any Swing component is built, so the controls made in initializeUI and
			// setupMenus take the system look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			ErrorLog.getInstance().logError("Unable to load " + UIManager.getSystemLookAndFeelClassName() + " look and feel, using default");
		}

		/* set up drop target area */
		DropTarget dropTarget = new DropTarget(this, acceptableActions, this, true);
		// Copy is the only action offered, matching acceptableActions, so a drop never moves the
		// dragged files.
		dropTarget.setDefaultActions(DnDConstants.ACTION_COPY);
		
		// set array length to number of supported types
		flavor = new DataFlavor[1];
		
		// Only the platform file-list flavor is registered, so each drag is handled as a list of
		// File objects.
		flavor[LIST_FLAVOR] = DataFlavor.javaFileListFlavor;
		
		// The controls must exist before the menus, and both before the frame is shown, because
		// the handlers compare event sources with these fields.
		initializeUI();
		
		setupMenus();
	}
	
	private void initializeUI()
	{
		JPanel southPanel;
		southPanel = new JPanel();
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		/* create the layer combo box */
		layerComboBox = new JComboBox<ICutLayer>();
		layerComboBox.addActionListener(this);		
		
		/* create the reset button */
		resetButton = new JButton("Reset");
		resetButton.addActionListener(this);

		/* set fixed size */
		Dimension dim = resetButton.getPreferredSize();
		dim.width = Math.max(dim.width, resetButton.getPreferredSize().width);
		layerComboBox.setSize(dim);
		layerComboBox.setMinimumSize(dim);
		layerComboBox.setMaximumSize(dim);
		layerComboBox.setPreferredSize(dim);
		resetButton.setSize(dim);
		resetButton.setMinimumSize(dim);
		resetButton.setMaximumSize(dim);
		resetButton.setPreferredSize(dim);
		
		// Falls back to the panel's own zoom when no value has been saved yet.
		double zoom = userPrefs.getDouble(PREFS_ROOT + "zoom", displayPanel.getZoom());
		
		// Slider units are percent from 1 to 200, so a saved zoom of 1.257 becomes 125. A saved
		// value below 0.01 or above 2.0 falls outside the range, and the slider's model rejects it
		// with an IllegalArgumentException.
		zoomSlider = new JSlider(JSlider.HORIZONTAL, 1, 200, (int)(zoom * 100.0));
		zoomSlider.addChangeListener(this);

		Dictionary<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(Integer.valueOf(0), new JLabel("1"));
		labelTable.put(Integer.valueOf(100),  new JLabel("100"));
		labelTable.put(Integer.valueOf(200), new JLabel("200"));
		zoomSlider.setLabelTable(labelTable);

		zoomSlider.setMajorTickSpacing(50);
		zoomSlider.setPaintLabels(true);
		zoomSlider.setPaintTicks(true);
		zoomSlider.setPaintTrack(true);
		// The panel is given the zoom the slider starts at, so the restored value is shown.
		displayPanel.setZoom(zoomSlider.getValue() / 100.0);

		/* setup the layout */
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.add(Box.createHorizontalGlue());
		
		southPanel.add(layerComboBox);
		southPanel.add(Box.createHorizontalStrut(5));
		southPanel.add(zoomSlider);
		southPanel.add(Box.createHorizontalStrut(5));
		southPanel.add(resetButton);
		southPanel.add(Box.createHorizontalGlue());
		
		JPanel contentPanel;
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		contentPanel.add(new CutFileScrollPane(displayPanel, 20, 30), BorderLayout.CENTER);
		
		add(contentPanel);
	}

	private void setupMenus()
	{		
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");

		fileOpenMenuItem = new JMenuItem("Open CutFile", KeyEvent.VK_O);
		fileOpenMenuItem.addActionListener(this);
		
		fileCloseMenuItem = new JMenuItem("Close", KeyEvent.VK_C);
		fileCloseMenuItem.addActionListener(this);
		
		fileExitMenuItem = new JMenuItem("Exit", KeyEvent.VK_F9);
		fileExitMenuItem.addActionListener(this);
		
		fileMenu.add(fileOpenMenuItem);
		fileMenu.add(fileCloseMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(fileExitMenuItem);
		
		menuBar.add(fileMenu);
		
		JMenu editMenu = new JMenu("Edit");

		editToggleEntireMenuItem = new JCheckBoxMenuItem("Show Original CutFile");
		editToggleEntireMenuItem.addActionListener(this);
		editToggleEntireMenuItem.setSelected(true);

		editToggleCropMenuItem = new JCheckBoxMenuItem("Show Crop Area");
		editToggleCropMenuItem.addActionListener(this);
		editToggleCropMenuItem.setSelected(true);
		
		editMenu.add(editToggleEntireMenuItem);
		editMenu.add(editToggleCropMenuItem);
		
		menuBar.add(editMenu);

		JMenu viewMenu = new JMenu("View");

		viewRotate0MenuItem = new JRadioButtonMenuItem("Rotate 0");
		viewRotate0MenuItem.addActionListener(this);
		viewRotate0MenuItem.setSelected(true);
		
		viewRotate90MenuItem = new JRadioButtonMenuItem("Rotate 90");
		viewRotate90MenuItem.addActionListener(this);

		viewRotate180MenuItem = new JRadioButtonMenuItem("Rotate 180");
		viewRotate180MenuItem.addActionListener(this);
		
		viewRotate270MenuItem = new JRadioButtonMenuItem("Rotate 270");
		viewRotate270MenuItem.addActionListener(this);
		
		viewMenu.add(viewRotate0MenuItem);
		viewMenu.add(viewRotate90MenuItem);
		viewMenu.add(viewRotate180MenuItem);
		viewMenu.add(viewRotate270MenuItem);
		
		ButtonGroup viewGroup = new ButtonGroup();
		viewGroup.add(viewRotate0MenuItem);
		viewGroup.add(viewRotate90MenuItem);
		viewGroup.add(viewRotate180MenuItem);
		viewGroup.add(viewRotate270MenuItem);
				
		menuBar.add(viewMenu);

		setJMenuBar(menuBar);
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Loading a file removes and adds combo items, and those selection changes also arrive
		// here. The selected item is null when the list is empty, and any item that is not a
		// CutLayer would fail this cast.
		if (event.getSource() == layerComboBox)
		{
			CutLayer layer = (CutLayer) layerComboBox.getSelectedItem();
			displayPanel.setActiveLayer(layer);
		}
		else if (event.getSource() == fileOpenMenuItem)
		{
			// Nothing loads if the dialog is cancelled.
			OnyxFileChooser chooser = new OnyxFileChooser(this, null);
			
			if (chooser.showOpenDialog())
			{
				loadCutFile(chooser.getSelectedFile());
			}
		}
		else if (event.getSource() == fileCloseMenuItem)
		{
			if (displayPanel != null)
			{
				// The crop region is cleared before the file, so the panel does not keep the old
				// crop area once the file is gone.
				displayPanel.setCropRegion(null);
				displayPanel.setCutFile(null);
			}
		}
		else if (event.getSource() == fileExitMenuItem)
		{
			// Hides and disposes the frame, then ends the JVM, the same end as the close button
			// under EXIT_ON_CLOSE.
			setVisible(false);
			dispose();
			System.exit(0);
		}
		else if (event.getSource() == editToggleEntireMenuItem)
		{
			// Both check items start selected, so the panel's show flags follow each item's
			// checked state after every click.
			if (editToggleEntireMenuItem.isSelected() == true)
			{
				displayPanel.showOriginalFile(true);
			}
			else
			{
				displayPanel.showOriginalFile(false);
			}
		}
		else if (event.getSource() == editToggleCropMenuItem)
		{
			if (editToggleCropMenuItem.isSelected() == true)
			{
				displayPanel.showCroppedFile(true);
			}
			else
			{
				displayPanel.showCroppedFile(false);
			}
		}
		else if (event.getSource() == viewRotate0MenuItem)
		{
			// The rotation transform is built from the file shown at the time of the click, so it
			// is recomputed for each menu choice rather than stored.
			AffineTransform transform = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_0, displayPanel.getCutFile());
			displayPanel.setTransform(transform);
		}
		else if (event.getSource() == viewRotate90MenuItem)
		{
			AffineTransform transform = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_90, displayPanel.getCutFile());
			displayPanel.setTransform(transform);
		}
		else if (event.getSource() == viewRotate180MenuItem)
		{
			AffineTransform transform = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_180, displayPanel.getCutFile());
			displayPanel.setTransform(transform);
		}
		else if (event.getSource() == viewRotate270MenuItem)
		{
			AffineTransform transform = CutFileUtils.calculateRotateTransform(Rotate.ROTATE_270, displayPanel.getCutFile());
			displayPanel.setTransform(transform);
		}
	}
	
	public void loadCutFile(File file)
	{
		// The file is parsed from its absolute path. The panel and the layer list both take the
		// result.
		CutFile cutFile = CutFileXMLUtils.readXML(file.getAbsolutePath(), null);
		
		if (displayPanel != null)
		{
			displayPanel.setCutFile(cutFile);
		}
		
		/* add all layers to the layer combo box */
		layerComboBox.removeAllItems();
		for (ICutLayer layer : cutFile.getLayers())
		{
			layerComboBox.addItem(layer);
		}
	}
	
	public static void main(String[] args)
	{
		CutFileViewer viewer;
		viewer = new CutFileViewer();
		// Closing the window ends the process, as the Exit menu item does.
		viewer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		viewer.setSize(500, 500);
		viewer.setVisible(true);
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (event.getSource() == zoomSlider)
		{
			// A slider value of 150 gives a zoom of 1.5. Every change, including each step of a
			// drag, is saved and sent to the panel.
			double zoom = zoomSlider.getValue() / 100.0;
			userPrefs.putDouble(PREFS_ROOT + "zoom", zoom);
			
			displayPanel.setZoom(zoom);
		}		
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde)
	{
		try
		{
			List/* <File> */list;
			
			// Off Windows, a drag is accepted as soon as a file list is offered, without looking
			// at the files. On Windows the list is read and checked now.
			for (int i = 0; i < flavor.length; i++)
			{
				if (dtde.isDataFlavorSupported(flavor[i]))
				{
					if (SystemUtils.isWindows() == false)
					{
						dtde.acceptDrag( acceptableActions );
						return;
					}	
					else
					{	
						// checking if flavor is really supported 
						Object test = dtde.getTransferable().getTransferData(flavor[i]);
						if (test != null)
						{
							if (i == LIST_FLAVOR)
							{
								list = (List/* <File> */) test;
								
								// Only the first element's type is checked; an empty list would
								// throw here, outside the caught exceptions.
								if (list.get(0) instanceof File)
								{
									boolean isSupported = false;
									int count = 0;
									
									for (int j = 0; j < list.size(); j++)
									{
										File f = (File) list.get(j);
										String path = f.getAbsolutePath().toLowerCase();
										
										if (path.endsWith(CUT_SUFFIX.toLowerCase()))
										{
											isSupported = true;
											count++;
										}
									}
									
									// Accepts only when exactly one dragged file ends in .xml,
									// ignoring case. For a.xml plus notes.txt the count is 1 and
									// the drag is accepted; for a.xml plus b.XML it is 2 and the
									// drag is rejected.
									if ((isSupported == true) && (count == 1))
									{	
										dtde.acceptDrag( acceptableActions );
									}
									else 
									{
										dtde.rejectDrag();
									}
									return;
								}
							}
							
							// Data that is not a file list leaves the loop here and ends in the
							// rejection below.
							break;
						}
					}
				}
			}
		}
		catch ( UnsupportedFlavorException ufe )
		{
			ufe.printStackTrace();
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
		}
		
		// Reached when no flavor matched, the data was null or not files, or reading it threw.
		dtde.rejectDrag();
	}

	/**
	 * Exit, dragOver and dropActionChanged do nothing, so the choice made in dragEnter holds for
	 * the whole drag.
	 */
	@Override
	public void dragExit(DropTargetEvent dte)
	{
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	@Override
	public void drop(DropTargetDropEvent dtde)
	{
		List/* <File> */list = null;
		
		try
		{
			for (int i = 0; i < flavor.length; i++)
			{
				if (dtde.isDataFlavorSupported(flavor[i]))
				{
					// The drop is accepted before its transfer data is read, so the data can be
					// fetched.
					dtde.acceptDrop( acceptableActions );
					
					Object data = dtde.getTransferable().getTransferData(flavor[i]);
					
					if (data != null)
					{
						if (i == LIST_FLAVOR)
						{
							List/* <File> */files = (List/* <File> */) data;
							
							if (files.get(0) instanceof File)
							{
								boolean isSupported = false;
								
								for (int j = 0; j < files.size(); j++)
								{
									File f = (File) files.get(j);
									String path = f.getAbsolutePath();
									
									// Looser than dragEnter: one entry that ends in .xml with
									// matching case, is a directory, or is a type FileType
									// supports lets the whole list through.
									if (path.endsWith(CUT_SUFFIX) || f.isDirectory() || FileType.isSupported(path))
									{
										isSupported = true;
									}
								}
								
								if (isSupported == false)
								{	
									dtde.rejectDrop();
									return;
								}
							}
						}
						
						// The list is kept for loading only after the checks above pass or are
						// skipped.
						list = (List/* <File> */) data;
						break;
					}
				}
			}
		}
		catch ( UnsupportedFlavorException ufe )
		{
			ufe.printStackTrace();
		}
		catch ( IOException ioe )
		{
			ioe.printStackTrace();
		}
		
		if (list != null)
		{
			// process list of files
			for (int i = 0; i < list.size(); i++)
			{
				File f = (File) list.get(i);
				
				String path = f.getName().toLowerCase();
				
				if (path.endsWith(CUT_SUFFIX.toLowerCase()))
				{
					loadCutFile(f);					
				}
			}
			// Completion is reported only when a list was read; a rejected drop has already
			// returned.
			dtde.dropComplete(true);
		}
	}
}
