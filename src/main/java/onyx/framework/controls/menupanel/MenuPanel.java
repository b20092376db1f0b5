package onyx.framework.controls.menupanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import onyx.framework.utils.ImageUtil;

/**
 * A panel with a menu of labels down its left side, each showing one of the panels on the right.
 * Subclasses make the panels (createPanels, adding them to panels) and the menu labels
 * (createButtons, calling createLabel once per panel, in the same order). Both are made the first
 * time the panel is measured, shown or asked about its menu, so a subclass may set its own fields
 * in its constructor first.
 */
public abstract class MenuPanel extends JPanel {

	private static final long serialVersionUID = -7440587604776745102L;

	/** The panels shown by the menu labels, in menu order. */
	protected final List<JPanel> panels = new ArrayList<JPanel>();

	private final List<JLabel> labels = new ArrayList<JLabel>();
	private final JPanel menu = new JPanel();
	private final CardLayout cards = new CardLayout();
	private final JPanel content = new JPanel(cards);
	private boolean created = false;
	private int selected = -1;

	public MenuPanel() {
		super(new BorderLayout(5, 0));
		setOpaque(false);
		menu.setLayout(new BoxLayout(menu, BoxLayout.Y_AXIS));
		menu.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		menu.setBackground(UIManager.getColor("List.background"));
		content.setOpaque(false);
		add(menu, BorderLayout.WEST);
		add(content, BorderLayout.CENTER);
	}

	/**
	 * Makes the panels and adds them to panels, in menu order.
	 */
	protected abstract void createPanels();

	/**
	 * Makes the menu labels, calling createLabel once per panel in the order of panels.
	 */
	protected abstract void createButtons();

	/**
	 * Adds a menu label for the next panel.
	 */
	protected JLabel createLabel(String text, Icon icon) {
		final int index = labels.size();
		JLabel label = new JLabel(text, icon, SwingConstants.LEFT);
		label.setOpaque(true);
		label.setBackground(menu.getBackground());
		label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 8));
		label.setAlignmentX(LEFT_ALIGNMENT);
		label.setMaximumSize(new Dimension(Short.MAX_VALUE, label.getPreferredSize().height));
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setSelectedMenu(index);
			}
		});
		if (labels.size() > 0) menu.add(Box.createVerticalStrut(2));
		labels.add(label);
		menu.add(label);
		return label;
	}

	/**
	 * @return the icon at the path, relative to the subclass
	 */
	protected ImageIcon getIcon(String path) {
		return ImageUtil.createImageIcon(getClass(), path);
	}

	private void ensureCreated() {
		if (created) return;
		created = true;
		createPanels();
		createButtons();
		for (int i = 0; i < panels.size(); i++) content.add(panels.get(i), Integer.toString(i));
		if (!panels.isEmpty()) setSelectedMenu(0);
	}

	/**
	 * Shows the panel of the menu entry at the index.
	 */
	public void setSelectedMenu(int index) {
		ensureCreated();
		if (index < 0 || index >= panels.size()) return;
		selected = index;
		cards.show(content, Integer.toString(index));
		Color selectedBackground = UIManager.getColor("List.selectionBackground");
		Color selectedForeground = UIManager.getColor("List.selectionForeground");
		for (int i = 0; i < labels.size(); i++) {
			JLabel label = labels.get(i);
			label.setBackground(i == index ? selectedBackground : menu.getBackground());
			label.setForeground(i == index ? selectedForeground : UIManager.getColor("Label.foreground"));
		}
		revalidate();
		repaint();
	}

	/**
	 * @return the index of the menu entry shown, -1 when none is
	 */
	public int getSelectedMenu() {
		ensureCreated();
		return selected;
	}

	@Override
	public Dimension getPreferredSize() {
		ensureCreated();
		return super.getPreferredSize();
	}

	@Override
	public Dimension getMinimumSize() {
		ensureCreated();
		return super.getMinimumSize();
	}

	@Override
	public void addNotify() {
		ensureCreated();
		super.addNotify();
	}
}
