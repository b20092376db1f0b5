package onyx.mediamanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ImageUtil;

/**
 * Panel usually shown in the main panel area when a wizard is first initialized.
 * It contains a large button on the left that the user can click to go to the next step.
 */
public class MainMenuPanel extends JPanel
{
	private static final long serialVersionUID = -4114697130897484216L;

	Color desktopColor;
	private Image swoosh;
	private JPanel mainPanel;

	public MainMenuPanel(JComponent wizard, String title, String description, Icon titleIcon)
	{
		// createUI must run first because it creates mainPanel, which both constructors add to.
		createUI(title, description, titleIcon);

		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);

		mainPanel.add(wizard);
	}

	public MainMenuPanel(ArrayList<MainMenuButtonInfo> buttons, String title, String description, Icon titleIcon,
			ActionListener listener)
	{
		createUI(title, description, titleIcon);

		// Buttons are built first so each can be widened before any is added to the panel.
		ArrayList<MainMenuPanel$MainMenuButton> mmButtons = new ArrayList<MainMenuPanel$MainMenuButton>();

		for (MainMenuButtonInfo info : buttons)
		{
		    // indexOf returns the first match, so an info object listed twice gets the index of
		    // its first entry.
		    MainMenuPanel$MainMenuButton button = new MainMenuPanel$MainMenuButton(this, info, buttons.indexOf(info), listener);
		    
		    Dimension d = button.getPreferredSize();
		    
		    // Every button is at least 500 pixels wide; wider labels keep their own preferred
		    // width.
		    if (d.width < 500)
		        d.width = 500;
		    
		    button.setPreferredSize(d);
		    
			mmButtons.add(button);
		}

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new StackedBorderLayout(10, 15));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 0));
        buttonPanel.setOpaque(false);
        
		// Each button is added to NORTH in turn, so the stacked layout lists them top to bottom in
		// the order of the input list.
		for (MainMenuPanel$MainMenuButton button : mmButtons)
		    buttonPanel.add(button, BorderLayout.NORTH);
	    
		mainPanel.add(Box.createVerticalStrut(20), BorderLayout.NORTH);
		// The strut is added before the button panel so there is a 20 pixel gap below the title or
		// description.
		mainPanel.add(buttonPanel, "NorthLeft");
	}

	/**
	 * Create the UI.
	 */
	private void createUI(String title, String description, Icon titleIcon)
	{
		// Kept in a field because the status strip and the button faces read it when they are
		// built and painted.
		desktopColor = Customizer.getInstance().getColor("desktop_color");

		ImageIcon swooshImage = ImageUtil.createImageIcon(getClass(), "/onyx/mediamanager/controls/images/mm_swoosh.png");
		// A missing swoosh image is tolerated; paintComponent then skips drawing it.
		if (swooshImage != null)
			swoosh = swooshImage.getImage();

		setLayout(new StackedBorderLayout(0, 0));
		setOpaque(false);
		JLabel titleLabel = new JLabel(title, titleIcon, SwingConstants.LEFT);
		
		Font baseFont = titleLabel.getFont();

		// Example: a 12 point plain base font gives a 24 point bold title.
		Font boldFont = baseFont.deriveFont(Font.BOLD | baseFont.getStyle(), baseFont.getSize() + 12);
		titleLabel.setFont(boldFont);

		JTextArea textArea = new JTextArea(description);

		// Set the description font larger than the default label text.
		textArea.setFont(baseFont.deriveFont(baseFont.getStyle(), baseFont.getSize() + 8));
		textArea.setForeground(titleLabel.getForeground());
		textArea.setOpaque(false);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		textArea.setLineWrap(true);

		mainPanel = new JPanel();
		mainPanel.setLayout(new StackedBorderLayout());
		mainPanel.setOpaque(false);
		mainPanel.setBorder(BorderFactory.createEmptyBorder(30, 30, 10, 30));

		mainPanel.add(titleLabel, "NorthLeft");

		// With a null description the text area is created but never added, so no gap or empty
		// area appears.
		if (description != null)
		{
			mainPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

			mainPanel.add(textArea, BorderLayout.NORTH);
		}

		add(mainPanel);

		add(new MainMenuPanel$StatusPanel(this), BorderLayout.SOUTH);
	}

	@Override
	public void paintComponent(Graphics g)
	{
		// The swoosh is drawn at the top left after the default painting, behind the child
		// components.
		super.paintComponent(g);

		if (swoosh != null)
			g.drawImage(swoosh, 0, 0, null);
	}
}
