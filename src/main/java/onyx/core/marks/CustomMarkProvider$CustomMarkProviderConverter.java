/*
 * Reads and writes the custom mark settings file for XStream. marshal ignores the given value and
 * writes each entry of the static CustomMarkProvider.customMarks as a child node. unmarshal builds
 * a fresh provider and fills the static list from the child nodes. It then drops marks whose image
 * file is gone and loads the image of each remaining mark through the thumbnail manager. It runs
 * inside CustomMarkProvider.load, whose loading flag stops the provider constructor here from
 * reading the file again.
 */
package onyx.core.marks;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.PlanarImage;
import javax.swing.JOptionPane;

import onyx.core.thumbnails.ThumbnailManager;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.dialogs.MessageDialog;

class CustomMarkProvider$CustomMarkProviderConverter implements Converter {
   /**
    *  {@inheritDoc}
    */
   @Override
   public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
      for (CustomCropMarkFactory customMark : CustomMarkProvider.customMarks) {
         // The element name carries the mark's full class name.
         writer.startNode(customMark.getClass().getName());
         context.convertAnother(customMark);
         writer.endNode();
      }
   }

   /**
    *  {@inheritDoc}
    */
   @Override
   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      // The constructor replaces customMarks with an empty list, so the marks read below start
      // from nothing; with loading set, it skips the settings file and the thumbnail manager.
      CustomMarkProvider provider = new CustomMarkProvider();
      while (reader.hasMoreChildren()) {
         reader.moveDown();

         CustomCropMarkFactory customMark =
               (CustomCropMarkFactory) context.convertAnother(provider, CustomCropMarkFactory.class);
         // A mark equal to one already listed is read but not added a second time.
         if (!CustomMarkProvider.customMarks.contains(customMark)) {
            CustomMarkProvider.customMarks.add(customMark);
         }
         reader.moveUp();
      }

      // The constructor skipped thumbnail setup while loading, so the manager is created here; if
      // that fails, unmarshal yields null.
      if (provider.thumbManager == null) {
         try {
            provider.thumbManager = new ThumbnailManager(new File(CustomMarkProvider.SAVE_PATH));
            provider.thumbManager.useMaximumSize(false);
         } catch (PersistenceException e) {
            return null;
         }
      }

      // Now we have to verify that all images exist.
      ArrayList<CustomCropMarkFactory> toRemove = new ArrayList<CustomCropMarkFactory>();
      // Marks with missing files are collected first and removed afterwards, because removing from
      // the LinkedList while iterating over it would throw ConcurrentModificationException.
      for (CustomCropMarkFactory customMark : CustomMarkProvider.customMarks) {
         File imageFile = new File(customMark.getPath());

         // Skip imatges that are still accessible
         if (!imageFile.exists()) {
            toRemove.add(customMark);
         }
      }

      for (CustomCropMarkFactory customMark : toRemove) {
         CustomMarkProvider.customMarks.remove(customMark);
      }

      for (CustomCropMarkFactory customMark : CustomMarkProvider.customMarks) {
         Dimension imageSize = customMark.getResolution().mm2Pixels(customMark.getMarkSize());
         Future<?> thumbNail = provider.thumbManager.get(new File(customMark.getPath()), imageSize, null);
         BufferedImage tempImage = null;
         try {
            // Blocks until the thumbnail is ready; an interruption or a failed load shows a
            // warning and abandons the whole load with null.
            tempImage = (BufferedImage) thumbNail.get();
         } catch (InterruptedException e) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return null;
         } catch (ExecutionException e) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return null;
         }
         PlanarImage image = PlanarImage.wrapRenderedImage(tempImage);
         customMark.setImage(image);
      }
      return provider;
   }

   /**
    *  {@inheritDoc}
    */
   @SuppressWarnings("rawtypes")
   @Override
   public boolean canConvert(Class type) {
      if (type != null && type.equals(CustomMarkProvider.class)) {
         return true;
      } else {
         return false;
      }
   }
}
