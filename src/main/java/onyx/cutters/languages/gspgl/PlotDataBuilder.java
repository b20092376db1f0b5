package onyx.cutters.languages.gspgl;

import onyx.framework.utils.ByteString;

/**
 * The PlotData Builder will encode a set of plotting commands into a packet.
 * 
 *  
 */
public class PlotDataBuilder {

	/**
	 * Layout is 0x5A 0xFD, then a length byte, then the text; only Message uses 0x01 in the second
	 * byte. The length is msg.length() cast to byte, so text over 255 characters wraps the count.
	 */
	public static ByteString MessageWithKeypress (String msg) {
		
		ByteString data = new ByteString(0x0014);
		data.add(0x5A);
		data.add(0xFD);
		
		data.add((byte)msg.length());
		data.add(msg);
		
		
		return data;
	}
	
	public static ByteString Message (String msg) {
		
		ByteString data = new ByteString(0x0014);
		data.add(0x5A);
		data.add(0x01);
		
		data.add((byte)msg.length());
		data.add(msg);
		
		
		return data;
	}
	
	public static ByteString RequestPosition() {
		return new ByteString((byte)0x4D);
	}
	
	public static ByteString StartOfJob () {
		return new ByteString((byte)0x5F);
	}
	
	public static ByteString EndOfJob () {
		return new ByteString((byte)0x46);
	}
	
	public static ByteString InitializeAxis() {
		
		ByteString data = new ByteString(0x0002);
		data.add((byte)0x40);
		data.add((byte)0x04);
		return data;
	}
	
	public static ByteString CutOff() {
		return new ByteString((byte)0x4E);
	}
	
	/**
	 * Builds a "Job Extremities" instruction for the plotter.
	 * 
	 * @param ulX the X location of the upper-left corner (farthest left).
	 * @param ulY the Y location of the upper-left corner (farthest down).
	 * @param lrX the X location of the lower-right corner (farthest right).
	 * @param lrY the Y location of the lower-right corner (farthest up).
	 * 
	 * @return A ByteString containing the plotter job extremity information.
	 */
	public ByteString JobExtremities (int ulX, int ulY, int lrX, int lrY) {
		
		// Emission order is lrX, ulX, lrY, ulY, which differs from the parameter order. Each value
		// takes four big-endian bytes, 17 bytes in total.
		byte[] lr_x = GSPGLUtils.encodePlotData(lrX);
		byte[] ul_x = GSPGLUtils.encodePlotData(ulX);
		byte[] lr_y = GSPGLUtils.encodePlotData(lrY);
		byte[] ul_y = GSPGLUtils.encodePlotData(ulY);
		
		ByteString data = new ByteString(0x0011);
		
		data.add((byte)0x59);
		data.add(lr_x);
		data.add(ul_x);
		data.add(lr_y);
		data.add(ul_y);
		return data;
	}
	
	/**
	 * Absolute moves are 9 bytes: one opcode followed by X and then Y as four big-endian bytes
	 * each. 0x4C, 0x43 and 0x44 select the move type.
	 */
	public static ByteString ToolUpAbsoluteNotContoured(int x, int y) {
		ByteString data = new ByteString(0x000A);
		data.add((byte)0x4C);
		byte[] b_x = GSPGLUtils.encodePlotData(x);
		byte[] b_y = GSPGLUtils.encodePlotData(y);
		
		data.add(b_x);
		data.add(b_y);
		
		return data;
	}
	
	public static ByteString ToolUpAbsolute(int x, int y) {
		ByteString data = new ByteString(0x000A);
		data.add((byte)0x43);
		byte[] b_x = GSPGLUtils.encodePlotData(x);
		byte[] b_y = GSPGLUtils.encodePlotData(y);
		
		data.add(b_x);
		data.add(b_y);
		
		return data;
	}
	
	public static ByteString ToolDownAbsolute(int x, int y) {
		ByteString data = new ByteString(0x000A);
		data.add((byte)0x44);
		byte[] b_x = GSPGLUtils.encodePlotData(x);
		byte[] b_y = GSPGLUtils.encodePlotData(y);
		
		data.add(b_x);
		data.add(b_y);
		
		return data;
	}
	
	public static ByteString ToolSelect(GSPGLTool tool) {
		ByteString data = new ByteString(0x000A);
		data.add((byte)0x41);
		
		// Pen and Bomb Site both send tool number 0x00.
		data.add(tool.getToolByteValue());
		
		return data;
	}
}
