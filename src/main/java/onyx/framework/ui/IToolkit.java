package onyx.framework.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;

/**
 * This interface provides a collection of factory methods for constructing and generating various states of commonly
 * used UI components.
 *
 */
public interface IToolkit<T> {
	/**
	 * @return {@link JPanel}
	 */
	JPanel getPanel();

	// ----------------------------------------------------
	// Public Inner Classes.
	// ----------------------------------------------------

	/**
	 * Some UI paradigms require different colors based on where they are in the hierarchy of the UI.
	 */
	public static class UIColor {
		/**
		 * Each constant is an identity token with no data; an IUIPropertyMapper turns it into a
		 * concrete Color.
		 */
		public static final UIColor BACKGROUND_COLOR = new UIColor();
		public static final UIColor CONTRAST_COLOR = new UIColor();
		public static final UIColor STANDARD_COLOR = new UIColor();
		public static final UIColor SELECTION_COLOR = new UIColor();
		public static final UIColor ROLLOVER_COLOR = new UIColor();
		public static final UIColor HIGHLIGHT_COLOR = new UIColor();

		/**
		 * The private constructor keeps the constants above as the only instances, so they can be
		 * compared by identity.
		 */
		private UIColor() {
		}
	}

	/**
	 * {@link IToolkit} specific font style.
	 */
	public static class FontStyle {
		/**
		 * Tokens only; IUIPropertyMapper.getFontStyle turns them into an int style.
		 */
		public static final FontStyle FONT_PLAIN = new FontStyle();
		public static final FontStyle FONT_BOLD = new FontStyle();
		public static final FontStyle FONT_ITALIC = new FontStyle();
		public static final FontStyle FONT_BOLD_ITALIC = new FontStyle();

		private FontStyle() {
		}
	}

	/**
	 * The Font size (or point) required of an interface to be legible.
	 */
	public static class FontSize {
		/**
		 * Tokens only; IUIPropertyMapper.getFontSize turns them into a point size.
		 */
		public static final FontSize TITLE_TEXT = new FontSize();
		public static final FontSize HEADLINE_TEXT = new FontSize();
		public static final FontSize NORMAL_TEXT = new FontSize();
		public static final FontSize SMALL_TEXT = new FontSize();
		public static final FontSize FINE_TEXT = new FontSize();

		private FontSize() {
		}
	}

	JDialog getDialog();

	JFrame getFrame();

	JSplitPane getSplitPane();

	JTabbedPane getTabbedPane();

	JOptionPane getOptionPane();

	JLayeredPane getLayeredPane();

	// --------------------------------------------------
	// Buttons Screen widgets
	// --------------------------------------------------

	JButton getButton();

	JToggleButton getToggleButton();

	JRadioButton getRadioButton();

	JCheckBox getCheckBox();

	ButtonGroup getButtonGroup();

	// --------------------------------------
	// Selectable values screen widgets.
	// --------------------------------------
	JSpinner getSpinner();

	JSlider getSlider();

	JProgressBar getProgressBar();

	/**
	 * T is the element type used by the list and combo box factories.
	 */
	JList<T> getList();

	JComboBox<T> getComboBox();

	JScrollBar getScrollBar();

	JColorChooser getColorChooser();

	JFileChooser getFileChooser();

	// ----------------------------
	// Table widgets.
	// ----------------------------
	/*
	 * Represents the column headers for a JTable.
	 */
	JTableHeader getTableHeader();

	JTable getTable();

	// ----------------------------
	// Viewable and Tree widgets.
	// ----------------------------

	JToolTip getToolTip();

	JTree getTree();

	// ----------------------------
	// Menuing Interfaces.
	// ----------------------------
	JMenuBar getMenuBar();

	JMenu getMenu();

	JMenuItem getMenuItem();

	JCheckBoxMenuItem getCheckBoxMenuItem();

	JPopupMenu getPopupMenu();

	JRadioButtonMenuItem getRadioButtonMenuItem();

	// ----------------------------
	// Labels and edit fields.
	// ----------------------------

	JLabel getLabel();
	
	/**
	 * Lets a caller pick the text size of the label.
	 */
	JLabel getLabel(FontSize size);

	JTextField getTextField();

	JPasswordField getPasswordField();

	JTextPane getTextPane();

	JEditorPane getEditorPane();

	JFormattedTextField getFormattedTextField();

	/**
	 * Color utilities.
	 *
	 * @return the {@link Color} for the given UI color key
	 */
	Color getColor(IToolkit.UIColor key);

	/**
	 * Only a size is given, so the implementation chooses the style.
	 */
	Font getFont(final FontSize size);

	/**
	 * Font granularity.
	 *
	 * @param size the font size
	 * @param style the font style
	 * @return the matching font
	 */
	Font getFont(final FontSize size, FontStyle style);

	JToolBar getToolBar();

	JScrollPane getScrollPane();
}
