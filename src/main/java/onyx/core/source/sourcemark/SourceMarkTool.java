/*
 * Swing panel that shows and edits the marks attached to the selected sources: registration, crop
 * and outline marks through tristate check boxes, and a custom crop mark chosen from a combo box.
 * setSources moves the source-change listener onto the new selection and calls updateProxy, which
 * enables the controls and recomputes each control's state from the sources' mark lists. Source
 * changes and custom-mark update or delete messages also lead back to updateProxy. In
 * actionPerformed, a user action rebuilds each source's mark list, replacing only the kind of mark
 * that control owns, and passes it to setSourceMarks with a matching MarkCommandType. While a
 * control is refreshed in code, its action listener is detached.
 */
package onyx.core.source.sourcemark;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import onyx.core.marks.CropSourceMarkFactory;
import onyx.core.marks.CustomCropMarkFactory;
import onyx.core.marks.CustomMarkProvider;
import onyx.core.marks.ISourceMarkFactory;
import onyx.core.marks.OutlineSourceMarkFactory;
import onyx.core.marks.RegistrationSourceMarkFactory;
import onyx.core.marks.messages.CustomCropMarkDeletedMessage;
import onyx.core.marks.messages.CustomCropMarkUpdatedMessage;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.SourceChangeListener;
import onyx.core.util.ITool;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.security.Definitions.LayoutFeature;
import onyx.framework.security.OnyxSecurityManager;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey(value = "core/sourcetool/sourcemark")
public class SourceMarkTool extends JPanel implements ActionListener, ISourceAccepter, SourceChangeListener, ITool, ISubscriber {
   private final static long serialVersionUID = 1602111897495031725L;
   /**
    * Combo entry meaning no custom mark; actionPerformed compares against it with equals, and
    * updateCombo selects it when no source holds a custom mark.
    */
   private final String NONE_STRING = getString("none");
   
   /**
    * Current selection, replaced by a copy in setSources; these are also the sources whose
    * listeners are removed when the selection changes.
    */
   private ArrayList<ISource> sources;
   private JPanel markPanel;
   private JComboBox<Object> customMarkCombo;
   private JLabel customMarkLabel;
   private TristateCheckBox registrationCB, cropCB, outlineCB;

   /**
    * Checked at the start of actionPerformed; while it is true, every action is ignored.
    */
   private AtomicBoolean updating = new AtomicBoolean(false);

   public SourceMarkTool() {
      sources = new ArrayList<ISource>();

      setLayout(new StackedBorderLayout());
      setOpaque(false);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      add(createMarkPanel(), BorderLayout.NORTH);
      
      // Custom mark definitions can change elsewhere, so these messages make receiveMessage
      // rebuild the combo's items.
      Messenger.subscribe(this, CustomCropMarkUpdatedMessage.CUSTOM_CROP_MARK_UPDATED);
      Messenger.subscribe(this, CustomCropMarkDeletedMessage.CUSTOM_CROP_MARK_DELETED);
   }
   
   private String getString(String key) {
      ResourceProvider rp = ResourceProvider.Factory.getInstance();
      return rp.getString(SourceMarkTool.class, key);
   }


