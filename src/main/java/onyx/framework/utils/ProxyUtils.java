package onyx.framework.utils;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public class ProxyUtils 
{
	public ProxyUtils() 
	{
		
	}
	
	/**
	 * Given a component, this will be used to display the component inside a simple proxy
	 * JFrame of 500 by 500 pixels.
	 * @param comp the component to be displayed
	 */
	public static void showProxy(Component comp)
	{
		showProxy(comp, 500, 500);
	}
	
	/**
	 * Given a component, this will be used to display the component inside a simple proxy
	 * JFrame.  Therefore, to use this tool, provide the component in the first
	 * parameter and the width/height of the frame for it to be in.
	 * @param comp the component to be displayed
	 * @param width the initial frame width
	 * @param height the initial frame height
	 */
	public static void showProxy(Component comp, int width, int height)
	{
		getProxyFrame(comp, width, height).setVisible(true);
	}
	
	/**
	 * Returns a JFrame that contains the Component comp inside of it, at the given
	 * width and height
	 * @param comp component to display
	 * @param width width of the frame
	 * @param height height of the frame
	 * @return a JFrame
	 */
	public static JFrame getProxyFrame(Component comp, int width, int height)
	{
		JFrame frame = new JFrame();
		frame.add(new JScrollPane(comp));
		frame.setSize(width, height);
		// DISPOSE_ON_CLOSE closes only this frame and does not exit the application.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		return frame;
	}
}
