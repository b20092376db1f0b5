package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import onyx.framework.controls.layout.StackedBorderLayout;

/**
 * Large menu button showing the label of a {@link MainMenuButtonInfo}.
 */
class MainMenuPanel$MainMenuButton extends JPanel
{
	public MainMenuPanel$MainMenuButton(MainMenuPanel panel, MainMenuButtonInfo info, int buttonIndex, ActionListener listener)
	{
		super();
		outer = panel;

		setOpaque(false);

		setLayout(new StackedBorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		// The face panel receives the listener; it fires the action when a press ends over the
		// button.
		MainMenuPanel$TopPanel menuPanel = new MainMenuPanel$TopPanel(panel, info, listener);

		menuPanel.setOpaque(false);

		menuPanel.setLayout(new StackedBorderLayout());

		// The 40 pixel side padding adds to the label width before the 500 pixel minimum is
		// applied by MainMenuPanel.
		menuPanel.setBorder(BorderFactory.createEmptyBorder(10, 40, 10, 40));

		JLabel textLabel = new JLabel(info.getLabel());
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);

		Font boldFont = textLabel.getFont();
		// Label text is bold and 10 points larger than the default, in white to read against the
		// desktop colour face.
		boldFont = boldFont.deriveFont(boldFont.getStyle() | Font.BOLD, boldFont.getSize() + 10);
		textLabel.setFont(boldFont);
		textLabel.setForeground(Color.white);

		menuPanel.add(textLabel);

		// This shadow panel is configured here but not added to the button.
		MainMenuPanel$BottomPanel bottomGrayBox = new MainMenuPanel$BottomPanel(panel);
		bottomGrayBox.setOpaque(false);
		bottomGrayBox.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

		add(menuPanel, BorderLayout.NORTH);
	}

	final MainMenuPanel outer;

	private static final long serialVersionUID = 6196898279584567646L;
}
