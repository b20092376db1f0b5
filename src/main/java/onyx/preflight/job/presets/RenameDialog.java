/*
 * Lets the user change the name and description of an existing preset, editing that Preset object
 * in place rather than creating a new one. The form opens filled with the preset's current values.
 * On accept, a name clash with another preset in the parent's list asks whether to overwrite, and
 * a confirmed overwrite removes the other preset. Callers check okPressed once the dialog closes.
 */
package onyx.preflight.job.presets;

import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.ui.BasicDialog;

@LanguageResourceKey("preflight/presets")
public class RenameDialog extends BasicDialog implements BasicDialog.DialogListener 
{
  private boolean okPressed = false;
  private PresetContainer parent;
  private JTextField presetEdit;
  private JTextArea descriptionEdit;  
  /**
   * The preset being edited; accept changes this object directly.
   */
  private Preset preset;
  
  public RenameDialog(Preset preset, PresetContainer parent)
  {
    this.preset = preset;
    this.parent = parent;
    
    setTitle(getString("new_preset"));
    setView(createUI());
    setAcceptVisible(true);
    setCancelVisible(true);
    setDisposeOnAction(false);
    setDefaultButton(0);
    setListener(this);
    showDialog(true);
  }
  
  private JComponent createUI()
  {
    JPanel main;
    
    main = new JPanel();
    main.setLayout(new StackedBorderLayout());
    main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   
    presetEdit = new JTextField(preset.getName(), 20);
    main.add(new JLabel(getString("preset_name_colon")), "North");
    main.add(presetEdit, "North");
    main.add(Box.createVerticalStrut(5), "North");
    
    descriptionEdit = new JTextArea(preset.getDescription(), 2, 20);
    descriptionEdit.setFont(presetEdit.getFont());
    descriptionEdit.setWrapStyleWord(true);
    descriptionEdit.setLineWrap(true);
    main.add(new JLabel(getString("description_colon")), "North");
    main.add(new JScrollPane(descriptionEdit), "North");
    
    return main;
  }
  
  public boolean okPressed()
  {
    return okPressed;
  }
  
  private String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(RenameDialog.class, key);
  }

  @Override
  public void accept()
  {
    String name = presetEdit.getText();
    
    // An empty name shows a message and keeps the dialog open without changing the preset.
    if ((name == null) || name.isEmpty())
    {
      JOptionPane.showMessageDialog(dialog, getString("enter_name"));
      return;
    }
    
    Preset overwritePreset = null;
    ArrayList<Preset> presets = parent.getPresets();
      
    for (Preset preset : presets)
    {
      // The preset being renamed is skipped by identity, so changing "Proof" to "PROOF" never
      // reports a clash with itself.
      if ((preset != this.preset) && (preset.getName().compareToIgnoreCase(name) == 0))
      {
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
    
    if (overwritePreset != null)
      presets.remove(overwritePreset);
      
    // The preset keeps its place in the list; only its name and description change.
    this.preset.setName(name);
    this.preset.setDescription(descriptionEdit.getText());
    
    okPressed = true;
    dispose();
  }

  @Override
  public void help() {}

  @Override
  public void cancel() 
  {
    dispose();
  }
}
