/*
 * Extends the Swing file chooser for picking one or more image files, with a filter for each known
 * image type plus a combined default filter. An accessory panel previews the selection: property
 * changes from the chooser record the selected files, and a single-file selection queues a decode
 * task on one shared background thread. That task stores a scaled icon in the panel's thumbnail
 * field, which the paint code reads, so the two threads share that field. A check box switches
 * previews on and off and is drawn rotated while off. An approved open dialog stores the chosen
 * file's folder in a static path and in the "browse_dir" property.
 */
package onyx.core.controls.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import onyx.core.thumbnails.ThumbnailManager;
import onyx.framework.concurrency.PriorityThreadFactory;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.media.ImageRead;
import onyx.framework.ui.LookAndFeelManager;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileType.FileTypeInfo;
import onyx.framework.utils.ImageUtil;

/**
 * <b>ImageFileChooser</b> - general file browser configured for browsing and preview of standard image file types
 * 
 * @see {@link javax.swing.JFileChooser}
 * 
 */
@LanguageResourceKey("framework/controls/dialogs")
public class ImageFileChooser extends JFileChooser
{
	private static final long serialVersionUID = 1242310957684851115L;
	/**
	 * Read from the "browse_dir" property when the class loads and shared by every instance; the
	 * no-argument constructor opens here, and showOpenDialog overwrites it.
	 */
	protected static String lastPath = OnyxApp.getProperty("browse_dir");
	/**
	 * Cache folder under the settings directory, passed to the ThumbnailManager that setup
	 * creates.
	 */
	private static final String THUMB_DIR = OnyxApp.getProperty("settings_dir") + File.separator + "BrowserCache";

	/**
	 * Stays null when the ThumbnailManager constructor throws PersistenceException, because setup
	 * swallows that exception.
	 */
	ThumbnailManager thumbManager;

	/**
	 * Creates JFileChooser in the last directory you selected an image file from.
	 */
	public ImageFileChooser()
	{
		// Every constructor passes its arguments to the matching JFileChooser constructor and then
		// calls setup, so filters, preview accessory and multi-selection are configured the same
		// way whichever is used.
		super(lastPath);
		setup();
	}

	/**
	 * Creates JFileChooser to be displayed at the passed in current directory
	 * 
	 * @param pstrCurrentDirectoryPath The target directory for the file chooser
	 */
	public ImageFileChooser(String pstrCurrentDirectoryPath)
	{
		super(pstrCurrentDirectoryPath);
		setup();
	}

	/**
	 * Creates JFileChooser to be displayed at the passed in current directory
	 * 
	 * @param faCurrentDirectory The target directory for the file chooser
	 */
	public ImageFileChooser(File faCurrentDirectory)
	{
		super(faCurrentDirectory);
		setup();
	}

	/**
	 * Creates a JFileChooser Instance with a given FileSystemView
	 * 
	 * @param fsv The filesystem view to use
	 */
	public ImageFileChooser(FileSystemView fsv)
	{
		super(fsv);
		setup();
	}

	/**
	 * Creates a JFileChooser Instance with a given FileSystemView and directory to start browsing from
	 * 
	 * @param currentDirectory The file to be displayed in the fileChooser.
	 * @param fsv The filesystem view to use when browsing.
	 */
	public ImageFileChooser(File currentDirectory, FileSystemView fsv)
	{
		super(currentDirectory, fsv);
		setup();
	}

	/**
	 * Creates a JFileChooser Instance with a given FileSystemView and directory to start browsing from
	 * 
	 * @see {@link javax.swing.JFileChooser}
	 * 
	 * @param currentDirectoryPath The path to be displayed in the file chooser
	 * @param fsv The filesystem view to use when browsing
	 */
	public ImageFileChooser(String currentDirectoryPath, FileSystemView fsv)
	{
		super(currentDirectoryPath, fsv);
		setup();
	}

	/**
	 * Brings up the displays the dialog centered on the relative component passed in.
	 * 
	 * @see {@link javax.swing.JFileChooser}
	 */
	public int showOpenDialog(Component parent)
	{
		int toReturn;
		// Only APPROVE_OPTION updates the remembered folder; a cancelled or failed dialog leaves
		// lastPath and the property as they were.
		if((toReturn = super.showOpenDialog(parent)) == JFileChooser.APPROVE_OPTION)
		{
			lastPath = getSelectedFile().getParent();
			// Written back to the same property that the static lastPath reads when the class
			// loads.
			OnyxApp.setProperty("browse_dir", lastPath);
		}

		return toReturn;
	}

