/*
 * Wraps an Alloy font theme and scales its six fonts by one factor, computed once in a constructor
 * and returned unchanged by the theme getters. Each result is a FontUIResource, so Swing treats it
 * as a look-and-feel default that an updateUI pass may replace. Changes made later to the wrapped
 * theme are not reflected here.
 */
package onyx.framework.ui;

import com.incors.plaf.alloy.AlloyFontTheme;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

public class ScaledFontTheme implements AlloyFontTheme {

	/**
	 * Each field holds the wrapped theme's matching font at its scaled size and is assigned only
	 * in a constructor.
	 */
	private FontUIResource controlTextFont;
	private FontUIResource systemTextFont;
	private FontUIResource menuTextFont;	
	private FontUIResource userTextFont; 
	private FontUIResource windowTitleFont; 
	private FontUIResource subTextFont; 
	
	public ScaledFontTheme(AlloyFontTheme alloyFontTheme, double scale) {
		Font f = alloyFontTheme.getControlTextFont();
		float size = f.getSize2D();
		// The product is computed in double and cast to float so that deriveFont(float) is chosen,
		// which sets the point size; deriveFont(int) would set the style instead. For example,
		// 11pt at scale 1.25 gives 13.75pt.
		this.controlTextFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
		f = alloyFontTheme.getSystemTextFont();
		size = f.getSize2D();	
		this.systemTextFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
		f = alloyFontTheme.getMenuTextFont();
		size = f.getSize2D();				
		this.menuTextFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
		f = alloyFontTheme.getUserTextFont();
		size = f.getSize2D();	
		this.userTextFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
		f = alloyFontTheme.getWindowTitleFont();
		size = f.getSize2D();	
		this.windowTitleFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
		f = alloyFontTheme.getSubTextFont();
		size = f.getSize2D();	
		this.subTextFont = new FontUIResource(f.deriveFont((float) ((double)size * scale)));
	}
	
	/**
	 * The float overload, like the double one, multiplies each font's own size by scale. For
	 * example, 12pt at 1.5f gives 18pt.
	 */
	public ScaledFontTheme(AlloyFontTheme alloyFontTheme, float scale) {
		// Here the multiplication stays in float, so the float size overload is chosen without a
		// cast.
		Font f = alloyFontTheme.getControlTextFont();
		this.controlTextFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
		f = alloyFontTheme.getSystemTextFont();
		this.systemTextFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
		f = alloyFontTheme.getMenuTextFont();
		this.menuTextFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
		f = alloyFontTheme.getUserTextFont();
		this.userTextFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
		f = alloyFontTheme.getWindowTitleFont();
		this.windowTitleFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
		f = alloyFontTheme.getSubTextFont();
		this.subTextFont = new FontUIResource(f.deriveFont(f.getSize2D() * scale));
	}	

	/**
	 * Each getter returns the same stored instance on every call.
	 */
	public FontUIResource getControlTextFont() {
		return controlTextFont;
	}

	public FontUIResource getSystemTextFont() {
		return systemTextFont;
	}

	public FontUIResource getUserTextFont() {
		return userTextFont;
	}

	public FontUIResource getMenuTextFont() {
		return menuTextFont;
	}

	public FontUIResource getWindowTitleFont() {
		return windowTitleFont;
	}

	public FontUIResource getSubTextFont() {
		return subTextFont;
	}

}
