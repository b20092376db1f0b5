/*
 * Supplies the CAMM-1 Pro registration mark image and cut data; the superclass gets the image path
 * and size, and each getCutData call builds a new CutFile with one mark.
 */
package onyx.cutters.roland;

import java.awt.Dimension;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutRegMark;
import onyx.core.cutter.CutterRegistrationMark;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.Resolution;

public class RolandCAMM1ProRegistrationMark extends CutterRegistrationMark
{
   public RolandCAMM1ProRegistrationMark ()
   {
      // 720 pixels at 2880 per inch is 0.25 in, or 6.35 mm.
      super ("resources/camm1pro.tiff", new ImageDimension (new Resolution (2880.0, 2880.0),
                                                            new Dimension (720, 720)),
             false);
   }

   public CutFile getCutData ()
   {
      CutFile data = new CutFile ();
      Dimension d = getSize ();
      // The mark sits at half of getSize() on each axis, and the int cast truncates, so a width of
      // 721 would give 360.
      CutRegMark mark = new CutRegMark ((int) (d.width / 2.0), (int) (d.height / 2.0), "Onyx");
      data.addRegistrationMark (mark);
      return data;
   }
}