	/**
	 * Sets whether image preview is on (true) or off (false) and uses the preview
	 * 
	 * @param show true on, false if to not show the preview panel
	 */
	public void showImagePreview(boolean show)
	{
		// Passing null removes the accessory; true builds a fresh preview panel, which registers
		// its own listeners on this chooser.
		setAccessory(show ? new ImagePreview(this, this) : null);
	}

	/**
	 * Configures the JFileFilters, accessory (image preview) componentand file chooser to support image file formats
	 * 
	 */
	private void setup()
	{
		// accepts directories and every supported image type
		FileFilter sif = new FileFilter()
		{
			// The directory test comes first so folders stay navigable; a file passes if any
			// per-type ImageFilter accepts it. Unlike ImageFilter, this also accepts a directory
			// whose name ends in ".zip".
			public boolean accept(File f)
			{
				if(f.isDirectory())
					return true;
				for(FileTypeInfo fti : FileType.getImageTypes())
					if(new ImageFilter(fti).accept(f))
						return true;
				return false;
			}

			public String getDescription()
			{
				return getString("supported_image_types");
			}
		};
		// The combined filter is added before the per-type filters, which follow the order
		// returned by getImageTypes.
		this.addChoosableFileFilter(sif);

		for(FileTypeInfo fti : FileType.getImageTypes())
			addChoosableFileFilter(new ImageFilter(fti));

		// Makes the combined filter the one active when the dialog opens.
		this.setFileFilter(sif);

		setAccessory(new ImagePreview(this, this));
		// Several files may be chosen, but the preview only draws an image for a single selection.
		this.setMultiSelectionEnabled(true);
		try
		{
			// Constructed last, so a failure here cannot stop the filters or the accessory from
			// being installed.
			thumbManager = new ThumbnailManager(new File(THUMB_DIR));
		}
		catch(PersistenceException e)
		{}
	}

	/**
	 * Core and maximum size are both 1 and the queue is unbounded, so preview tasks from all
	 * choosers run one at a time in submission order.
	 */
	final static ThreadPoolExecutor threadPool;
	private final static LinkedBlockingQueue<Runnable> loadingQueue = new LinkedBlockingQueue<Runnable>();