   private JPanel createMarkPanel() {
      markPanel = new JPanel();
      markPanel.setLayout(new StackedBorderLayout());
      markPanel.setOpaque(false);
      markPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      
      registrationCB = new TristateCheckBox(getString("registration_source_mark")); // $NON-NLS-1
      registrationCB.addActionListener(this);
      cropCB = new TristateCheckBox(getString("crop_source_mark")); // $NON-NLS-1
      cropCB.addActionListener(this);
      outlineCB = new TristateCheckBox(getString("outline_source_mark")); // $NON-NLS-1
      outlineCB.addActionListener(this);
      customMarkLabel = new JLabel(getString("custom_mark")); // $NON-NLS-1

      customMarkCombo = new JComboBox<Object>();
      // The none entry sits at index 0, ahead of the provider's marks.
      customMarkCombo.addItem(NONE_STRING);
      // The returned instance is discarded; the marks are read through the static
      // getAllCustomMarks.
      CustomMarkProvider.getInstance();
      if(CustomMarkProvider.getAllCustomMarks() != null) {
         for(ISourceMarkFactory customCrop : CustomMarkProvider.getAllCustomMarks()) {
            customMarkCombo.addItem(customCrop);
         }
      }
      customMarkCombo.addActionListener(this);
      // This call runs with an empty source list, so it selects the none entry and fixes the
      // combo's width.
      updateCombo();

      markPanel.add(registrationCB, "NorthLeft");
      markPanel.add(cropCB, "NorthLeft");
      markPanel.add(outlineCB, "NorthLeft");
      
      // The custom mark row is only shown when the security provider supports the custom crop mark
      // feature; otherwise the combo is still built and updated but never added to the panel.
      if (OnyxSecurityManager.getProvider().isLayoutFeatureSupported(LayoutFeature.LAYOUTFEATURE_CUSTOM_CROP_MARKS)) {

         JPanel customMarkPanel = new JPanel();
         customMarkPanel.setLayout(new BoxLayout(customMarkPanel, BoxLayout.X_AXIS));
         customMarkPanel.setOpaque(false);
         customMarkPanel.add(customMarkLabel);
         customMarkPanel.add(Box.createHorizontalGlue());
         customMarkPanel.add(customMarkCombo);
         
         markPanel.add(customMarkPanel, BorderLayout.NORTH);
      }

      return markPanel;
   }

   // ISourceAccepter
   @Override
   public void setSources(Collection<ISource> sources) {
      // Detach from the previous selection first so those sources stop calling sourceChanged.
      if(this.sources != null && this.sources.size() > 0) {
         for(ISource source : this.sources) {
            source.removeSourceChangeListener(this);
         }
      }

      if(sources != null) {
         // Copying keeps later changes to the caller's collection from affecting this tool.
         this.sources = new ArrayList<ISource>(sources);
      }
      else if (this.sources != null){
         this.sources.clear();
      }

      if (this.sources != null && this.sources.size() > 0) {
         for (ISource source : this.sources) {
            source.addSourceChangeListener(this);
         }
      }
      
      updateProxy(null);
   }

   // SourceChangeListener
   @Override
   public void sourceChanged(ISource source, boolean sourcePageRemoved, boolean sourcePagesReordered) {
      // The flags are ignored; any change re-reads the marks of every source.
      updateProxy(null);
   }

   // ITool
   @Override
   public String getToolName() {
      return getString("source_tool_name");
   }

   @Override
   public ImageIcon getToolIcon() {
      return ImageUtil.createImageIcon(this.getClass(), "images/source_mark_tool.png");
   }

   @Override
   public JMenu getToolMenu() {
      return null;
   }

   @Override
   public JComponent getComponent() {
      return this;
   }

   // updateProxy
   private void updateRegistrationCB() {
      // The listener is detached while the state is set, so any event raised by setState is not
      // treated as a user edit that rewrites the marks.
      registrationCB.removeActionListener(this);

      int numRegMarks = 0;

      for (ISource source : sources) {
         for (ISourceMarkFactory factory : source.getSourceMarks()) {
            if (factory instanceof RegistrationSourceMarkFactory) {
               numRegMarks++;
            }
         }
      }

      // Matching factories are counted across all sources and compared with the source count.
      // Example: with 3 sources and one registration mark on two of them, 2 < 3 gives DONT_CARE;
      // with a mark on all three, SELECTED. A source holding two such factories counts twice.
      if (numRegMarks == 0) {
         registrationCB.setState(TristateCheckBox.NOT_SELECTED);
      }
      else if (numRegMarks < sources.size()) {
         registrationCB.setState(TristateCheckBox.DONT_CARE);
      }
      else {
         registrationCB.setState(TristateCheckBox.SELECTED);
      }
      registrationCB.addActionListener(this);
   }
   
   /**
    * Uses the same counting scheme as updateRegistrationCB, for outline factories.
    */
   private void updateOutlineCB() {
      outlineCB.removeActionListener(this);
      
      int numOutlineMarks = 0;

      for (ISource source : sources) {
         for (ISourceMarkFactory factory : source.getSourceMarks()) {
            if (factory instanceof OutlineSourceMarkFactory) {
               numOutlineMarks++;
            }
         }
      }

      if (numOutlineMarks == 0) {
         outlineCB.setState(TristateCheckBox.NOT_SELECTED);
      }
      else if (numOutlineMarks < sources.size()) {
         outlineCB.setState(TristateCheckBox.DONT_CARE);
      }
      else {
         outlineCB.setState(TristateCheckBox.SELECTED);
      }
      outlineCB.addActionListener(this);
  }

