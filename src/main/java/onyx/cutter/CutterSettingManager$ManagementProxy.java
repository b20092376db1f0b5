package onyx.cutter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

/**
 * user interface to manager cutter settings (configurations).
 */
class CutterSettingManager$ManagementProxy extends JPanel implements ActionListener,
    ListSelectionListener, IVisualProxy {

  private static final long serialVersionUID = -2291449577023557626L;

  private boolean constructed = false;

  final CutterSettingManager settingManager;

  public CutterSettingManager$ManagementProxy(CutterSettingManager settingManager) {
      super();
      this.settingManager = settingManager;
  }

  
  
  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void updateProxy(Object parent) {
    
    // The child components are built only on the first update, and later updates only reload.
    if(!this.constructed) {
      this.setOpaque(false);
      this.setLayout(new StackedBorderLayout(5, 5));
    
      
      // This requires the manager to have a non-null cutter.
      this.add(
          this.settingManager.cutter.getCutterSetting()
              .createProxy(ICutterSetting.CONFIGURATION_UI,
                  UIType.UI_NORMAL));
      this.constructed = true;
    }
    this.loadSettings();
    
    
    

  }

  /**
   * This method does nothing at present.
   */
  public void loadSettings() {
   

  }

 

  @Override
  public void actionPerformed(ActionEvent ae) {

  }

  

  private void updateSelectionButtons() {
   
  }

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    this.updateSelectionButtons();
  }

}
