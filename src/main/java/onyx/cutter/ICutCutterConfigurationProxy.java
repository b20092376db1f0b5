/*
 * Shows a cutter's description in bold inside a bordered panel, followed by a titled panel that
 * holds the cutter's port setup UI. The components are built on the first updateProxy call, and
 * later calls change nothing.
 */
package onyx.cutter;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIType;

public class ICutCutterConfigurationProxy extends JPanel implements
    IVisualProxy {

  private static final long serialVersionUID = -8009197285299112578L;

  /**
   * Set once the panel has been built, so that repeated updates do not add duplicate components.
   */
  boolean                   constructed      = false;
  
  private final ICutter cutter;

  public ICutCutterConfigurationProxy(ICutter cutter) {
    this.cutter = cutter;
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void updateProxy(Object parent) {
    if (!this.constructed) {
      this.setLayout(new StackedBorderLayout(0, 10));
      Font ft = (new JLabel()).getFont();
      // OR-ing in BOLD makes the text bold while keeping any italic style of the default label
      // font.
      Font newFont = new Font(ft.getName(), ft.getStyle() | Font.BOLD, ft.getSize());

      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createCompoundBorder(
          BorderFactory.createTitledBorder(""), BorderFactory
              .createEmptyBorder()));

      panel.setLayout(new StackedBorderLayout());
      JLabel descLbl = new JLabel(this.cutter.getDescription());
      descLbl.setFont(newFont);
      panel.add(descLbl, "CenterNonStretched");
    

      // port panel
      JPanel portPnl = new JPanel();
      // The port panel's title is a localized string looked up through CutProvider.
      String portLabel = CutProvider
          .getString("port_foldersettings_title");
      portPnl.setBorder(BorderFactory.createCompoundBorder(
          new TitledBorder(portLabel), BorderFactory
              .createEmptyBorder()));
      portPnl.setLayout(new StackedBorderLayout());
      // The cutter supplies the port setup component through its own proxy factory.
      JComponent prox = this.cutter.createProxy(
          ICutter.PORT_SETUP_UI, UIType.UI_NORMAL);


      portPnl.add(prox);
      
      // layout panel
      this.add(panel, "North");

      
     

      
      this.add(portPnl, "North");

      this.constructed = true;
    }

  }

}
