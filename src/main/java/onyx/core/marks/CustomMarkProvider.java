package onyx.core.marks;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import net.jcip.annotations.GuardedBy;

import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.source.ImageInfo;
import onyx.core.thumbnails.ThumbnailManager;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.controls.cache.PersistenceException;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.IVisualProxyProvider;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.ui.VisualProxyManager;
import onyx.framework.utils.Customizer;
import onyx.framework.utils.ErrorLog;
import onyx.framework.utils.ImageDimension;
import onyx.framework.utils.ImageUtil;
import onyx.framework.utils.JAICreator;
import onyx.framework.utils.Resolution;

/**
 * This class tracks all custom crop marks and handles the UI involved with
 * adding and deleting marks.
 *
 */
@LanguageResourceKey("core/marks")
public class CustomMarkProvider implements IVisualProxyProvider {
   /** Crop mark management panel */
   public static final UIProperty CUSTOM_MARK_UI = new UIProperty(CustomMarkProvider.class.getName() + ".CUSTOM_MARK_UI"); //$NON-NLS$
   /** Struct file name for custom crop mark. */
   private static final String CUSTOM_MARK_SETTINGS_FILE = "CustomMarkSettings.xml"; //$NON-NLS$
   /** File path of custom marks directory */
   static final String SAVE_PATH = OnyxApp.getProperty("settings_dir") + File.separator + "CustomMarks"; //$NON-NLS$ //$NON-NLS-1$
   /** Maximum mark size in millimeters */
   private static final int MAX_MARK_SIZE = 5080;
   /** Custom crop mark thumbnail manager */
   ThumbnailManager thumbManager;
   /** Proxy manager for custom mark GUIs */
   private final VisualProxyManager proxyManager;
   /** Active object delegate for the CustomMarkProvider */
   private final IActiveObjectDelegate activeDelegate;
   /** Descriptive name field */
   JTextField descriptionField;
   /** Centered at trim mark radio button */
   JRadioButton centerRB;
   /** Offset from trim mark radio button */
   JRadioButton edgeRB;
   /** Mirror image option */
   JCheckBox mirrorCB;
   /** Static list of custom crop marks */
   static LinkedList<CustomCropMarkFactory> customMarks = null;
   /** Singleton instance */
   @GuardedBy("CustomMarkProvider.class") private static CustomMarkProvider instance; //$NON-NLS$
   /** Settings file */
   private File settingsFile;
   /** Xml Parser */
   @SuppressWarnings("hiding")
   private XStream xstream = new XStream();
   /** Flag to denote when the settings file is being read */
   private static boolean loading = false;

   /**
    * Constructor.
    */
   CustomMarkProvider() {
      // The aliases fix the XML element names written to and read from the settings file, so
      // renaming them makes existing settings files fail to resolve.
      xstream.alias("customMarkProvider", CustomMarkProvider.class); //$NON-NLS$
      xstream.alias("customCropMarkFactory", CustomCropMarkFactory.class); //$NON-NLS$
      xstream.autodetectAnnotations(true);
      // Whole-provider (de)serialization goes through this converter, so the file holds only the
      // mark list, not the Swing fields of this object.
      xstream.registerConverter(new CustomMarkProvider$CustomMarkProviderConverter());

      this.proxyManager = new VisualProxyManager();
      this.activeDelegate = ActiveObjectDelegate.getActiveDelegate();
      // Each construction replaces the shared static list, including the one made by the converter
      // while loading; marks added to an earlier list are dropped from view.
      customMarks = new LinkedList<CustomCropMarkFactory>();

      // The loading flag stops the instance built inside the converter from reading or writing the
      // settings file again, which would recurse into load.
      if (!loading && OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
         settingsFile = new File(SAVE_PATH, CUSTOM_MARK_SETTINGS_FILE);

         // A missing file is created at once with an empty mark list, so later saves and loads
         // always find it.
         if (settingsFile.exists()) {
            load();
         } else {
            save();
         }

         // Loading may already have set the thumbnail manager through the converter's provider;
         // this only fills it in when still null.
         if (thumbManager == null) {
            try {
               thumbManager = new ThumbnailManager(new File(SAVE_PATH));
               thumbManager.useMaximumSize(false);
            } catch (PersistenceException e) {
               ErrorLog.getInstance().logError("Custom Marks: thumbnail manager could not be created. Crop marks will not work."); //$NON-NLS$
               // A null thumbnail manager is the signal checked later to refuse adding marks.
               thumbManager = null;
            }
         }
      }
   }

