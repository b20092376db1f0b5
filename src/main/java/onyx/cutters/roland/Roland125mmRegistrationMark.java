/*
 * Supplies a Roland registration mark image and matching cut data; the superclass gets the image
 * path and size, and getCutData returns a new CutFile holding one mark.
 */
package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class Roland125mmRegistrationMark extends CutterRegistrationMark
{
   public Roland125mmRegistrationMark ()
   {
      // 1417 pixels at 2880 per inch is 0.492 in, about 12.5 mm.
      super ("resources/roland_12_5mm.tiff", new ImageDimension (new Resolution (2880.0, 2880.0),
                                                                 new Dimension (1417, 1417)),
             false);
   }

   public CutFile getCutData ()
   {
      CutFile data = new CutFile ();
      CutRegMark mark = new CutRegMark (625, 625, "onyx");
      data.addRegistrationMark (mark);
      return data;
   }
}