   /**
    * Uses the same counting scheme as updateRegistrationCB, for crop factories.
    */
   private void updateCropCB() {
      cropCB.removeActionListener(this);

      int numCropMarks = 0;

      for (ISource source : sources) {
         for (ISourceMarkFactory factory : source.getSourceMarks()) {
            if (factory instanceof CropSourceMarkFactory) {
               numCropMarks++;
            }
         }
      }

      if (numCropMarks == 0) {
         cropCB.setState(TristateCheckBox.NOT_SELECTED);
      }
      else if (numCropMarks < sources.size()) {
         cropCB.setState(TristateCheckBox.DONT_CARE);
      }
      else {
         cropCB.setState(TristateCheckBox.SELECTED);
      }
      cropCB.addActionListener(this);
   }

   // update proxy - this is the bit that gets the current attributes and sets the controls
   public void updateProxy(Object proxy) {
      // An empty selection greys the controls, unticks the three boxes and skips the per-control
      // refresh.
      if(sources.size() == 0) {
         enableMarkControls(false);
         return;
      }
      enableMarkControls(true);
      
      updateRegistrationCB();
      updateOutlineCB();
      updateCropCB();
      updateCombo();
   }
   
   /**
    * Stores, for each source, the last CustomCropMarkFactory in its mark list, or null when it has
    * none. The combo shows that factory when every slot holds the same instance (compared by
    * identity), shows none when all slots are null, and shows no selection (index -1) when they
    * differ. Example: sources holding A, A and nothing give found false and an empty selection.
    */
   private synchronized void updateCombo() {
      customMarkCombo.removeActionListener(this);

      ISourceMarkFactory[] factories = new ISourceMarkFactory[sources.size()];

      int count = 0;
      for (ISource source : sources) {
         for (ISourceMarkFactory factory : source.getSourceMarks()) {
            if (factory instanceof CustomCropMarkFactory) {
               factories[count] = factory; 
            }
         }
         // count advances once per source, not once per factory, so each slot lines up with one
         // source.
         count++;
      }
      // With no sources the loop never runs, so found stays true, factory stays null and none is
      // selected.
      boolean found = true;
      ISourceMarkFactory factory = null;
      for (int i = 0; i < factories.length; i++) {

         if (i == 0) {
            factory = factories[i];
         }
         else {
            if (factories[i] != factory) {
               found = false;
            }
         }
      }
      if (found) {
         if (factory == null) {
            customMarkCombo.setSelectedItem(NONE_STRING);
         }
         else {
            customMarkCombo.setSelectedItem(factory);
         }
      }
      else {
         customMarkCombo.setSelectedIndex(-1);
      }

      // The width is raised to at least 100 pixels and pinned as the preferred, minimum and
      // maximum size. Once set, getPreferredSize returns this stored value, so later calls keep
      // the width.
      Dimension dim = customMarkCombo.getPreferredSize();
      if (dim.width >= 100) {
         customMarkCombo.setPreferredSize(dim);
      }
      else {
         dim.width = 100;
         customMarkCombo.setPreferredSize(dim);
      }
      customMarkCombo.setMaximumSize(dim);
      customMarkCombo.setMinimumSize(dim);
      customMarkCombo.addActionListener(this);
   }
   
   // enable mark controls
   private void enableMarkControls(boolean enable) {
      registrationCB.setEnabled(enable);
      cropCB.setEnabled(enable);
      outlineCB.setEnabled(enable);
      customMarkCombo.setEnabled(enable);
      customMarkLabel.setEnabled(enable);
      markPanel.setEnabled(enable);
      
      if(!enable) {
         registrationCB.setSelected(false);
         cropCB.setSelected(false);
         outlineCB.setSelected(false);
      }
   }