	static
	{
		PriorityThreadFactory threadFactory = new PriorityThreadFactory(4, "FileChooser Preview Thread", true);
		threadPool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, loadingQueue, threadFactory);
	}

	/**
	 * Looks up localized text for the given key, using this class as the lookup context, for the
	 * filter description, labels and tooltip.
	 */
	public static String getString(String pstrKey)
	{
		return ResourceProvider.Factory.getInstance().getString(ImageFileChooser.class, pstrKey);
	}

	/**
	 * Accepts directories and files whose path ends with one of the extensions of a single
	 * FileTypeInfo, and uses that type's description as its label.
	 */
	static class ImageFilter extends FileFilter
	{
		private String[] exts;
		private String desc;

		ImageFilter(FileTypeInfo fti)
		{
			exts = fti.getExtensions();
			desc = fti.getDescription();
		}

		public boolean accept(File f)
		{
			// Checked before the directory test, so even a directory named like "x.zip" is
			// rejected by this filter.
			if(f.getName().toLowerCase().endsWith(".zip"))
				return false;
			if(f.isDirectory())
				return true;

			// Only the path is lower-cased, so an extension stored with capitals can never match;
			// a lower-case extension "jpg" matches "Photo.JPG" because the path becomes
			// "photo.jpg".
			for(String s : exts)
				if(f.getAbsolutePath().toLowerCase().endsWith(s))
					return true;

			return false;
		}

		public String getDescription()
		{
			return desc;
		}
	}

	/**
	 * Accessory panel: an image area, a progress bar, a dimensions/info label and the on/off check
	 * box, all refreshed from chooser events.
	 */
	class ImagePreview extends JPanel implements ComponentListener, PropertyChangeListener
	{
		private static final long serialVersionUID = -4400565624464992349L;
		/**
		 * Written by the background task and read by ImagePanel.paintComponent; null means the
		 * image area paints empty.
		 */
		ImageIcon thumbnail = null;

		/**
		 * Current selection, or null after a directory change.
		 */
		File[] file = null;
		String noImageText;
		private String multipleImageText;
		ImagePreviewThread previewThread;
		ImagePanel imagePanel;
		JLabel infoLabel;
		JProgressBar progressBar;
		RotatedCheckBox allowButton;
		/**
		 * Starting edge length for the image area's preferred size; componentResized recomputes
		 * it.
		 */
		int thumbSize = 100;

		final ImageFileChooser fileChooser;

		public ImagePreview(final ImageFileChooser ifc, JFileChooser fc)
		{
			super();
			fileChooser = ifc;
			setLayout(new StackedBorderLayout());
			// Takes the default border of a new scroll pane so the preview is framed like the
			// chooser's list, with a 3-pixel gap on the left.
			Border border = new JScrollPane().getBorder();
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0), border));

			// Resize events come from the whole chooser so the image area can track the dialog's
			// size; selection events come from fc, which showImagePreview passes as the same
			// chooser.
			ifc.addComponentListener(this);

			fc.addPropertyChangeListener(this);

			noImageText = getString("preview_not_available");
			multipleImageText = getString("multiple_files_selected");
			previewThread = new ImagePreviewThread(this);
			imagePanel = new ImagePanel(this);
			imagePanel.setPreferredSize(new Dimension(thumbSize, thumbSize));
			imagePanel.setAlignmentX(CENTER_ALIGNMENT);

			infoLabel = new JLabel();
			infoLabel.setHorizontalTextPosition(SwingConstants.CENTER);
			infoLabel.setHorizontalAlignment(SwingConstants.CENTER);

			progressBar = new JProgressBar();
			progressBar.setVisible(false);
			progressBar.setStringPainted(true);

			final JPanel buttonPanel = new JPanel();
			buttonPanel.setBorder(null);

			// Starts selected, so previews are on by default.
			allowButton = new RotatedCheckBox(ifc, getString("show_image_previews"), true);
			allowButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// componentResized ignores its event argument, so null is passed to resize the
					// image area for the new check box state before the layout is refreshed.
					componentResized(null);
					buttonPanel.revalidate();
					ifc.validate();
					if(allowButton.isSelected())
						loadImage();
					else
						thumbnail = null;
					repaint();
				}
			});
			buttonPanel.add(allowButton);

			add(imagePanel);
			add(progressBar, "South");
			add(infoLabel, "South");
			add(buttonPanel, "South");

		}

		/**
		 * Loads a new image into the ThreadPool
		 * 
		 * @see {@link onyx.core.controls.dialogs.ImageFileChooser.ImagePreview.ImagePreviewThread}
		 */
		public void loadImage()
		{
			// Marks any earlier task cancelled before deciding; a selection of one file queues a
			// new task, more than one only clears the thumbnail, and an empty array changes
			// nothing.
			if(previewThread != null)
				previewThread.cancel();
			if(file == null)
			{
				thumbnail = null;
				return;
			}

			if(file.length == 1)
			{
				thumbnail = null;
				previewThread = new ImagePreviewThread(this);
				threadPool.execute(previewThread);
			}
			else if(file.length > 1)
			{
				thumbnail = null;
			}
		}

		/**
		 * Directory changes drop the selection and selection changes re-read it; any other
		 * property leaves change false, so no reload happens for it.
		 */
		public void propertyChange(PropertyChangeEvent e)
		{
			boolean change = false;
			String prop = e.getPropertyName();
			if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(prop))
			{
				file = null;
				change = true;
			}
			else if(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY.equals(prop))
			{
				file = fileChooser.getSelectedFiles();
				change = true;
			}

			// This runs for every property event, so while several files are selected, any
			// property change reapplies the multiple-files message and hides the progress bar.
			if((file != null) && (file.length > 1))
			{
				previewThread.cancel();
				thumbnail = null;
				infoLabel.setText(multipleImageText);
				progressBar.setVisible(false);
				repaint();
				return;
			}

			if(change)
			{
				thumbnail = null;
				infoLabel.setText("");

				// Loads only when the panel is on screen and previews are enabled; otherwise the
				// cleared thumbnail and label stay until the next event.
				if(isShowing() && allowButton.isSelected())
				{
					loadImage();
					repaint();
				}
			}
		}

		/**
		 * Decodes the file to set the label to "width x height", for example "640 x 480"; on an
		 * I/O or runtime failure the label keeps its previous text.
		 */
		final void setFileSize(File file)
		{
			Dimension dimensions = null;
			try
			{
				RenderedImage image = ImageRead.read(file, null, null);
				dimensions = new Dimension(image.getWidth(), image.getHeight());
			}
			catch(IOException exc)
			{}
			catch(RuntimeException e)
			{}

			if(dimensions != null)
			{
				infoLabel.setText(dimensions.width + " x " + dimensions.height);
			}

		}

		public void componentHidden(ComponentEvent e)
		{}

		public void componentMoved(ComponentEvent e)
		{}

		/**
		 * With previews on, width is 80% of the image area's height, capped at a third of the
		 * chooser's width. For example, height 250 gives 200, and a 540-wide chooser caps it to
		 * 180, so thumbSize = min(180, 250) = 180. With previews off, the area's preferred size
		 * collapses to 0 x 150.
		 */
		public void componentResized(ComponentEvent e)
		{
			Dimension availDims = getSize();
			Dimension parentDims = fileChooser.getSize();

			if(allowButton.isSelected())
			{
				Dimension imageDims = imagePanel.getSize();
				int newImageWidth = (int) (imageDims.height * 0.8);
				if(newImageWidth > (parentDims.width / 3))
					newImageWidth = parentDims.width / 3;
				imageDims.width = newImageWidth;
				thumbSize = Math.min(imageDims.width, imageDims.height);
				imagePanel.setSize(imageDims);
				imagePanel.setPreferredSize(imageDims);

				validate();
				repaint();
			}
			else
			{
				imagePanel.setPreferredSize(new Dimension(0, 150));
				validate();
				repaint();
			}
		}

		public void componentShown(ComponentEvent e)
		{}

		/**
		 * Image preview panel.
		 */
		class ImagePanel extends JPanel
		{
			private static final long serialVersionUID = -6027565812663730580L;
			final ImagePreview imagePreview;

			public ImagePanel(ImagePreview ip)
			{
				super();
				this.imagePreview = ip;
				setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			}

			/**
			 * Scales by the smaller of the two ratios so the whole image fits with its aspect
			 * kept, then centres it. A 400x200 icon in a 180x250 panel gives ratios 0.45 and 1.25
			 * and scale 0.45, so it is drawn 180x90 at x 0, y 125-45=80.
			 */
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				if(imagePreview.thumbnail != null)
				{
					Dimension tnd = getSize();
					float xratio, yratio, scale;
					xratio = (float) tnd.width / (float) imagePreview.thumbnail.getIconWidth();
					yratio = (float) tnd.height / imagePreview.thumbnail.getIconHeight();
					scale = Math.min(xratio, yratio);
					g.drawImage(imagePreview.thumbnail.getImage(), tnd.width / 2 - (int) ((imagePreview.thumbnail.getIconWidth() * scale) / 2), tnd.height / 2
							- (int) ((imagePreview.thumbnail.getIconHeight() * scale) / 2), (int) (imagePreview.thumbnail.getIconWidth() * scale), (int) (imagePreview.thumbnail
							.getIconHeight() * scale), null);
				}
			}
		}

		/**
		 * Task queued on the shared pool; it decodes the first selected file and replaces the
		 * panel's thumbnail.
		 */
		class ImagePreviewThread implements Runnable
		{
			boolean cancelled = false;

			final ImagePreview imagePreview;

			public ImagePreviewThread(ImagePreview ip)
			{
				imagePreview = ip;
			}

			@SuppressWarnings("unused")
			public void run()
			{
				// The check box state and the selection are read when the task runs, not when it
				// was queued, so changes in between are seen.
				if(allowButton.isSelected() && (imagePreview.file != null) && (imagePreview.file[0] != null))
				{
					BufferedImage bufferedImage = null;
					File file = imagePreview.file[0];

					ImageListener listener = new ImageListener(this, progressBar);
					File imageFile = file;
					// The panel size at the start of the run is the target size for downscaling.
					Dimension imagePaneD = imagePanel.getSize();

					Dimension imageDimension = null;
					int type = -1;

					try
					{
						// Any failure, including running out of memory on a large image, leaves
						// type at -1, so the thumbnail is cleared below.
						bufferedImage = ImageRead.read(imageFile, null, null).getAsBufferedImage();
						if(bufferedImage != null)
						{
							type = bufferedImage.getType();
							imageDimension = new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight());
						}
					}
					catch(IOException e)
					{
						type = -1;
						imageDimension = null;
					}
					catch(RuntimeException e)
					{
						type = -1;
						imageDimension = null;
					}
					catch(OutOfMemoryError e)
					{
						type = -1;
						imageDimension = null;
					}

					// Only integer-packed RGB/ARGB images become previews; any other type, such as
					// TYPE_3BYTE_BGR, clears the thumbnail.
					if(type == BufferedImage.TYPE_INT_RGB || type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_ARGB_PRE)
					{
					
						// Resizes only when the image is larger than the panel in either
						// dimension; smaller images are kept at full size and scaled at paint
						// time.
						if(imageDimension.width > imagePaneD.width || imageDimension.height > imagePaneD.height)
						{
							bufferedImage = ImageUtil.resize(bufferedImage, imagePaneD);
							bufferedImage = ImageUtil.cropTransparency(bufferedImage);
						}
						imagePreview.thumbnail = new ImageIcon(bufferedImage);
						repaint();
					}
					else
					{
						imagePreview.thumbnail = null;
					}

				}
			}

			public void cancel()
			{
				cancelled = true;
			}
		}

		/**
		 * Forwards ThumbnailManager progress callbacks to the shared progress bar. The constructor
		 * hides the bar and resets it, so creating one at the start of a task hides a bar left
		 * over from an earlier load.
		 */
		class ImageListener implements ThumbnailManager.ImageProgressListener
		{
			private boolean indeterminate;
			private boolean finished;
			private JProgressBar pb;
			final ImagePreviewThread thread;

			public ImageListener(ImagePreviewThread ipv, JProgressBar pb)
			{
				thread = ipv;
				indeterminate = false;
				finished = false;
				this.pb = pb;
				this.pb.setVisible(false);
				this.pb.setIndeterminate(false);
				this.pb.setStringPainted(true);
			}

			public void imageComplete(File file)
			{
				if(!finished)
				{
					pb.setVisible(false);
				}
			}

			/**
			 * A positive percentage is truncated into the bar's value; zero or less switches the
			 * bar to indeterminate mode, only on the first such call.
			 */
			public void imageProgress(File file, float percentComplete)
			{
				if(!finished)
				{
					if(percentComplete > 0)
					{
						pb.setValue((int) percentComplete);
					}
					else
					{
						if(!indeterminate)
						{
							pb.setVisible(true);
							pb.setIndeterminate(true);
							pb.setStringPainted(false);
							indeterminate = true;
						}
					}
				}
			}

			public void imageStarted(File file)
			{
				if(!finished)
				{
					pb.setValue(0);
					pb.setVisible(true);
				}
			}

			/**
			 * After this call every callback does nothing, and the bar reference is released;
			 * calling it again only repeats the release.
			 */
			public void finish()
			{
				if(!finished)
				{
					if(indeterminate)
					{
						pb.setVisible(false);
					}
				}
				finished = true;
				pb = null;
			}
		}
	}

	/**
	 * Check box that is drawn rotated by 90 degrees while it is not selected.
	 */
	static class RotatedCheckBox extends JCheckBox
	{
		private static final long serialVersionUID = -5030008807968887333L;
		private ImageIcon checkedIcon;
		private ImageIcon uncheckedIcon;

		final ImageFileChooser fileChooser;

		public RotatedCheckBox(ImageFileChooser fc, String text, boolean selected)
		{
			super(text, selected);
			fileChooser = fc;
			setFocusable(false);
			setFocusPainted(false);
			setOpaque(false);
			// Both icons are loaded relative to this class; layout and painting rely on them being
			// present.
			checkedIcon = ImageUtil.createImageIcon(getClass(), "images/checked.png");
			uncheckedIcon = ImageUtil.createImageIcon(getClass(), "images/unchecked.png");
			setToolTipText(getString("image_preview_tooltip"));
		}

		/**
		 * Adds 5 pixels of width, then swaps width and height while unselected so the rotated box
		 * reserves vertical space: a 120x20 box becomes 125x20 when selected and 20x125 when not.
		 */
		public Dimension getPreferredSize()
		{
			Dimension originalD = super.getPreferredSize();
			Dimension newD = originalD;
			newD.width += 5;
			if(isSelected())
			{
				return newD;
			}
			else
			{
				return new Dimension(newD.height, newD.width);
			}
		}

		@Override
		public void paintComponent(Graphics graphics)
		{
			Dimension d = getSize();
			Graphics2D g2d = (Graphics2D) graphics;
			AffineTransform originalTransform, transform;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			originalTransform = g2d.getTransform();

			transform = new AffineTransform(originalTransform);
			// Turns the drawing by 90 degrees around the box centre only while unselected.
			transform.rotate(Math.toRadians(isSelected() ? 0.0 : 90.0), d.width / 2, d.height / 2);
			g2d.setTransform(transform);

			Rectangle iconR = new Rectangle();
			Rectangle textR = new Rectangle();
			Rectangle viewR = new Rectangle();

			Insets insets = getInsets(new Insets(0, 0, 0, 0));
			viewR.x = insets.left;
			viewR.y = insets.top;
			viewR.width = getWidth() - (insets.left + insets.right);
			viewR.height = getHeight() - (insets.top + insets.bottom);

			// The layout always uses checkedIcon's size, whichever icon is finally drawn.
			SwingUtilities.layoutCompoundLabel(g2d.getFontMetrics(), getText(), checkedIcon, getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(),
					getHorizontalTextPosition(), viewR, iconR, textR, getIconTextGap());
			int offset = 0;
			// While unselected, text and icon are shifted left by half the difference between the
			// unrotated width and height, less the top inset: 120x20 with a top inset of 2 gives
			// 50-2=48.
			offset = isSelected() ? 0 : ((((super.getPreferredSize().width - super.getPreferredSize().height) / 2)) - insets.top);

			g2d.setColor(Color.BLACK);

			if(!isSelected())
			{
				// Room for the rotated text is the parent's height minus insets, icon gap and icon
				// width.
				int width = getParent().getHeight() - (insets.top + insets.bottom) - getIconTextGap() - checkedIcon.getIconWidth();
				int stringWidth = (int) (g2d.getFontMetrics().getStringBounds(getText(), g2d).getWidth() + 0.5);

				String text = new String(getText());
				int removed = 1;
				// shorten the text until it fits, stopping once only "..." is left
				while(stringWidth > width && text.length() > 3)
				{
					// removed is pre-incremented from 1, so the first attempt drops two
					// characters: a 19-character label is tried as 17 characters plus "...".
					text = getText().substring(0, getText().length() - ++removed) + "...";
					stringWidth = (int) (g2d.getFontMetrics().getStringBounds(text, g2d).getWidth() + 0.5);
				}

				// The baseline is the text rectangle's top plus the font size.
				g2d.drawString(text, textR.x - offset, textR.y + g2d.getFont().getSize());
			}
			else
			{
				g2d.drawString(getText(), textR.x - offset, textR.y + g2d.getFont().getSize());
			}
			
			// Drawn after the text, with the same offset and rotation.
			g2d.drawImage(isSelected() ? checkedIcon.getImage() : uncheckedIcon.getImage(), iconR.x - offset, iconR.y, null);
		}
	}

	/**
	 * Demonstration entry point: it shows the dialog, then decodes and displays each selected
	 * file, skipping those that fail to read.
	 */
	public static void main(String[] args)
	{
		LookAndFeelManager.setNativeLookAndFeel();
		ImageFileChooser fc = new ImageFileChooser();
		fc.showOpenDialog(null);
		for(File f : fc.getSelectedFiles())
		{
			RenderedOp image = null;
			try
			{
				image = ImageRead.read(f, null, null);
			}
			catch(IOException e)
			{}

			if(image != null)
				ImageUtil.displayImage(image, f.getAbsolutePath());
		}
	}
}
