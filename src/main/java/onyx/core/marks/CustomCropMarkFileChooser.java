package onyx.core.marks;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.utils.FileType;
import onyx.framework.utils.FileType.FileTypeInfo;

/**
 * The file chooser for picking the image of a custom crop mark. It offers one filter per image
 * type that can be used as a crop mark.
 */
@LanguageResourceKey("framework/controls/dialogs")
public class CustomCropMarkFileChooser extends JFileChooser {
   private static final long serialVersionUID = 1L;

   public CustomCropMarkFileChooser(String currentDirectoryPath) {
      super(currentDirectoryPath);
      for (final FileTypeInfo type : FileType.getCropMarkTypes()) {
         addChoosableFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
               return f.isDirectory() || type.isSupported(f.getPath());
            }

            @Override
            public String getDescription() {
               return type.getDescription();
            }
         });
      }
   }
}
