/*
 * Edits a BarcodeAnnotationProperties through a dialog holding a fit button, a barcode-type combo
 * box and a live preview. The dialog hands its panel a copy of the caller's properties, and the
 * controls write only into that copy, each change re-rendering the preview through getAnnotation.
 * On accept the copy's values are written back into the caller's object with setProperties; on
 * cancel the caller's object is left as it was. acceptPressed reports afterwards which of the two
 * ran.
 */
package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.Collection;
import java.util.LinkedList;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.jcip.annotations.GuardedBy;

import onyx.framework.barcode.BarcodeCreator;
import onyx.framework.media.jai.CacheManager;
import onyx.framework.media.jai.annotations.Annotation;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.ImageFit;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;
import onyx.framework.utils.UnitConvert;

public class BarcodeEditDialog extends BasicDialog implements BasicDialog.DialogListener {

	/**
	 * The caller's object, which is changed only in accept; the reference is dropped after accept
	 * or cancel.
	 */
	private BarcodeAnnotationProperties parentProperties;
	private BarcodeEditPanel mainPanel;
	/**
	 * Becomes true only in accept; cancel or any other way of closing leaves it false.
	 */
	private boolean acceptPressed;

	public BarcodeEditDialog(
		BarcodeAnnotationProperties properties, String title, String sample) {
		super(true);
		this.parentProperties = properties;
		// A null sample is passed on, and the panel then substitutes its localized sample string.
		mainPanel = new BarcodeEditPanel(parentProperties, sample);
		setView(mainPanel);
		if (title != null) {
			setTitle(title);
		}
		setResizable(false);
		// Packing uses the panel's preferred size, which depends on the preview image already
		// rendered in the panel's constructor.
		pack();

		setAcceptVisible(true);
		setCancelVisible(true);
		setDefaultButton(0);
		setButtonPanelColor( Customizer.getInstance().getColor("desktop_color") );
		// The dialog handles its own accept, cancel and help callbacks.
		setListener(this);

	}

	public boolean acceptPressed() {
		return acceptPressed;
	}

	public void accept() {
		// The panel's working copy is copied into the caller's object here, which is the only
		// point where edits reach the caller.
		parentProperties.setProperties(mainPanel.getProperties());
		parentProperties = null;
		acceptPressed = true;
		dispose();
	}

	public void cancel() {
		parentProperties = null;
		acceptPressed = false;
		dispose();
	}

	public void help() {
	}

	public static void main(String[] args) {
		BarcodeAnnotationProperties properties = new BarcodeAnnotationProperties();
		// Demo placement of 6000x2000 mm with BOTH fit. The preview scale becomes min(300/236.2,
		// 200/78.7), about 1.27, so width is the limiting side.
		properties.setPlacement(new Rectangle( new Dimension(6000, 2000)));
		properties.setFit(ImageFit.BOTH);
		BarcodeEditDialog dialog = new BarcodeEditDialog(properties, "TestDialog", "0123456789");
		dialog.setPosition(BasicDialog.WindowPosition.CENTER);
		dialog.showDialog(true);
	}

	static class BarcodeEditPanel extends JPanel implements ActionListener {

		private static final long serialVersionUID = -5949999382919466124L;

		/**
		 * Working copy of the caller's properties; PreviewPanel reads it directly.
		 */
		BarcodeAnnotationProperties myProperties;
		private ImageFit.ImageFitButton fitButton;
		private JComboBox<BarcodeCreator.BarcodeStandards> barcodeType;

		PreviewPanel previewPanel;
		String previewString;

		/**
		 * Set during construction so that action events fired by filling and selecting the combo
		 * box are ignored. Otherwise adding the first item would overwrite the stored standard
		 * with that item.
		 */
		private boolean updating;