   /**
    * Get an instance of the CustomMarkProvider.  If an instance is not available, create one.
    *
    * @return CustomMarkProvider singleton instance
    */
   public synchronized static CustomMarkProvider getInstance() {
      // Synchronized on the class, so concurrent callers get one instance and the settings file is
      // loaded once.
      if (instance == null) {
         instance = new CustomMarkProvider();
      }
      return instance;
   }

   /**
    * Lookup the language specific version of a property.
    *
    * @param string Key
    * @return Value of key specific to currently selected language.
    */
   public static String getString(String string) {
      return ResourceProvider.Factory.getInstance().getString(CustomMarkProvider.class, string);
   }

   /**
    * Retrieves the component
    *
    * @param property Property ID
    * @param type UI type
    * @return <code>JComponent</code> to be rendered for a specific <em>Property</em> within an <em>OnyxApp</em>.
    * An empty panel for any other property.
    */
   @Override
   public JComponent createProxy(UIProperty property, UIType type) {
      // Identity comparison: only the CUSTOM_MARK_UI constant itself matches, not an equal
      // property built elsewhere.
      if (property == CustomMarkProvider.CUSTOM_MARK_UI) {
         // Each proxy is registered with the proxy manager so updateProxies can refresh every open
         // management panel.
         JComponent tempProxy = proxyManager.addProxy(new CustomMarkProvider$CustomMarkManagementProxy(this));
         return (tempProxy);
      } else {
         return new JPanel();
      }
   }

   /**
    * Obtain a list of all known custom mark factories.
    *
    * @return List of custom mark factories.  If the security architecture does not allow usage of Custom Crop Marks, an empty
    * list is returned.
    */
   public static Collection<ISourceMarkFactory> getAllCustomMarks() {
      // A copy is returned so callers can iterate while marks are added or removed.
      if (!OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
         return new LinkedList<ISourceMarkFactory>();
      }

      if (customMarks != null) {
         return new LinkedList<ISourceMarkFactory>(customMarks);
      }

      // Null when the list has never been created, as opposed to an empty list when the feature is
      // off.
      return null;
   }

