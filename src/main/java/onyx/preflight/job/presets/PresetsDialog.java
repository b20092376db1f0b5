/*
 * Shows a form for naming and describing a new preset and choosing its options, then builds a
 * Preset from that input when the user accepts. The constructor wires the view and registers this
 * object as its own button listener, so accept, cancel and help below run from the dialog's
 * buttons. After the dialog closes, callers check okPressed and read getPreset.
 */
package onyx.preflight.job.presets;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import onyx.core.source.ISource;
import onyx.core.source.ISourcePage;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

@LanguageResourceKey("preflight/presets")
public class PresetsDialog extends BasicDialog implements BasicDialog.DialogListener 
{
  /**
   * Set only on a successful accept; cancel and help leave it false.
   */
  private boolean okPressed = false;
  private JTextField presetEdit;
  private JTextArea descriptionEdit;
  /**
   * Stays null until accept builds a preset, so getPreset returns null after cancel or help.
   */
  private Preset preset;
  /**
   * The same object is handed to PresetOptionsPanel and later to the new Preset, so choices made
   * in the panel end up in the result without copying.
   */
  private PresetOptions options;
  private PresetContainer parent;
  private ISource source;
  private ISourcePage sourcePage;
  
  public PresetsDialog(PresetContainer parent, ISource source, ISourcePage sourcePage)
  {
    this.parent = parent;
    this.source = source;
    this.sourcePage = sourcePage;
    
    preset = null;
    options = new PresetOptions();
    
    setTitle(getString("new_preset"));
    setView(createUI());
    setAcceptVisible(true);
    setCancelVisible(true);
    // Automatic disposal is off so accept can keep the dialog open after a bad name or a declined
    // overwrite; each handler calls dispose itself.
    setDisposeOnAction(false);
    setDefaultButton(0);
    setResizable(true);
    setListener(this);
    showDialog(true);
  }
  
  protected String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(PresetsDialog.class, key);
  }
  
  private JPanel createUI()
  {
    JPanel main;
    
    main = new JPanel();
    main.setLayout(new StackedBorderLayout());
    main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   
    presetEdit = new JTextField(20);
    main.add(new JLabel(getString("preset_name_colon")), "North");
    main.add(presetEdit, "North");
    main.add(Box.createVerticalStrut(5), "North");
    
    descriptionEdit = new JTextArea(2, 20);
    descriptionEdit.setFont(presetEdit.getFont());
    descriptionEdit.setWrapStyleWord(true);
    descriptionEdit.setLineWrap(true);
    main.add(new JLabel(getString("description_colon")), "North");
    main.add(new JScrollPane(descriptionEdit), "North");
    main.add(Box.createVerticalStrut(10), "North");
    
    main.add(new PresetOptionsPanel(options, source, sourcePage), "North");
    main.add(new JLabel(getString("check_items")));
    
    return main;
  }
  
  public Preset getPreset()
  {
    return preset;
  }
  
  public boolean okPressed()
  {
    return okPressed;
  }

  @Override
  public void accept() 
  {
    String name = presetEdit.getText();
    
    // An empty name shows a message and leaves the dialog open for another try.
    if ((name != null) && !name.isEmpty())
    {
      Preset overwritePreset = null;
      ArrayList<Preset> presets = parent.getPresets();
      
      for (Preset preset : presets)
      {
        // Names match case-insensitively, so an existing "Proof" conflicts with a typed "proof".
        // Only the first match is handled: confirming breaks out, declining returns with the
        // dialog still open and nothing changed.
        if (preset.getName().equalsIgnoreCase(name))
        {
          // JOptionPane gives OK_OPTION and YES_OPTION the same value, so pressing OK passes this
          // test.
          if (JOptionPane.showConfirmDialog(dialog, getString("preset_exists"), "", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION)
          {
            overwritePreset = preset;
            break;
          }
          else
          {
            return;
          }
        }
      }
      
      // The replaced preset is taken out of the parent's list here, but the new preset is not
      // added; the caller receives it through getPreset.
      if (overwritePreset != null)
        presets.remove(overwritePreset);
          
      this.preset = new Preset(name, descriptionEdit.getText(), options);
      dispose();
      okPressed = true;
    }
    else
    {
      JOptionPane.showMessageDialog(dialog, getString("enter_name"));
    }
  }

  @Override
  public void cancel() 
  {
    dispose();
  }

  @Override
  public void help()
  {
    // Help closes the dialog the same way as cancel, leaving okPressed false.
    dispose();
  }
}
