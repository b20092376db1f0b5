/*
 * Opens a demo window that stacks labels, each given one of the DecoratorUtils decorators, so
 * their painting can be compared side by side. The constructor builds every label, sets its
 * border, adds it to a panel laid out by StackedBorderLayout and then attaches a decorator by
 * constructing it with that label. The frame is packed and shown only after all labels exist.
 */
package onyx.framework.componentdecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.utils.ImageUtil;

public class DecoratorTest extends JFrame {

	private static final long serialVersionUID = 7360197794766357370L;

	public DecoratorTest() {
	    
		// EXIT_ON_CLOSE ends the JVM when the window closes, which also stops the shared timer
		// thread that drives the Pulsor decorators.
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		JPanel panel = new JPanel();
		panel.setLayout( new StackedBorderLayout(5,5));
		
		JLabel dimmerLabel = new JLabel("This is the Dimmer Decorator");
		dimmerLabel.setBorder(BorderFactory.createTitledBorder("Dimmer Decorator"));
		panel.add( dimmerLabel, BorderLayout.NORTH );
		// The tint is the label's background color, as read at this point, at alpha 150 of 255, so
		// a background set later is not reflected.
		new DecoratorUtils.Dimmer(dimmerLabel, 150);

		JLabel pulsorBackgroundLabel = new JLabel("This is the Pulsor Decorator painting under the label");
		pulsorBackgroundLabel.setBorder(BorderFactory.createTitledBorder("Pulsor - BACKGROUND"));
		panel.add( pulsorBackgroundLabel, BorderLayout.NORTH );
		// The red tint peaks at alpha 150; 60 steps at the 40 ms timer period give a cycle of 60 ×
		// 40 = 2400 ms.
		new DecoratorUtils.Pulsor(pulsorBackgroundLabel, new Color(255,100,100,150), 60, DecoratorUtils.BACKGROUND);
		
		JLabel pulsorForegroundLabel = new JLabel("This is the Pulsor Decorator painting over the label");
		pulsorForegroundLabel.setBorder(BorderFactory.createTitledBorder("Pulsor - FOREGROUND"));
		panel.add( pulsorForegroundLabel, BorderLayout.NORTH );
		// Half as many steps as the background pulse, so this one cycles in 30 × 40 = 1200 ms.
		new DecoratorUtils.Pulsor(pulsorForegroundLabel, new Color(100,100,150,150), 30, DecoratorUtils.FOREGROUND);
		
		JLabel watermarkLabel = new JLabel("This is the Watermark Decorator");
		watermarkLabel.setBorder(BorderFactory.createTitledBorder("Watermark Decorator"));
		panel.add( watermarkLabel, BorderLayout.NORTH );
		Font f = watermarkLabel.getFont();
		// Bold at twice the label's size, for example 12 pt becomes 24 pt.
		Font watermarkFont = f.deriveFont( Font.BOLD, f.getSize() * 2f );
		// The -20 is in degrees; Watermark converts it to radians before rotating the text.
		new DecoratorUtils.Watermark(watermarkLabel, "DRAFT", watermarkFont, new Color(100,100,100,150), -20d );

		// Loaded once, relative to this class, and shared by the three image background labels.
		Image p = ImageUtil.createImageIcon(getClass(), "images/test_square.jpg" ).getImage();
		
		JLabel imageBackgroundNormalLabel = 
			new JLabel("This is the Image Background Decorator - NORMAL");
		imageBackgroundNormalLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
		// Fixes the preferred height at 50 pixels so there is room to show the image behind the
		// text.
		imageBackgroundNormalLabel.setPreferredSize( new Dimension( 1, 50 ));
		panel.add( imageBackgroundNormalLabel, BorderLayout.NORTH );
		// A transparency of 0.5 draws the image at half strength over the label's background
		// color.
		new DecoratorUtils.ImageBackground(imageBackgroundNormalLabel, p, 0.5f,
			DecoratorUtils.ImageBackground.DisplayType.NORMAL);
		
		JLabel imageBackgroundStretchedLabel = 
			new JLabel("This is the Image Background Decorator - STRETCHED");
		imageBackgroundStretchedLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
		imageBackgroundStretchedLabel.setPreferredSize( new Dimension( 1, 50 ));
		panel.add( imageBackgroundStretchedLabel, BorderLayout.NORTH );
		new DecoratorUtils.ImageBackground(imageBackgroundStretchedLabel, p, 0.5f,
			DecoratorUtils.ImageBackground.DisplayType.STRETCHED);
		
		JLabel imageBackgroundTiledLabel = 
			new JLabel("This is the Image Background Decorator - TILED");
		imageBackgroundTiledLabel.setBorder(BorderFactory.createTitledBorder("Image Background Decorator"));
		imageBackgroundTiledLabel.setPreferredSize( new Dimension( 1, 50 ));
		panel.add( imageBackgroundTiledLabel, BorderLayout.NORTH );
		new DecoratorUtils.ImageBackground(imageBackgroundTiledLabel, p, 0.5f,
			DecoratorUtils.ImageBackground.DisplayType.TILED);
		
		Color fromColor = new Color( 140,140,255, 160);
		Color toColor = new Color(255,255,255, 160);
		// One border instance serves all four gradient labels: a 1 pixel black line outside 5
		// pixels of padding.
		CompoundBorder border = new CompoundBorder( new LineBorder( Color.black ), new EmptyBorder( 5,5,5,5 ));
		
		JLabel gradientTitle1 = 
				new JLabel("Gradient Decorator - VERTICAL");
		gradientTitle1.setBorder( border );
		panel.add( gradientTitle1, BorderLayout.NORTH );
		new DecoratorUtils.GradientBackground(gradientTitle1, fromColor, toColor,
			DecoratorUtils.GradientBackground.GradientType.VERTICAL);

		JLabel gradientTitle2 = 
			new JLabel("Gradient Decorator - HORIZONTAL");
		gradientTitle2.setBorder( border );
		panel.add( gradientTitle2, BorderLayout.NORTH );
		new DecoratorUtils.GradientBackground(gradientTitle2, fromColor, toColor,
			DecoratorUtils.GradientBackground.GradientType.HORIZONTAL);

		JLabel gradientTitle3 = 
			new JLabel("Gradient Decorator - ROUNDED_VERTICAL");
		gradientTitle3.setBorder( border );
		panel.add( gradientTitle3, BorderLayout.NORTH );
		// Rounded types use a cyclic gradient; on a label 40 pixels tall the color runs from blue
		// at the top to white at row 20 and back to blue at the bottom.
		new DecoratorUtils.GradientBackground(gradientTitle3, fromColor, toColor,
			DecoratorUtils.GradientBackground.GradientType.ROUNDED_VERTICAL);

		JLabel gradientTitle4 = 
			new JLabel("Gradient Decorator - ROUNDED_HORIZONTAL");
		gradientTitle4.setBorder( border );
		panel.add( gradientTitle4, BorderLayout.NORTH );
		new DecoratorUtils.GradientBackground(gradientTitle4, fromColor, toColor,
			DecoratorUtils.GradientBackground.GradientType.ROUNDED_HORIZONTAL);

		setContentPane(panel);
		// pack sizes the frame from the labels' preferred sizes, so it has to follow every add
		// call.
		pack();
		setVisible( true );
	}

	public static void main(String[] args) {
	    new DecoratorTest();
	}
}