   /**
    * Adds a new mark to the list of custom marks.
    *
    * @param description Description
    * @param image Image
    * @param path Full path
    * @param markSize Mark size
    * @param resolution Resolution
    * @param centered Centred
    * @param mirrored Mirrored
    * @param resized Resized
    */
   final void addMark(final String description, final PlanarImage image, final String path, final Dimension markSize, final Resolution resolution,
         final boolean centered, final boolean mirrored, final boolean resized) {
      // queueActiveMethod returns false when the work was not queued; the same steps then run
      // directly on the calling thread.
      if (!activeDelegate.queueActiveMethod(new IActiveMessage() {
         @Override
         public void performAction() {
            if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
               // Ordering: add to the list, refresh panels, persist, then publish, so listeners
               // see a mark that is already saved.
               CustomCropMarkFactory newMark = new CustomCropMarkFactory(description, image, path, markSize, resolution, centered, mirrored, resized);
               customMarks.add(newMark);
               proxyManager.updateProxies();
               save();

               Messenger.publish(CustomMarkProvider.this, new CustomCropMarkUpdatedMessage(newMark));
            } else {
               ErrorLog.getInstance().logError("Invalid Permissions: Trying to add a Custom Mark."); //$NON-NLS$
            }
         }
      })) {
         if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            CustomCropMarkFactory newMark = new CustomCropMarkFactory(description, image, path, markSize, resolution, centered, mirrored, resized);
            customMarks.add(newMark);
            proxyManager.updateProxies();
            save();

            Messenger.publish(CustomMarkProvider.this, new CustomCropMarkUpdatedMessage(newMark));
         } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to add a Custom Mark."); //$NON-NLS$
         }
      }
   }

   /**
    * Deletes a given mark from the list of custom marks.
    *
    * @param mark Mark
    */
   final void deleteMark(final ISourceMarkFactory mark) {
      // As in addMark, the body runs inline when it cannot be queued.
      if (!activeDelegate.queueActiveMethod(new IActiveMessage() {
         @Override
         public void performAction() {
            if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
               for (CustomCropMarkFactory customMark : customMarks) {
                  // Only the first equal mark is removed; the break also keeps the loop from
                  // continuing over a list it just modified.
                  if (customMark.equals(mark)) {
                     customMarks.remove(customMark);
                     proxyManager.updateProxies();

                     Messenger.publish(CustomMarkProvider.this, new CustomCropMarkDeletedMessage(customMark));

                     if (thumbManager != null) {
                        // The cached thumbnail is keyed by the source file and the mark size in
                        // millimetres.
                        thumbManager.remove(new File(customMark.getPath()), customMark.getMarkSize());
                     }
                     break;
                  }
               }
               // Saved even when no mark matched, rewriting the file unchanged.
               save();

            } else {
               ErrorLog.getInstance().logError("Invalid Permissions: Trying to delete a Custom Mark."); //$NON-NLS$
            }
         }
      })) {
         if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(Definitions.LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {
            for (CustomCropMarkFactory customMark : customMarks) {
               if (customMark.equals(mark)) {
                  customMarks.remove(customMark);
                  proxyManager.updateProxies();

                  Messenger.publish(CustomMarkProvider.this, new CustomCropMarkDeletedMessage(customMark));

                  if (thumbManager != null) {
                     thumbManager.remove(new File(customMark.getPath()), customMark.getMarkSize());
                  }
                  break;
               }
            }
            save();
         } else {
            ErrorLog.getInstance().logError("Invalid Permissions: Trying to delete a Custom Mark."); //$NON-NLS$
         }
      }
   }

   /**
    * Builds a configuration panel component.
    *
    * @param image Image
    * @param resized Resized
    * @return Customized mark panel
    */
   final JPanel getSelectionPanel(PlanarImage image, boolean resized) {
      JPanel configPanel = new JPanel();
      configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

      JPanel locationPanel = new JPanel();
      locationPanel.setLayout(new BoxLayout(locationPanel, BoxLayout.Y_AXIS));

      JPanel innerLocationPanel = new JPanel();
      innerLocationPanel.setLayout(new BoxLayout(innerLocationPanel, BoxLayout.Y_AXIS));

      JLabel locationLabel = new JLabel(getString("mark_location")); //$NON-NLS$
      locationLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

      JPanel edgePanel = new JPanel(new BorderLayout());
      edgeRB = new JRadioButton(getString("mark_edge_location")); //$NON-NLS$
      edgeRB.setFocusable(false);
      edgeRB.setOpaque(false);
      edgePanel.add(edgeRB, BorderLayout.WEST);

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerRB = new JRadioButton(getString("mark_center_location")); //$NON-NLS$
      centerRB.setFocusable(false);
      centerRB.setOpaque(false);
      centerPanel.add(centerRB, BorderLayout.WEST);

      ButtonGroup locationGroup = new ButtonGroup();
      locationGroup.add(edgeRB);
      locationGroup.add(centerRB);
      // Edge placement and mirroring are the defaults for a new mark; the config dialog overrides
      // them in readData.
      edgeRB.setSelected(true);

      locationPanel.add(locationLabel);
      locationPanel.add(edgePanel);
      locationPanel.add(centerPanel);

      JPanel mirrorPanel = new JPanel(new BorderLayout());
      mirrorCB = new JCheckBox(getString("mirror_image")); //$NON-NLS$
      mirrorCB.setFocusable(false);
      mirrorCB.setOpaque(false);
      mirrorCB.setSelected(true);
      mirrorPanel.add(mirrorCB, BorderLayout.WEST);

      JLabel descriptionLabel = new JLabel(getString("mark_display_name")); //$NON-NLS$
      descriptionField = new JTextField();
      Dimension size = descriptionField.getPreferredSize();
      // Only the width is forced; the preferred height of the text field is kept.
      size.width = 200;
      descriptionField.setPreferredSize(size);

      JPanel descriptionPanel = new JPanel();
      descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.X_AXIS));
      descriptionPanel.add(descriptionLabel);
      descriptionPanel.add(Box.createHorizontalStrut(5));
      descriptionPanel.add(descriptionField);

      JLabel resizedMessage = new JLabel(getString("resize_message")); //$NON-NLS$
      resizedMessage.setAlignmentX(Component.CENTER_ALIGNMENT);
      resizedMessage.setForeground(Color.RED);

      JPanel resizedPanel = new JPanel();
      resizedMessage.setLayout(new BoxLayout(resizedMessage, BoxLayout.X_AXIS));
      resizedPanel.add(resizedMessage);

      JPanel previewPanel = new JPanel();
      previewPanel.setLayout(new BoxLayout(previewPanel, BoxLayout.X_AXIS));
      previewPanel.setSize(image.getWidth(), image.getHeight());
      // The preview shows the image already scaled for screen resolution by resizeForPreview.
      previewPanel.add(new JLabel(new ImageIcon(ImageUtil.planarToBufferedImage(image))));

      configPanel.add(Box.createVerticalGlue());
      configPanel.add(locationPanel);
      configPanel.add(Box.createVerticalStrut(5));
      configPanel.add(mirrorPanel);
      configPanel.add(Box.createVerticalStrut(5));
      configPanel.add(descriptionPanel);

      if (resized) {
         configPanel.add(Box.createVerticalStrut(5));
         configPanel.add(resizedPanel);
      }

      configPanel.add(Box.createVerticalStrut(5));
      configPanel.add(previewPanel);
      configPanel.add(Box.createVerticalGlue());

      return configPanel;
   }

   /**
    * Scale the given <em>ImageDimension</em> down so that neither side exceeds {@link #MAX_MARK_SIZE}.
    *
    * @param imageDimension Image dimension
    * @return Mark size
    */
   static Dimension calculateMarkSize(ImageDimension imageDimension) {
      // Null in, null out.
      if (imageDimension == null) {
         return null;
      }

      double widthChange = 1;
      double heightChange = 1;
      Dimension markSize = null;

      if (imageDimension.getWidthmm() > MAX_MARK_SIZE) {
         widthChange = (double) MAX_MARK_SIZE / imageDimension.getWidthmm();
      }

      if (imageDimension.getHeightmm() > MAX_MARK_SIZE) {
         heightChange = (double) MAX_MARK_SIZE / imageDimension.getHeightmm();
      }

      // Both sides are scaled by the smaller factor so the aspect ratio is kept. Example: 10160 x
      // 2540 mm gives a factor of 0.5 and a result of 5080 x 1270.
      if (widthChange < 1 || heightChange < 1) {
         if (widthChange < heightChange) {
            markSize = new Dimension((int) (imageDimension.getWidthmm() * widthChange), (int) (imageDimension.getHeightmm() * widthChange));
         } else if (heightChange < widthChange) {
            markSize = new Dimension((int) (imageDimension.getWidthmm() * heightChange), (int) (imageDimension.getHeightmm() * heightChange));
         } else {
            // Equal factors scale both sides alike.
            markSize = new Dimension((int) (imageDimension.getWidthmm() * widthChange), (int) (imageDimension.getHeightmm() * heightChange));
         }
      }

      if (markSize == null) {
         // Sizes within the limit are returned unchanged, so callers detect resizing by comparing
         // against the original size.
         markSize = new Dimension(imageDimension.getWidthmm(), imageDimension.getHeightmm());
      }

      return markSize;
   }

   /**
    * Resize a given image to maintain image size when displaying on screen.
    *
    * @param image PlanarImage to resize
    * @param resolution Original Resolution
    *
    * @return A pre-scaled Planar Image.
    */
   static PlanarImage resizeForPreview(PlanarImage image, Resolution resolution) {
      int resolutionX = (int) resolution.getResX();
      int resolutionY = (int) resolution.getResY();
      int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();

      // No scaling is needed when the image resolution already matches the screen DPI.
      if (resolutionX == screenResolution && resolutionY == screenResolution) {
         return image;
      }

      // The factor is screen DPI over image DPI per axis. Example: with a 300 DPI image on a 96
      // DPI screen, the scale is 0.32, so the image keeps its physical size on screen.
      return JAICreator.createScaleOp(image,
            (float) screenResolution / (float) resolutionX,
            (float) screenResolution / (float) resolutionY,
            Interpolation.getInstance(Interpolation.INTERP_BILINEAR),
            null);
   }

   /**
    * Perform configuration load.
    */
   private void load() {
      // The flag stays set while XStream builds a nested provider through the converter.
      loading = true;
      FileInputStream in = null;
      try {
         in = new FileInputStream(settingsFile);
         // The result is not used; the converter fills the static customMarks list as a side
         // effect.
         xstream.fromXML(in);
      } catch (FileNotFoundException e) {
         // No settings to load
      } catch (CannotResolveClassException e) {
         // Settings refer to unknown classes; rewrite them
         save();
      } finally {
         loading = false;
         if (null != in) {
            try {
               in.close();
            } catch (IOException e) {
               // Intentionally blank
            }
         }
      }
   }

   /**
    * Writes the configuration to the settings file.
    */
   final void save() {
      // The settings directory may not exist on first run.
      settingsFile.getParentFile().mkdirs();

      PrintWriter out = null;
      try {
         settingsFile.createNewFile();
         out = new PrintWriter(settingsFile, "UTF-8"); //$NON-NLS$
         // Marshalling writes the static customMarks through the converter, not the fields of this
         // object.
         xstream.toXML(this, out);
      } catch (IOException e) {
         ErrorLog.getInstance().logError(e.getMessage());
      } finally {
         if (out != null) {
            out.close();
         }
      }
   }

   /**
    * A simple dialog box for adding new custom crop marks
    *
    */
   static class AddMarkDialog extends BasicDialog implements BasicDialog.DialogListener {
      /** Image to be trimmed */
      private PlanarImage markImage = null;
      /** Full file path of the image */
      private String path;
      /** Whether or not the image was resize */
      private boolean resized;
      /** Size of calculated trim mark */
      private Dimension imageSize;
      /** Resolution of source image */
      private Resolution resolution;
      /** Dialog initialization check */
      private boolean validDialog = false;
      /** Provider that owns this dialog */
      final CustomMarkProvider provider;

      /**
       * Creates a new add-mark dialog.
       * @param provider Provider that owns this dialog
       * @param parent container
       * @param modal a <code>boolean</code> indicating if the <code>BasicDialog</code> is modal.
       */
      public AddMarkDialog(CustomMarkProvider provider, Component parent, boolean modal) {
         // The file chooser is shown from the constructor; when it is cancelled or fails, validDialog
         // stays false and the view is never built.
         super(parent, modal);
         this.provider = provider;

         if (!showOpenFileDialog()) {
            return;
         }

         validDialog = true;

         setView(initializeUI());
         setAcceptVisible(true);
         setCancelVisible(true);
         setListener(this);
         setButtonPanelColor(Customizer.getInstance().getColor("desktop_color")); //$NON-NLS$
         setDefaultButton(0);
         // The dialog stays open when accept returns early, so validation warnings do not close it.
         setDisposeOnAction(false);
         setTitle(CustomMarkProvider.getString("mgmt_add_mark"));  //$NON-NLS$
      }

      /**
       * Initializes the custom trim mark data entry panel.
       *
       * @return Data entry panel
       */
      private JPanel initializeUI() {
         JPanel configPanel = new JPanel();
         configPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               BorderFactory.createEmptyBorder(5, 5, 5, 5)));
         configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

         PlanarImage sizedImage = CustomMarkProvider.resizeForPreview(markImage, resolution);
         configPanel.add(provider.getSelectionPanel(sizedImage, resized));

         return configPanel;
      }

      /**
       * Checks if dialog is valid
       *
       * @return The valid flag
       */
      public boolean isValidDialog() {
         return validDialog;
      }

      /**
       * Retrieves custom crop mark string from current resource bundle.
       * @param key Key for desired string
       * @return String associated with specified key
       */
      private String getDialogString(String key) {
         // The chooser labels come from the file chooser's resource bundle, not this provider's.
         return ResourceProvider.Factory.getInstance().getString(CustomCropMarkFileChooser.class, key);
      }

      /**
       * Display custom file open dialog.
       *
       * @return <code>true</code> if the add process can be continued; <code>false</code> otherwise
       */
      public boolean showOpenFileDialog() {
         // These UIManager keys are global to Swing, so the localized labels apply to every
         // JFileChooser created afterwards.
         UIManager.put("FileChooser.lookInLabelText", getDialogString("look_in"));  //$NON-NLS$
         UIManager.put("FileChooser.fileNameLabelText", getDialogString("file_name"));  //$NON-NLS$
         UIManager.put("FileChooser.filesOfTypeLabelText", getDialogString("file_type"));  //$NON-NLS$
         UIManager.put("FileChooser.openButtonText", getDialogString("open"));  //$NON-NLS$
         UIManager.put("FileChooser.cancelButtonText", getDialogString("cancel"));  //$NON-NLS$
         UIManager.put("FileChooser.openDialogTitleText", getDialogString("open"));  //$NON-NLS$

         JFileChooser fc = new CustomCropMarkFileChooser(OnyxApp.getProperty("browse_dir"));  //$NON-NLS$
         // Only the chooser's own image filters are offered.
         fc.setAcceptAllFileFilterUsed(false);
         if (fc.showOpenDialog(OnyxApp.getOwningFrame()) == JFileChooser.APPROVE_OPTION) {
            path = fc.getSelectedFile().getPath();

            ImageDimension imgDim = ImageInfo.getSize(fc.getSelectedFile());
            // calculateMarkSize returns a size capped at 5080 mm per side; a difference from the
            // original size marks the image as resized.
            imageSize = CustomMarkProvider.calculateMarkSize(imgDim);
            resolution = imgDim.getResolution();
            resized = !imageSize.equals(new Dimension(imgDim.getWidthmm(), imgDim.getHeightmm()));
            // This check comes after the size fields are set but before any thumbnail is requested.
            if (provider.thumbManager == null) {
               // We couldn't generate a thumbnail manager, so we cannot generate custom marks.
               return false;
            }

            // The thumbnail is requested at the mark's pixel size for the image resolution, matching
            // the size used to reload it at startup.
            Dimension thumbSize = imgDim.getResolution().mm2Pixels(imageSize);
            Future<?> thumbNail = provider.thumbManager.get(fc.getSelectedFile(), thumbSize, null);

            BufferedImage tempImage = null;
            try {
               // This blocks the calling UI thread until the thumbnail is produced.
               tempImage = (BufferedImage) thumbNail.get();
            } catch (InterruptedException e) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return false;
            } catch (ExecutionException e) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return false;
            }

            if (tempImage == null) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return false;
            }

            markImage = PlanarImage.wrapRenderedImage(tempImage);

            if (markImage == null) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_failed_message"), CustomMarkProvider.getString("add_mark_failed_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return false;
            }

            return true;
         }

         return false;
      }

      /**
       * Accepts users input from the fields and applies it to designated image file.
       */
      @Override
      public void accept() {
         String description = provider.descriptionField.getText();
         // An empty description is rejected and the dialog stays open.
         if (description.length() <= 0) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_no_name_message"), CustomMarkProvider.getString("add_mark_no_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return;
         }

         Collection<ISourceMarkFactory> allMarks = CustomMarkProvider.getAllCustomMarks();
         // Descriptions must be unique and are compared through toString; getAllCustomMarks returns
         // null if the list was never created.
         for (ISourceMarkFactory mark : allMarks) {
            if (mark.toString().equals(description)) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_invalid_name_message"), CustomMarkProvider.getString("add_mark_invalid_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return;
            }
         }

         provider.addMark(description, markImage, path, imageSize, resolution, provider.centerRB.isSelected(), provider.mirrorCB.isSelected(), resized);
         dispose();
      }

      /**
       * Cancels operation.
       */
      @Override
      public void cancel() {
         // The thumbnail cached while choosing the file is discarded under the same file and size key
         // used to create it.
         provider.thumbManager.remove(new File(path), imageSize);
         dispose();
      }

      @Override
      public void help() {
         // unused
      }
   }

   /**
    * Dialog for configuring existing custom trim marks
    *
    */
   static class MarkConfigDialog extends BasicDialog implements BasicDialog.DialogListener {
      /** Mark to configure */
      private final CustomCropMarkFactory mark;
      /** Provider that owns this dialog */
      final CustomMarkProvider provider;

      /**
       * Constructor.
       * @param provider Provider that owns this dialog
       * @param mark to be configured
       * @param parentComponent Parent Component
       */
      public MarkConfigDialog(CustomMarkProvider provider, ISourceMarkFactory mark, JComponent parentComponent) {
         super(parentComponent, true);
         this.provider = provider;
         // The cast assumes only custom crop mark factories are listed in the management panel.
         this.mark = (CustomCropMarkFactory) mark;
         setView(initializeUI());
         setAcceptVisible(true);
         setCancelVisible(true);
         setListener(this);
         setButtonPanelColor(Customizer.getInstance().getColor("desktop_color")); //$NON-NLS$
         setDefaultButton(0);
         setDisposeOnAction(false);
         setTitle(CustomMarkProvider.getString("configure_mark"));  //$NON-NLS$

         // Runs after initializeUI because it fills the controls that getSelectionPanel stores on the
         // provider.
         readData();
      }

      /**
       * Initializes the custom trim mark data entry panel.
       *
       * @return JPanel Data entry panel
       */
      public JPanel initializeUI() {
         JPanel configPanel = new JPanel();
         configPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
               BorderFactory.createEmptyBorder(5, 5, 5, 5)));
         configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));

         PlanarImage sizedImage = CustomMarkProvider.resizeForPreview(mark.getImage(), mark.getResolution());
         configPanel.add(provider.getSelectionPanel(sizedImage, mark.getResized()));

         return configPanel;
      }

      /**
       * Retrieves associated data from a container.
       */
      public void readData() {

         if (mark.isCentered()) {
            provider.centerRB.setSelected(true);
         } else {
            provider.edgeRB.setSelected(true);
         }

         provider.descriptionField.setText(mark.toString());
         provider.mirrorCB.setSelected(mark.isMirrored());
      }

      /**
       * Action listener for accept command button.
       */
      @Override
      public void accept() {
         if (provider.descriptionField.getText().length() <= 0) {
            new MessageDialog(CustomMarkProvider.getString("add_mark_no_name_message"), CustomMarkProvider.getString("add_mark_no_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
            return;
         }

         Collection<ISourceMarkFactory> allMarks = CustomMarkProvider.getAllCustomMarks();
         for (ISourceMarkFactory fact : allMarks) {
            // Reference inequality lets the mark keep its own unchanged name.
            if (fact.toString().equals(provider.descriptionField.getText()) && fact != mark) {
               new MessageDialog(CustomMarkProvider.getString("add_mark_invalid_name_message"), CustomMarkProvider.getString("add_mark_invalid_name_title"), JOptionPane.WARNING_MESSAGE).showDialog(true);  //$NON-NLS$
               return;
            }
         }

         // The mark is changed in place and saved directly, without going through the active-object
         // queue.
         mark.setDescription(provider.descriptionField.getText());
         mark.setIsCentered(provider.centerRB.isSelected());
         mark.setIsMirrored(provider.mirrorCB.isSelected());

         provider.save();
         Messenger.publish(this, new CustomCropMarkUpdatedMessage(mark));

         dispose();
      }

      /**
       * Action listener for cancel command button. This button just dismisses the dialog.
       */
      @Override
      public void cancel() {
         dispose();
      }

      @Override
      public void help() {
         // unused
      }
   }
}
