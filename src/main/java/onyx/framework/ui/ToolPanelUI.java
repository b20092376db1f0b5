/*
 * Static helpers that build Swing panels and controls with a shared baseline: nearly every
 * component is made transparent, and most are left-aligned so they line up in BoxLayout columns.
 * Panel builders choose a layout (StackedBorderLayout, or BoxLayout along Y or X) and can wrap it
 * in a titled border with padding inside. Control builders create the widget, apply the baseline,
 * and often pin its width so box layouts don't stretch it. Nothing is stored in the class;
 * getExtendedComboBox and the set and size methods change a component passed in rather than
 * building one.
 */
package onyx.framework.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.HTMLLabel;
import onyx.framework.controls.WrappingEditorPane;
import onyx.framework.controls.checkboxes.LockCheckBox;
import onyx.framework.controls.comboboxes.GenericComboBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.controls.spinners.IntegerEdit;
import onyx.framework.controls.spinners.OnyxSpinner;
import onyx.framework.controls.spinners.PercentEdit;
import onyx.framework.utils.ImageUtil;

public class ToolPanelUI
{
	/**
	 * Convenience form that builds a plain titled border from the text and delegates, giving the
	 * default 5-pixel gap.
	 */
	public static JPanel getStackedBorderTitledPanel(final String title)
	{
		return getStackedBorderTitledPanel(getTitledBorder(title));
	}
	
	public static JPanel getStackedBorderTitledPanel(final TitledBorder titledBorder)
	{
		// The gap comes from getStackedBorderPanel(), which uses 5 in both directions.
		final JPanel jPanel = getStackedBorderPanel();
		
		// The inner empty border has zero top padding, because the title already takes space
		// there, and 5 pixels on the other three sides.
		jPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		
		return jPanel;
	}
	
	/**
	 * Same as the two-argument form, but the caller picks the StackedBorderLayout gap, used for
	 * both horizontal and vertical spacing.
	 */
	public static JPanel getStackedBorderTitledPanel(final TitledBorder titledBorder, final int gap)
	{
		final JPanel jPanel = getStackedBorderPanel(gap);
		
		jPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		
		return jPanel;
	}
	
	public static JPanel getStackedBorderPanel()
	{
		return getStackedBorderPanel(5);
	}
	
	/**
	 * Builds a transparent, left-aligned panel whose StackedBorderLayout gets the same gap on both
	 * axes, e.g. gap 8 gives 8 pixels between children in either direction.
	 */
	public static JPanel getStackedBorderPanel(final int gap)
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setLayout(new StackedBorderLayout(gap, gap));
		
