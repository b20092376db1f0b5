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

public class Roland10mmRegistrationMark extends CutterRegistrationMark
{
   public Roland10mmRegistrationMark ()
   {
      // 1134 pixels at 2880 per inch is 0.394 in, about 10 mm.
      super ("resources/roland_10mm.tiff", new ImageDimension (new Resolution (2880.0, 2880.0),
                                                               new Dimension (1134, 1134)),
             false);
   }

   public CutFile getCutData ()
   {
      CutFile data = new CutFile ();
      CutRegMark mark = new CutRegMark (500, 500, "onyx");
      data.addRegistrationMark (mark);
      return data;
   }
}