   // Action Listener
   @Override
   public void actionPerformed(ActionEvent ae) {
      if (updating.get()) {
         return;
      }
      
      // -----------------------------------------------------------------
      // SourceMarks
      if (ae.getSource() == registrationCB) {
         for(ISource source : sources) {
            // keep all other marks, then re-add the registration mark if selected
            ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
            // Every existing mark except registration marks is kept, then one new
            // RegistrationSourceMarkFactory is added if the box is ticked, so repeated clicks
            // never pile up duplicates.
            for (ISourceMarkFactory factory : new ArrayList<ISourceMarkFactory>(source.getSourceMarks())) {
               if (!(factory instanceof RegistrationSourceMarkFactory)) {
                  marks.add(factory);
               }
            }
            if (registrationCB.isSelected()) {
               marks.add(new RegistrationSourceMarkFactory());
            }
            source.setSourceMarks(marks, MarkCommandType.REGISTRATION);
         }
         return;
      }
      else if (ae.getSource() == cropCB) {
         // Same replace-by-kind scheme as the registration branch, for crop marks, sent as a CROP
         // command.
         for(ISource source : sources) {
            // keep all other marks, then re-add the crop mark if selected
            ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
            for (ISourceMarkFactory factory : new ArrayList<ISourceMarkFactory>(source.getSourceMarks())) {
               if (!(factory instanceof CropSourceMarkFactory)) {
                  marks.add(factory);
               }
            }
            if (cropCB.isSelected()) {
               marks.add(new CropSourceMarkFactory());
            }
            source.setSourceMarks(marks, MarkCommandType.CROP);
         }
         return;
      }
      else if (ae.getSource() == outlineCB) {
         // Same replace-by-kind scheme as the registration branch, for outline marks, sent as an
         // OUTLINE command.
         for(ISource source : sources) {
            // keep all other marks, then re-add the outline mark if selected
            ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
            for (ISourceMarkFactory factory : new ArrayList<ISourceMarkFactory>(source.getSourceMarks())) {
               if (!(factory instanceof OutlineSourceMarkFactory)) {
                  marks.add(factory);
               }
            }
            if (outlineCB.isSelected()) {
               marks.add(new OutlineSourceMarkFactory());
            }
            source.setSourceMarks(marks, MarkCommandType.OUTLINE);
         }
         return;
      }
      
      // -----------------------------------------------------------------
      // Custom Marks

      else if (ae.getSource() == customMarkCombo) {

         // Index -1 is the mixed state set by updateCombo, so nothing is written.
         if(customMarkCombo.getSelectedIndex() == -1) {
            return;
         }

         Object itemSelected = customMarkCombo.getSelectedItem();
         // When none or a non-factory item is chosen, custom marks are removed and no new one is
         // added.
         boolean custom = itemSelected != null && !itemSelected.equals(NONE_STRING) && itemSelected instanceof ISourceMarkFactory;

         for (ISource source : sources) {
            // keep all other marks, then add the selected custom mark if any
            ArrayList<ISourceMarkFactory> marks = new ArrayList<ISourceMarkFactory>();
            for (ISourceMarkFactory factory : new ArrayList<ISourceMarkFactory>(source.getSourceMarks())) {
               if (!(factory instanceof CustomCropMarkFactory)) {
                  marks.add(factory);
               }
            }
            if (custom) {
               // The same factory instance goes to every source, which is what lets updateCombo
               // match the sources by identity afterwards.
               marks.add((ISourceMarkFactory) itemSelected);
            }
            source.setSourceMarks(marks, MarkCommandType.CUSTOM);
         }
         return;
      }

      
   }

   @Override
   public void receiveMessage(Object publisher, Message message) {
      // Rebuilds the items from the provider with the listener detached, so refilling does not
      // apply a mark; updateProxy then selects the entry that matches the sources.
      if(message instanceof CustomCropMarkUpdatedMessage || message instanceof CustomCropMarkDeletedMessage) {
         customMarkCombo.removeActionListener(this);
         customMarkCombo.removeAllItems();
         customMarkCombo.addItem(NONE_STRING);
         if(CustomMarkProvider.getAllCustomMarks() != null) {
            for(ISourceMarkFactory customCrop : CustomMarkProvider.getAllCustomMarks()) {
               customMarkCombo.addItem(customCrop);
            }
         }
         customMarkCombo.addActionListener(this);
         updateProxy(null);
      }
   }

}