		public BarcodeEditPanel(BarcodeAnnotationProperties properties, String previewString) {
			myProperties = new BarcodeAnnotationProperties(properties);
			// Falls back to the localized sample text when no data is supplied.
			this.previewString = previewString == null ? getString( "barcode_sample" ) : previewString;
			// The preview is created, and its first image rendered, before the tools panel exists.
			previewPanel = new PreviewPanel(this);

			updating = true;
			ToolPanelUI.setStackedBorderPanel(this);
			add(createToolsPanel(), BorderLayout.NORTH);
			add(previewPanel, BorderLayout.SOUTH);
			updating = false;
		}

		public BarcodeAnnotationProperties getProperties() {
			return myProperties;
		}


		private  String getString( String key )
		{
			return VariableDataTool.getString(key);
		}

		private JPanel createToolsPanel() {
			fitButton = new ImageFit.ImageFitButton(myProperties.getFit(), true, false,
					true);
			fitButton.addActionListener(this);
			fitButton.setNotifyOnSelectionChange(true);
			fitButton.setCloseOnSelectionChange(true);

			barcodeType = ToolPanelUI.getGenericComboBox();
			// The listener is registered before the items are added, which is why the updating
			// flag guards actionPerformed.
			barcodeType.addActionListener(this);

			for (BarcodeCreator.BarcodeStandards option : BarcodeCreator.BarcodeStandards.values()) {
				barcodeType.addItem(option);
			}

			// Selects the stored standard; the resulting event is swallowed because updating is
			// still true.
			barcodeType.setSelectedItem(myProperties.getBarcodeStandard());
			ToolPanelUI.sizeComboBox(barcodeType);

			JPanel toolsPanel = new JPanel();
			toolsPanel.setLayout(new BoxLayout(toolsPanel, BoxLayout.X_AXIS));
			toolsPanel.setBorder(BorderFactory.createEtchedBorder());

			toolsPanel.add(fitButton);
			toolsPanel.add(Box.createHorizontalGlue());
			toolsPanel.add(barcodeType);
			toolsPanel.add(Box.createHorizontalGlue());

			return toolsPanel;

		}

		public void actionPerformed(ActionEvent event) {
			// Every event outside construction refreshes the preview. A null fit selection or a
			// non-standard combo item leaves the properties unchanged but still repaints.
			if(updating) return;
			BarcodeCreator.BarcodeStandards barcodeStandard;
			ImageFit fit;
			Object source = event.getSource();
			if (source == fitButton) {
				if ((fit = (ImageFit) fitButton.getSelectedIdentifier()) != null) {
					myProperties.setFit(fit);
				}
			} else if (source == barcodeType) {
				source = barcodeType.getSelectedItem();
				if (source instanceof BarcodeCreator.BarcodeStandards) {
					barcodeStandard = (BarcodeCreator.BarcodeStandards) source;
					myProperties.setBarcodeStandard(barcodeStandard);
				}
			} 
			updatePreviewPanel();

		}

		private void updatePreviewPanel() {
			if(updating) return;
			previewPanel.updatePreview();

		}


		/**
		 * Panel used for generating the Annotation for previewing the barcode
		 * properties.
		 */
		static class PreviewPanel extends JPanel {

			private static final long serialVersionUID = -1205948290852845112L;

			/**
			 * The preview resolution is chosen so the placement fits these bounds, and the panel's
			 * preferred size never drops below them.
			 */
			private static final int MAX_PREVIEW_WIDTH = 300;
			private static final int MAX_PREVIEW_HEIGHT = 200;

			/**
			 * paint reads the image while holding updateLock.
			 */
			@GuardedBy("updateLock")
			private BufferedImage previewImage;
			private final Object updateLock = new Object();

			private final Resolution previewRes;
			final private BarcodeEditPanel owner;

			public PreviewPanel(BarcodeEditPanel myOwner) {
				super();

				owner = myOwner;
				setBorder(BorderFactory.createEtchedBorder());
				// need to pick a resolution that will make the image fit within the
				// maximum sizes indicated above...
				if (owner.myProperties.getPlacement().getWidth() > 0
						&& owner.myProperties.getPlacement().getHeight() > 0) {
					// Pixels per inch chosen so the placement fits within 300x200. It is computed
					// once, from the placement held at construction.
					double scale = Math.min(MAX_PREVIEW_WIDTH
							/ UnitConvert.mm2inches(owner.myProperties.getPlacement().width),
							MAX_PREVIEW_HEIGHT
									/ UnitConvert.mm2inches(owner.myProperties.getPlacement().height));
					previewRes = new Resolution(scale, scale);
				}
				else {
					// Without a usable placement the preview uses the text annotation's point
					// resolution.
					previewRes = TextAnnotationProperties.pointResolution;
				}
				updatePreviewImage();
			}

