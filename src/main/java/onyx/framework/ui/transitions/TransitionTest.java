/*
 * Demo frame with two 200-pixel panels in a TransitionPanel. The red panel's button shrinks a
 * snapshot of it toward the centre over 30 steps to reveal the blue panel. The blue panel's button
 * slides the red panel back in from the left with a default curtain.
 */
package onyx.framework.ui.transitions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;

public class TransitionTest extends JFrame {

	private static final long serialVersionUID = 5508597996031841371L;
	
	TransitionPanel xPanel;
	
	public TransitionTest(){
		
		JPanel panel1 = new JPanel();
		panel1.setBackground(Color.RED);
		panel1.setPreferredSize(new Dimension(200, 200));
		panel1.setLayout(new StackedBorderLayout());
		JButton but = new JButton("Go Forward");
		but.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// xPanel is assigned further down, but this listener only reads it on a click,
				// after construction.
				xPanel.beginForwardTransition();
			}});
		
		panel1.add(but, BorderLayout.NORTH);
		
		JPanel panel2 = new JPanel();
		panel2.setBackground(Color.BLUE);
		panel2.setPreferredSize(new Dimension(200, 200));
		panel2.setLayout(new StackedBorderLayout());
		
		
		JButton but2 = new JButton("Go Back");
		but2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				xPanel.beginBackTransition();
			}});
		
		panel2.add(but2, BorderLayout.NORTH);
		
		xPanel = new TransitionPanel();
		xPanel.setForwardTransition(new ShrinkTransition(ShrinkTransition.SHRINK_TO_CENTER, 30, 10));
		xPanel.setBackTransition(new CurtainTransition());
		
		// The add order makes forward mean red to blue; the names only serve CardLayout.show.
		xPanel.add(panel1, "c1");
		xPanel.add(panel2, "c2");
		
		add(xPanel);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}
	
	public static void main(String[] args){
		new TransitionTest();
		
	}

}
