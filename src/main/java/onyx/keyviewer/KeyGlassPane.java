/*
 * Glass-pane overlay that the frame shows during long-running work. It paints a translucent grey
 * wash over the window and centres a bordered white panel holding a status label and an
 * indeterminate progress bar. Its empty mouse, motion and key listeners consume input, so the
 * controls underneath cannot be used while it is visible. Callers show it, set the label text, and
 * hide it when the work finishes.
 */
package onyx.keyviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import onyx.framework.controls.layout.StackedBorderLayout;

class KeyGlassPane extends JComponent
{
	private static final long serialVersionUID = -8778914602760579844L;
    private JLabel label;
    private JProgressBar progressBar;
    final KeyViewerFrame frame;
    
     public KeyGlassPane(KeyViewerFrame frame)
     {
         super();
         this.frame = frame;

         JPanel mainPanel = new JPanel();
         mainPanel.setLayout(new StackedBorderLayout());
         mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
         mainPanel.setOpaque(true);
         mainPanel.setBackground(Color.white);
         
         this.setLayout(new StackedBorderLayout());
         // Not opaque, so the translucent fill in paintComponent lets the frame's contents show
         // through.
         this.setOpaque(false);
         // empty listeners swallow input while the pane is shown
         this.addMouseListener(new MouseAdapter()
         {
         });
         this.addMouseMotionListener(new MouseMotionAdapter()
         {
         });
         this.addKeyListener(new KeyAdapter()
         {
         });
         progressBar = new JProgressBar();
         progressBar.setIndeterminate(true);

         label = new JLabel();

         mainPanel.add(label, BorderLayout.WEST);
		 mainPanel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);	//gap
         mainPanel.add(progressBar, "CenterNonStretched");

         this.add(mainPanel, "CenterNonStretched");

         this.setVisible(true);
    }

    public void setVisible(boolean visible)
    {
        if (visible)
        {
            // Turning indeterminate mode off, zeroing the value and turning it back on restarts
            // the bar's animation each time the overlay reappears.
            progressBar.setIndeterminate(false);
            progressBar.setValue(0);
            progressBar.setIndeterminate(true);
        }
        super.setVisible(visible);
    }

    public void setLabel(String text)
    {
        label.setText(text);
    }

    public void paintComponent(Graphics g)
    {
         // An alpha of 64 out of 255 gives a roughly quarter-opaque grey, which dims the window
         // rather than hiding it.
         g.setColor(new Color(128, 128, 128, 64));
         g.fillRect(0, 0, getWidth(), getHeight());
         super.paintComponent(g);
	}
}
