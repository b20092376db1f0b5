package onyx.core.thumbnails;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;

/**
 * label to display the thumbnails and allow selection
 */
class ThumbLabel extends JPanel{
	private static final long serialVersionUID = -1149809839944075115L;

	private File file;
	BufferedImage image;
	boolean isSelected = false;
	JLabel textLabel;
	JPanel imagePanel;

	final ThumbnailPanel panel;

	/**
	 * main constructor
	 * @param panel for accessing panel specific variables
	 * @param text label to display
	 * @param img image to be shown
	 * @param horizontalAlignment alignment
	 * @param file the file this represents
	 */
	public ThumbLabel(ThumbnailPanel panel, String text, BufferedImage img,
			int horizontalAlignment, File file){
		super();

		this.panel = panel;

		textLabel = new JLabel(text, horizontalAlignment);
		textLabel.setVerticalTextPosition(JLabel.BOTTOM);
		textLabel.setHorizontalTextPosition(JLabel.CENTER);
		textLabel.setOpaque(false);

		imagePanel = new ImagePanel(this);

		setBorder(ThumbnailPanel.inactiveBorder);
		setInactiveState();

		setLayout(new StackedBorderLayout());

		// The name sits below the image; the preferred height below is the sum of both parts.
		add(textLabel, BorderLayout.SOUTH);
		add(imagePanel, BorderLayout.CENTER);

		this.file = file;

		//set the image and let paint render the image
		this.image = img;
	}

	public File getFile(){
		return file;
	}

	/**
	 * sets this thumblabel to selected mode
	 * @param selected
	 */
	public void setSelected(boolean selected){
		//if nothing is changing, then leave
		if(this.isSelected == selected){
			return;
		}

		//else
		this.isSelected = selected;
		if(this.isSelected){
			setSelectedState();
		}else{
			setInactiveState();
		}
	}//end setSelected

	/**
	 * sets this thumblabel to active or inactive mode
	 * @param active
	 */
	public void setActive(boolean active){
		// The active border is on the outer label, while the selection border is on the image
		// panel, so hover and selection can show at the same time.
		if(active){
			this.setBorder(ThumbnailPanel.activeBorder);
		}else{
			this.setBorder(ThumbnailPanel.inactiveBorder);
		}
	}

	/**
	 * gets whether this label is selected
	 * @return true if this label is selected
	 */
	public boolean isSelected(){
		return isSelected;
	}

	/**
	 * updates the preview of this thumblabel with the given icon, creating a new
	 * buffered image of given icon's size and passing the new image along
	 * @param icon icon to set as image
	 */
	public void setIcon(Icon icon){
		if(icon == null){
			return;
		}
		// The icon is copied into an opaque image at its own size; ImagePanel centers it within
		// the thumbnail area.
		BufferedImage img =
			ImageUtil.createOnscreenImage(
					icon.getIconWidth(), icon.getIconHeight(),
					Transparency.OPAQUE);
		icon.paintIcon(null, img.getGraphics(), 0, 0);

		this.image = img;

		repaint();
	}

	/**
	 * updates the preview of this thumblabel with the new image
	 * @param image image to set as image
	 */
	public void setImage(BufferedImage image){
		this.image = image;

		repaint();
	}

	@Override
	public Dimension getMinimumSize(){
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize(){
		return getPreferredSize();
	}

	@Override
	public Dimension getSize(){
		return getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize(){
		Dimension labelPs = textLabel.getPreferredSize();
		Dimension panelPs = imagePanel.getPreferredSize();

		return new Dimension(panelPs.width, panelPs.height + labelPs.height);
	}

	public void setText(String text){
		textLabel.setText(text);
	}

	/**
	 * sets this thumblabel to inactive state
	 */
	private void setInactiveState(){
		imagePanel.setBorder(ThumbnailPanel.noBorder);
		textLabel.setOpaque(false);
		textLabel.repaint();
	}

	/**
	 * sets this thumblabel to selected state
	 */
	private void setSelectedState(){
		imagePanel.setBorder(ThumbnailPanel.selectionBorder);
		textLabel.setBackground(ThumbnailPanel.selectionColor);
		textLabel.setOpaque(true);
		textLabel.repaint();
	}
}//end ThumbLabel
