/*
 * Builds the horizontal printer strip: a scroll pane holding one PrinterLabel per printer, flanked
 * by two scroll buttons. The buttons are visible only when the labels are wider than the view. The
 * constructor derives shared colours from the customised desktop colour, orders printers with
 * active ones first, and preselects the active printer's label. The labels read those colours,
 * productivityMode and scrollPane directly from this panel.
 */
package onyx.mediamanager.controls;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import onyx.framework.color.colorspace.ColorUtils;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.utils.Customizer;
import onyx.mediamanager.MediaManagerApp;
import onyx.printer.IPrinter;

@LanguageResourceKey("mediamanager/controls")
public class PrinterPanel extends JPanel implements ActionListener, ComponentListener
{
  private static final long serialVersionUID = -4056066733330809023L;

  Color desktopColor;
  Color normalColor;
  Color selectedColor;
  Color toolbarColor;
  
  /**
   * Kept in display order; PrinterLabel's click handler and both scroll actions walk it.
   */
  ArrayList<PrinterLabel> printerLabels;
  private ScrollButton scrollLeftButton;
  private ScrollButton scrollRightButton;
  JScrollPane scrollPane;
  private PrinterLabelPanel printerLabelPanel;
  /**
   * Cleared on the first resize so the selected label is scrolled into view only once.
   */
  private boolean firstDisplay = true;
  boolean productivityMode;
    
  
  public PrinterPanel(boolean productivityMode)
  {
    this.productivityMode = productivityMode;
    
    Color deskColor = Customizer.getInstance().getColor("desktop_color");
    int deskRed = deskColor.getRed();
    int deskGreen = deskColor.getGreen();
    int deskBlue = deskColor.getBlue();
    // Each channel of the desktop colour is raised by 32 and passed through
    // ColorUtils.createValidColor.
    this.desktopColor = ColorUtils.createValidColor(deskRed + 32, deskGreen + 32, deskBlue + 32);
    // The selected and normal colours move each channel 70% and 60% of the way to 255. For
    // example, a red of 100 becomes 208 and 193.
    this.selectedColor = new Color((int)(deskRed + (double)(255-deskRed) * 0.7), (int)(deskGreen + (double)(255-deskGreen) * 0.7), (int)(deskBlue + (double)(255-deskBlue) * 0.7));
    this.normalColor   = new Color((int)(deskRed + (double)(255-deskRed) * 0.6), (int)(deskGreen + (double)(255-deskGreen) * 0.6), (int)(deskBlue + (double)(255-deskBlue) * 0.6));
    this.toolbarColor = Customizer.getInstance().getColor("toolbar_color");
    
    setLayout(new StackedBorderLayout(0, 0));
    setBackground(normalColor);
    setOpaque(true);

    printerLabelPanel = new PrinterLabelPanel(this);
    printerLabelPanel.setLayout(new StackedBorderLayout());
    printerLabelPanel.setBackground(normalColor);
    printerLabelPanel.setOpaque(true);
    
    scrollPane = new JScrollPane(printerLabelPanel);
    scrollPane.setBorder(null);
    scrollPane.getViewport().setBorder(null);
    // With both bars hidden, scrolling happens only through setValue calls from the buttons, label
    // drags and the first resize.
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    
    printerLabels = new ArrayList<PrinterLabel>();
    
    Collection<IPrinter> printers = MediaManagerApp.getAllPrinters();
    IPrinter activePrinter = MediaManagerApp.getActivePrinter();
    Collection<IPrinter> inactivePrinters = new ArrayList<IPrinter>();
    Collection<IPrinter> activePrinters = new ArrayList<IPrinter>();
    for (IPrinter printer : printers)
    {
      if (printer.isActive())
        activePrinters.add(printer);
      else
        inactivePrinters.add(printer);
    }
    // Active printers come first, then inactive ones, each group keeping the order returned by
    // getAllPrinters.
    activePrinters.addAll(inactivePrinters);
    for (IPrinter printer : activePrinters)
    {
      PrinterLabel label = new PrinterLabel(this, printer);
      printerLabels.add(label);
      printerLabelPanel.add(label, BorderLayout.WEST);
      
      if (activePrinter != null && activePrinter.equals(printer))
        label.setSelected(true);
    }
    // Falls back to the first label when no active printer is set. If one is set but matches no
    // printer, no label is selected.
    if (activePrinter == null && printers.size() > 0)
    {
      printerLabels.get(0).setSelected(true);
    }
    
    scrollLeftButton = new ScrollButton(this, "<");
    scrollLeftButton.setPreferredSize(new Dimension(15, 1));
    scrollLeftButton.addActionListener(this);
    scrollRightButton = new ScrollButton(this, ">");
    scrollRightButton.setPreferredSize(new Dimension(15, 1));
    scrollRightButton.addActionListener(this);
    
    add(scrollLeftButton, BorderLayout.WEST);
    add(scrollPane);
    add(scrollRightButton, BorderLayout.EAST);
    
    addComponentListener(this);
  }
  
  public void actionPerformed(ActionEvent evt)
  {
    // Finds the first label whose right edge reaches the view's left edge and scrolls to that
    // label's start. With 100-px labels at scroll 150 the result is 100. At exactly 100 the first
    // label already matches, so the view steps back to 0.
    if (evt.getSource().equals(scrollLeftButton))
    {
      int xLeftVisible = scrollPane.getHorizontalScrollBar().getValue();
      for(PrinterLabel label : printerLabels)
      {
        Rectangle bounds = label.getBounds();
        if (bounds.x + bounds.width >= xLeftVisible)
        {
          scrollPane.getHorizontalScrollBar().setValue(bounds.x);
          break;
        }
      }
    }
    else if (evt.getSource().equals(scrollRightButton))
    {
      // Finds the first label cut off at the view's right edge and scrolls just far enough to show
      // its right edge. At scroll 0 with a 250-wide view, a label spanning 200–300 gives 0 + 300 −
      // 250 = 50.
      int xLeftVisible = scrollPane.getHorizontalScrollBar().getValue();
      int visibleWidth = scrollPane.getViewport().getBounds().width;
      int xRightVisible = xLeftVisible + visibleWidth;
      for(PrinterLabel label : printerLabels)
      {
        Rectangle bounds = label.getBounds();
        if (bounds.x + bounds.width > xRightVisible)
        {
          scrollPane.getHorizontalScrollBar().setValue(xLeftVisible + (bounds.x + bounds.width) - xRightVisible);
          break;
        }
      }
    }
  }
  
  /**
   * Looks up localised text for the runtime class; PrinterLabel uses it for the disabled tooltip.
   */
  final String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
  }

  public void componentHidden(ComponentEvent evt)
  {
  }

  public void componentMoved(ComponentEvent evt)
  {
  }

  public void componentShown(ComponentEvent evt)
  {
  }

  /**
   * Runs on every resize, so the buttons appear or hide as the panel width changes.
   */
  public void componentResized(ComponentEvent evt)
  {
    Dimension visible = this.scrollPane.getViewport().getSize();
    int totalWidth = printerLabelPanel.getSize().width;
    boolean scrollButtonsVisible = totalWidth > visible.width;
    this.scrollLeftButton.setVisible(scrollButtonsVisible);
    this.scrollRightButton.setVisible(scrollButtonsVisible);
    
    if (firstDisplay)
    {
      firstDisplay = false;
      for(PrinterLabel label : printerLabels)
      {
        if (label.isSelected())
        {
          Rectangle bounds = label.getBounds();
          this.scrollPane.getHorizontalScrollBar().setValue(bounds.x);
          break;
        }
      }
    }
  }
}