			public void updatePreview() {
				updatePreviewImage();
				repaint();
			}

			/**
			 * Renders the annotation on a canvas reaching to the placement's far corner, then
			 * crops from the placement's location and moves the origin to 0,0. The stored image
			 * therefore covers only the barcode area.
			 */
			private void updatePreviewImage() {
				Collection biList = new LinkedList();
				Rectangle placement;
				placement = previewRes.mm2Pixels(owner.myProperties.getPlacement());	
				// Negative sizes are clamped so the canvas is at least as large as the placement
				// origin.
				if ( placement.width < 0 ) placement.width =0;
				if ( placement.height < 0 ) placement.height =0;

				// ignoreAspect is true; previewRes is built with equal x and y values whenever the
				// placement is non-empty.
				final Annotation a = owner.myProperties.getAnnotation(
						owner.previewString, previewRes, true);
				biList.add(a);
				ImageLayout il = new ImageLayout();
				ColorModel cm = ColorModel.getRGBdefault();
				il.setColorModel(cm);
				// An ARGB default colour model is combined with a 64x64 tile layout for the
				// Annotator operation.
				il.setSampleModel(cm.createCompatibleSampleModel(64, 64));
				RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, il);
				final Number[] bgColor = new Number[1];
				bgColor[0] = 255;
				hints.add(CacheManager.getCacheHint("DEFAULT_CACHE"));
				ParameterBlockJAI pbj = new ParameterBlockJAI("Annotator");
				pbj.setParameter("annotations", biList);
				pbj.setParameter("fillColor", bgColor);
				// The canvas spans from 0,0 to the placement's far corner, so the offset placement
				// lies inside it.
				pbj.setParameter("size", new Dimension( placement.x + placement.width, placement.y + placement.height ));
				RenderedOp boundingBox = JAI.create("Annotator", pbj, hints);
				Rectangle r = ((PlanarImage) boundingBox).getBounds();
				// The extent is measured from the placement's location. For bounds x=0 and width
				// 500 with placement.x=100, the crop width is 500+(0-100) = 400, ending at pixel
				// 500.
				Dimension d = new Dimension( r.width + (r.x-placement.x), r.height+ (r.y -placement.y));
				previewImage = ImageUtil.planarToBufferedImage(JAICreator.moveOriginTo(JAICreator.createCropOp(boundingBox, new Rectangle( placement.getLocation(), d
					), null), 0, 0, null),
					BufferedImage.TYPE_INT_ARGB);

			}

			@Override
			public Dimension getPreferredSize() {
				if (previewImage != null) {
					Insets insets = getInsets();
					int w, h;
					// Image size plus border insets, but never less than the 300x200 minimum.
					if ((w = previewImage.getWidth() + insets.left + insets.right) < MAX_PREVIEW_WIDTH) {
						w = MAX_PREVIEW_WIDTH;
					}
					if ((h = previewImage.getHeight() + insets.top + insets.bottom) < MAX_PREVIEW_HEIGHT) {
						h = MAX_PREVIEW_HEIGHT;
					}
					return new Dimension(w, h);

				}
				else {
					return new Dimension(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
				}
			}

			@Override
			public void paint(Graphics g) {
				super.paint(g);

				Graphics2D g2d = (Graphics2D) g;
				Insets insets = getInsets();
				// The same lock guards previewImage, so paint never sees a partly swapped
				// reference.
				synchronized (updateLock) {

					if (previewImage != null) {
						g2d.drawImage(previewImage, insets.left, insets.top, null);
					}
				}
			}
		}
	}
}
