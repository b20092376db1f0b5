/*
 * Pairs a label string with the pixel bounds it covers when drawn in a given font and render
 * context, for laying out the graph's axis labels.
 */
package onyx.mediamanager.controls;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

/*
 * Utility class for Font information(string, bounds, etc)
 */
class GlyphWrapper {
   public Rectangle bounds;
   public String str;

   final LogoICCOptionsGraph graph;
   
   public GlyphWrapper(LogoICCOptionsGraph graph, String str, Font f, FontRenderContext frc)
   {
      this.graph = graph;
      this.str = str;
      // Bounds are measured with the glyph origin at 0,0 on the text baseline.
      this.bounds = f.createGlyphVector(frc, str).getPixelBounds(frc, 0, 0);
   }
}