		jPanel.setOpaque(false);
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		return jPanel;
	}
	
	/**
	 * Reconfigures an existing panel rather than making one. Unlike getStackedBorderPanel, it
	 * replaces any border with 5 pixels of empty padding on all sides and leaves alignment
	 * unchanged.
	 */
	public static void setStackedBorderPanel(final JPanel jPanel)
	{
		jPanel.setLayout(new StackedBorderLayout(5, 5));
		
		jPanel.setOpaque(false);
		
		jPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	/**
	 * Replaces the panel's whole border, so any padding set earlier, such as by
	 * setStackedBorderPanel, is lost.
	 */
	public static void setTitledPanel(final JPanel jPanel, final TitledBorder titledBorder)
	{
		jPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
	}
	
	public static void setTitledPanel(final JPanel jPanel, final String title)
	{
		setTitledPanel(jPanel, getTitledBorder(title));
	}

	/**
	 * Builds the same vertical box panel as getPanel(), with a default titled border made from the
	 * text and the same zero-top, 5-pixel padding inside.
	 */
	public static JPanel getTitledPanel(final String title)
	{
		final JPanel jPanel = getPanel();
		
		jPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		
		return jPanel;
	}
	
	public static JPanel getTitledPanel(final TitledBorder titledBorder)
	{
		final JPanel jPanel = getPanel();
		
		jPanel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		
		return jPanel;
	}
	
	/**
	 * Vertical BoxLayout panel; children are stacked top to bottom and respect their own maximum
	 * sizes.
	 */
	public static JPanel getPanel()
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.Y_AXIS));
		
		jPanel.setOpaque(false);
		
		return jPanel;
	}
	
	public static JPanel getBoxLayoutXPanel()
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
		
		jPanel.setOpaque(false);
		
		return jPanel;
	}
	
	/**
	 * Delegates with a 5-pixel strut.
	 */
	public static JPanel getGlueLeftPanel(final Component leftComponent, final Component rightComponent)
	{
		return getGlueLeftPanel(leftComponent, rightComponent, 5);
	}
	
	/**
	 * Left, fixed strut, right, with no glue, so both components sit packed at the left edge. The
	 * strut is added even when either component is null, so the gap still takes space.
	 */
	public static JPanel getGlueLeftPanel(final Component leftComponent, final Component rightComponent, final int gap)
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
		
		jPanel.setOpaque(false);
		
		if (leftComponent != null) jPanel.add(leftComponent);
		
		jPanel.add(Box.createHorizontalStrut(gap));
		
		if (rightComponent != null) jPanel.add(rightComponent);
		
		return jPanel;
	}
	
	/**
	 * Glue on both sides splits the spare width evenly, centering the component; with a null
	 * component the panel holds only the two glues.
	 */
	public static JPanel getGlueCenterPanel(final JComponent jComponent)
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
		
		jPanel.setOpaque(false);
		
		jPanel.add(Box.createHorizontalGlue());
		
		if (jComponent != null) jPanel.add(jComponent);
		
		jPanel.add(Box.createHorizontalGlue());
		
		return jPanel;
	}
	
	/**
	 * Centers the pair as a group: outer glues absorb spare width while the strut keeps a fixed
	 * gap between them.
	 */
	public static JPanel getGlueCenterPanel(final JComponent leftComponent, final JComponent rightComponent, final int gap)
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
		
		jPanel.setOpaque(false);
		
		jPanel.add(Box.createHorizontalGlue());
		
		if (leftComponent != null) jPanel.add(leftComponent);
		
		jPanel.add(Box.createHorizontalStrut(gap));
			
		if (rightComponent != null) jPanel.add(rightComponent);
		
		jPanel.add(Box.createHorizontalGlue());
		
		return jPanel;
	}

	/**
	 * Glue between the two components pushes the right one to the panel's right edge and keeps the
	 * left one at the left edge.
	 */
	public static JPanel getGluePanel(final JComponent leftComponent, final JComponent rightComponent)
	{
		final JPanel jPanel = new JPanel();
		
		jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPanel.setLayout(new BoxLayout(jPanel, BoxLayout.X_AXIS));
		
		jPanel.setOpaque(false);
		
		if (leftComponent != null) jPanel.add(leftComponent);
		
		jPanel.add(Box.createHorizontalGlue());
		
		if (rightComponent != null) jPanel.add(rightComponent);
		
		return jPanel;
	}

	/**
	 * Keeps the preferred height but pins preferred, maximum and minimum width to the value, so a
	 * BoxLayout can neither stretch nor shrink the component horizontally.
	 */
	public static void sizeComponent(final JComponent jComponent, final int width)
	{
		final Dimension dimension = jComponent.getPreferredSize();
		
		dimension.width = width;
		
		jComponent.setPreferredSize(dimension);
		
		jComponent.setMaximumSize(dimension);
		
		jComponent.setMinimumSize(dimension);
	}
	
	public static JLabel getLabel(final String text)
	{
		return getLabel(text, null);
	}
	
	public static JLabel getLabel(final Icon icon)
	{
		return getLabel(null, icon);
	}
	
	/**
	 * Null text or icon skips that setter, so the label keeps the JLabel default for that part.
	 */
	public static JLabel getLabel(final String text, final Icon icon)
	{
		final JLabel jLabel = new JLabel();
		
		jLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jLabel.setOpaque(false);
		
		if (text != null) jLabel.setText(text);
		
		if (icon != null) jLabel.setIcon(icon);
		
		return jLabel;
	}
	
	public static HTMLLabel getHTMLLabel(final String text, final Icon icon)
	{
		// A null text becomes an empty string before the label is constructed.
		final HTMLLabel jLabel = new HTMLLabel(text == null ? "" : text);
		
		jLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jLabel.setOpaque(false);

		if (icon != null) jLabel.setIcon(icon);
		
		return jLabel;
	}

	/**
	 * Non-focusable, so clicking it does not take keyboard focus from other controls.
	 */
	public static JButton getButton(final String text, final Icon icon)
	{
		final JButton jButton = new JButton(text, icon);
		
		jButton.setOpaque(false);
		
		jButton.setFocusable(false);
		
		return jButton;
	}
	
	/**
	 * Icon-only button with no painted border. Its minimum and maximum sizes are pinned to the
	 * icon's pixel size (e.g. a 16x16 icon gives a 16x16 button), and the preferred size is left
	 * to Swing. The pressed icon is shown while the button is held down.
	 */
	public static JButton getButtonIcon(final Icon icon, Icon iconPressed)
	{
		final JButton jButton = new JButton();
		
		jButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jButton.setOpaque(false);
		
		jButton.setFocusable(false);
		
		jButton.setBorderPainted(false);
		
		if (icon != null)
		{
			jButton.setIcon(icon);
			
			final Dimension dimension = new Dimension(icon.getIconWidth(), icon.getIconHeight());
			
			jButton.setMinimumSize(dimension);
			
			jButton.setMaximumSize(dimension);
		}
		
		if (iconPressed != null) jButton.setPressedIcon(iconPressed);
		
		return jButton;
	}

	public static TitledBorder getTitledBorder(final String title)
	{
		return BorderFactory.createTitledBorder(title);
	}

	/**
	 * Returns null when the resource does not load, and the unscaled icon when it has no image.
	 * Otherwise it returns a new icon scaled with smooth filtering; per Image.getScaledInstance, a
	 * negative width or height keeps the aspect ratio.
	 */
	public static ImageIcon getImageIcon(final Class<?> clazz, final String pathName, final int width, final int height)
	{
		ImageIcon imageIcon = ImageUtil.createImageIcon(clazz, pathName);
		
		if (imageIcon != null)
		{
			final Image image = imageIcon.getImage();
			
			if (image != null) imageIcon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
		}
		
		return imageIcon;
	}

	public static PercentEdit getPercentEdit(final double value, final int precision)
	{
		// The value is set before the precision.
		final PercentEdit jPercentEdit = getPercentEdit();
		
		jPercentEdit.setValue(value);
		
		jPercentEdit.setPrecision(precision);
		
		return jPercentEdit;
	}
	
	public static PercentEdit getPercentEdit(final double value)
	{
		final PercentEdit jPercentEdit = getPercentEdit();
		
		jPercentEdit.setValue(value);
		
		return jPercentEdit;
	}
	
	public static PercentEdit getPercentEdit(final int precision)
	{
		final PercentEdit jPercentEdit = getPercentEdit();
		
		jPercentEdit.setPrecision(precision);
		
		return jPercentEdit;
	}
	
	/**
	 * Base for all PercentEdit overloads: width is pinned to 100 in preferred and maximum size,
	 * keeping the preferred height; the minimum size is not changed.
	 */
	public static PercentEdit getPercentEdit()
	{
		final PercentEdit jPercentEdit = new PercentEdit();
		
		jPercentEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jPercentEdit.setOpaque(false);
		
		Dimension dimension = jPercentEdit.getPreferredSize();
		
		dimension.width = 100;
		
		jPercentEdit.setMaximumSize(dimension);
		
		jPercentEdit.setPreferredSize(dimension);
		
		return jPercentEdit;
	}
	
	public static IntegerEdit getIntegerEdit()
	{
		final IntegerEdit jIntegerEdit = new IntegerEdit();
		
		jIntegerEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jIntegerEdit.setOpaque(false);
		
		Dimension dimension = jIntegerEdit.getPreferredSize();
		
		dimension.width = 100;
		
		jIntegerEdit.setMaximumSize(dimension);
		
		jIntegerEdit.setPreferredSize(dimension);
		
		return jIntegerEdit;
	}
	
	/**
	 * Same baseline and 100-pixel width as getIntegerEdit(), with range, start value and step
	 * passed to the constructor.
	 */
	public static IntegerEdit getIntegerEdit(final int minimum, final int maximum, final int value, final int stepSize)
	{
		final IntegerEdit jIntegerEdit = new IntegerEdit(minimum, maximum, value, stepSize);
		
		jIntegerEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jIntegerEdit.setOpaque(false);
		
		Dimension dimension = jIntegerEdit.getPreferredSize();
		
		dimension.width = 100;
		
		jIntegerEdit.setMaximumSize(dimension);
		
		jIntegerEdit.setPreferredSize(dimension);
		
		return jIntegerEdit;
	}

	public static JComboBox<Object> getComboBox()
	{
		final JComboBox<Object> jComboBox = new JComboBox<Object>();
		
		jComboBox.setOpaque(false);
		
		// Non-focusable like the other selectors built here.
		jComboBox.setFocusable(false);
				
		return jComboBox;
	}
	
	public static <T> GenericComboBox<T> getGenericComboBox()
	{
		final GenericComboBox<T> jGenericComboBox = new GenericComboBox<T>();
		
		jGenericComboBox.setOpaque(false);
		
		jGenericComboBox.setFocusable(false);
				
		return jGenericComboBox;
	}
	
	/**
	 * Returns the same instance it was given, after applying the transparent, non-focusable
	 * baseline.
	 */
	public static JComboBox<?> getExtendedComboBox(final JComboBox<?> jComboBox)
	{
		jComboBox.setOpaque(false);
		
		jComboBox.setFocusable(false);
				
		return jComboBox;
	}
	
	/**
	 * Widens narrow combo boxes to at least 100 pixels and keeps wider ones: a preferred width of
	 * 80 becomes 100, while 140 stays 140.
	 */
	public static void sizeComboBox(final JComboBox<?> jComboBox)
	{
		final Dimension dimension = jComboBox.getPreferredSize();
		
		sizeComboBox(jComboBox, (dimension.width < 100) ? 100 : dimension.width);
	}
	
	public static void sizeComboBox(final JComboBox<?> jComboBox, final int width)
	{
		final Dimension dimension = jComboBox.getPreferredSize();
		
		dimension.width = width;
		
		jComboBox.setPreferredSize(dimension);
		
		jComboBox.setMaximumSize(dimension);
		
		jComboBox.setMinimumSize(dimension);
	}
	
	public static JRadioButton getRadioButton(final String text)
	{
		// Unlike the check box and toggle builders, this only hides the focus outline, so radio
		// buttons stay focusable.
		final JRadioButton jRadioButton = new JRadioButton(text);
		
		jRadioButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jRadioButton.setOpaque(false);
		
		jRadioButton.setFocusPainted(false);
		
		return jRadioButton;
	}

	/**
	 * Each icon replaces the look's default only when given; null keeps the standard indicator for
	 * that state.
	 */
	public static JRadioButton getRadioButton(final String text, final ImageIcon selectedIcon, final ImageIcon unselectedIcon)
	{
		final JRadioButton jRadioButton = getRadioButton(text);
		
		if (selectedIcon != null) jRadioButton.setSelectedIcon(selectedIcon);
		
		if (unselectedIcon != null) jRadioButton.setIcon(unselectedIcon);
		
		return jRadioButton;
	}
	
	public static JToggleButton getToggleButton(final String text)
	{
		final JToggleButton jToggleButton = new JToggleButton(text);
		
		jToggleButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jToggleButton.setOpaque(false);
		
		jToggleButton.setFocusable(false);
		
		return jToggleButton;
	}
	
	public static JToggleButton getToggleButton(final String text, final ImageIcon selectedIcon, final ImageIcon unselectedIcon)
	{
		final JToggleButton jToggleButton = getToggleButton(text);
		
		if (selectedIcon != null) jToggleButton.setSelectedIcon(selectedIcon);
		
		if (unselectedIcon != null) jToggleButton.setIcon(unselectedIcon);
		
		return jToggleButton;
	}
	
	public static JCheckBox getCheckBox(final String text)
	{
		final JCheckBox jCheckBox = new JCheckBox(text);
		
		jCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jCheckBox.setOpaque(false);
		
		jCheckBox.setFocusable(false);
		
		return jCheckBox;
	}
	
	/**
	 * Built without text first; the text is applied only when non-null, so a null argument leaves
	 * the LockCheckBox default text.
	 */
	public static JCheckBox getCheckBoxLock(final String text)
	{
		final JCheckBox jCheckBox = new LockCheckBox();
		
		jCheckBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jCheckBox.setOpaque(false);
		
		jCheckBox.setFocusable(false);
		
		if (text != null) jCheckBox.setText(text);
		
		return jCheckBox;
	}
	
	public static JCheckBox getCheckBoxIcon(final String text, final ImageIcon checkedIcon, final ImageIcon uncheckedIcon)
	{
		final JCheckBox jCheckBox = getCheckBox(text);
		
		if (checkedIcon != null) jCheckBox.setSelectedIcon(checkedIcon);
		
		if (uncheckedIcon != null) jCheckBox.setIcon(uncheckedIcon);
		
		return jCheckBox;
	}

	/**
	 * The anonymous subclass overrides getPreferredSize so the width is always the given value
	 * while the height still follows the rows and content. With line and word wrapping on, text
	 * wraps at that width.
	 */
	public static JTextArea getTextArea(final int rows, final int columns, final int width)
	{
		final JTextArea jTextArea = new JTextArea(rows, columns)
		{
			private static final long serialVersionUID = -962895212537712443L;
			
			/**
			 * @see javax.swing.JComponent#getPreferredSize()
			 */
			@Override
			public final Dimension getPreferredSize()
			{
				final Dimension dimension = super.getPreferredSize();
				
				dimension.width = width;
				
				return dimension;
			}
		};
		
		jTextArea.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jTextArea.setOpaque(false);
		
		jTextArea.setLineWrap(true);
		
		jTextArea.setWrapStyleWord(true);
		
		return jTextArea;
	}
	
	public static WrappingEditorPane getWrappingEditorPane(final String text, final JComponent contrastComponent)
	{
		// The pane shows plain text, and the contrast component is passed straight to its
		// constructor.
		final WrappingEditorPane jWrappingEditorPane = new WrappingEditorPane("text/plain", text, contrastComponent);
		
		// The preferred size is fixed at 10 by 10 before the other settings, and editing is then
		// turned off.
		jWrappingEditorPane.setPreferredSize(new Dimension(10, 10));
		
		jWrappingEditorPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jWrappingEditorPane.setOpaque(false);
		
		jWrappingEditorPane.setEditable(false);
		
		return jWrappingEditorPane;
	}
	
	public static InchEdit getInchEdit(final double minimum, final double maximum, final double stepSize)
	{
		// The constructor receives 0.0 as both minimum and start value along with the maximum and
		// step. The real minimum is applied after sizing, and the value is then set to that
		// minimum, so the edit opens at its lower bound.
		final InchEdit jInchEdit = new InchEdit(0.0, 0.0, maximum, stepSize);
		
		jInchEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jInchEdit.setOpaque(false);
		
		Dimension dimension = jInchEdit.getPreferredSize();
		
		dimension.width = 100;
		
		jInchEdit.setMaximumSize(dimension);
		
		jInchEdit.setPreferredSize(dimension);
		
		jInchEdit.setMinimum(minimum);
		
		jInchEdit.setValue(minimum);
		
		return jInchEdit;
	}
	
	public static InchEdit getInchEdit()
	{
		final InchEdit jInchEdit = new InchEdit();
		
		jInchEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jInchEdit.setOpaque(false);
		
		Dimension dimension = jInchEdit.getPreferredSize();
		
		dimension.width = 100;
		
		jInchEdit.setMaximumSize(dimension);
		
		jInchEdit.setPreferredSize(dimension);
		
		return jInchEdit;
	}
	
	/**
	 * Applies the default 100-pixel width.
	 */
	public static void sizeSpinner(final OnyxSpinner onyxSpinner)
	{
		sizeSpinner(onyxSpinner, 100);
	}
	
	/**
	 * Unlike the edit builders, which set only preferred and maximum size, this also pins the
	 * minimum, fixing the width in both directions.
	 */
	public static void sizeSpinner(final OnyxSpinner onyxSpinner, final int width)
	{
		final Dimension dimension = onyxSpinner.getPreferredSize();
		
		dimension.width = width;
		
		onyxSpinner.setPreferredSize(dimension);
		
		onyxSpinner.setMaximumSize(dimension);
		
		onyxSpinner.setMinimumSize(dimension);
	}
	
	/**
	 * Labels are keyed by slider value. The middle uses integer division: 0 to 100 puts it at 50,
	 * and 10 to 15 gives (5/2)+10 = 12. Keys are put in the order min, mid, max, so on equal keys
	 * the later label wins: with range 0 to 1 the middle key is 0 and replaces the minimum label.
	 * Labels are painted only if at least one was given.
	 */
	public static JSlider getSliderHorizontal(final int minimum, final int maximum, final int value, final JLabel minLabel, final JLabel maxLabel, final JLabel midLabel)
	{
		final JSlider jSlider = getSliderHorizontal(minimum, maximum, value);
		
		final Hashtable<Integer, JLabel> hashtable = new Hashtable<Integer, JLabel>();
		
		if (minLabel != null) hashtable.put(minimum, minLabel);
		
		if (midLabel != null) hashtable.put((maximum-minimum)/2+minimum, midLabel);
		
		if (maxLabel != null) hashtable.put(maximum, maxLabel);
		
		if (!hashtable.isEmpty())
		{
			jSlider.setLabelTable(hashtable);
			
			jSlider.setPaintLabels(true);
		}
		
		return jSlider;
	}
	
	public static JSlider getSliderHorizontal(final int minimum, final int maximum, final int value)
	{
		final JSlider jSlider = new JSlider(JSlider.HORIZONTAL, minimum, maximum, value);
		
		jSlider.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jSlider.setOpaque(false);
		
		jSlider.setFocusable(false);
		
		return jSlider;
	}
	
	/**
	 * Range 0 to 100, so the painted string reads as a percentage of completion.
	 */
	public static JProgressBar getProgressBarPercent(final int width)
	{
		return getProgressBar(0, 100, width);
	}
	
	public static JProgressBar getProgressBar(final int minimum, final int maximum, final int width)
	{
		final JProgressBar jProgressBar = new JProgressBar(minimum, maximum);
		
		jProgressBar.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		jProgressBar.setOpaque(false);
		
		jProgressBar.setStringPainted(true);
		
		// A width of zero or less keeps the bar's natural size; a positive width pins preferred,
		// maximum and minimum width while keeping the preferred height.
		if (width > 0)
		{
			final Dimension dimension = jProgressBar.getPreferredSize();
			
			dimension.width = width;
			
			jProgressBar.setPreferredSize(dimension);
			
			jProgressBar.setMaximumSize(dimension);
			
			jProgressBar.setMinimumSize(dimension);
		}
		
		return jProgressBar;
	}
}
