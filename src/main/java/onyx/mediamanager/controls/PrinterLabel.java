/*
 * Builds one clickable, selectable label per printer for the printer strip. Each label shows the
 * printer's text and an icon chosen by mode and active state. Clicking a label switches the
 * application's active printer, and dragging it scrolls the strip. Each label keeps its own
 * selection flag, and the click handler keeps it exclusive by walking the owning panel's
 * printerLabels list. Colours, mode and scroll pane are all read from the owning PrinterPanel,
 * which sets its colours before it creates any label.
 */
package onyx.mediamanager.controls;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import onyx.framework.activeobject.IResponse;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.ui.OnyxApp;
import onyx.framework.utils.ImageUtil;
import onyx.mediamanager.MediaManagerApp;
import onyx.mediamanager.updates.PrinterUpdateManager;
import onyx.printer.IPrinter;

class PrinterLabel extends JLabel
{
  private static final long serialVersionUID = 4914029136655603267L;
  /**
   * Drives both the background colour and whether paintComponent draws the pointer triangle.
   */
  private boolean selected = false;
  final PrinterPanel printerPanel;
  /**
   * Set on each mouse press and read on every drag event, so drag distance is measured from the
   * press point.
   */
  Point dragStart;
  
  public PrinterLabel(PrinterPanel printerPanel, final IPrinter printer)
  {
    super(printer.toString());
    this.printerPanel = printerPanel;
    // In productivity mode only inactive printers get an icon. Otherwise every printer gets one,
    // picked by active state, with the text placed under it.
    if (printerPanel.productivityMode)
    {
      this.setBorder(BorderFactory.createEmptyBorder(4, 10, 8, 10));
      if (!printer.isActive())
      {
        ImageIcon image = ImageUtil.createImageIcon(PrinterPanel.class, "images/close_16.png");
        if (image != null)
        {
          this.setIcon(image);
        }
      }
    }
    else
    {
      this.setBorder(BorderFactory.createEmptyBorder(8, 10, 2, 10));
      ImageIcon image = null;
      if (printer.isActive())
        image = ImageUtil.createImageIcon(PrinterPanel.class, "images/printer.png");
      else
        image = ImageUtil.createImageIcon(PrinterPanel.class, "images/printer_dis.png");
      if (image != null)
      {
        this.setIcon(image);
      }
      this.setVerticalTextPosition(SwingConstants.BOTTOM);
      this.setHorizontalTextPosition(SwingConstants.CENTER);
    }
    
    if (!printer.isActive())
      this.setToolTipText(printerPanel.getString("printing_disabled"));
    // Opaque so the background chosen by setSelected is actually filled.
    this.setOpaque(true);
    setSelected(false);
    
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent evt)
      {
        // Clicking the already active printer does nothing. Otherwise this label becomes the only
        // selected one before the switch is handed to a Worker.
        if (!printer.equals(MediaManagerApp.getActivePrinter()))
        {
          for (PrinterLabel label : PrinterLabel.this.printerPanel.printerLabels)
          {
            label.setSelected(PrinterLabel.this.equals(label));
          }
          new Worker(new IWorkMessage()
          {
            public void performWork(Worker worker)
            {
              OnyxApp.setProperty("ActivePrinter", printer.getName());
              MediaManagerApp.setUILocked(true, true);
              try
              {
                // commitProperties and the update-manager call run only if setActivePrinter
                // returns normally. The finally block releases the UI lock either way.
                MediaManagerApp.setActivePrinter(printer);
                OnyxApp.commitProperties();
                PrinterUpdateManager.setPrinter(this, printer);
              }
              finally
              {
                MediaManagerApp.setUILocked(false);
              }
            }
          }, new IResponse()
          {
            public void respond()
            {
            }
          });
          
        }
      }
      
      @Override
      public void mousePressed(MouseEvent evt)
      {
        dragStart = evt.getPoint();
      }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      @Override
      public void mouseDragged(MouseEvent evt)
      {
        // Moves the scroll bar opposite to the drag: pressing at x=50 and dragging to x=30 adds
        // 20, shifting the labels left.
        int newValue = PrinterLabel.this.printerPanel.scrollPane.getHorizontalScrollBar().getValue() + (dragStart.x - evt.getX());
        PrinterLabel.this.printerPanel.scrollPane.getHorizontalScrollBar().setValue(newValue);
      }
    });
  }
  
  public void setSelected(boolean selected)
  {
    this.selected = selected;
    if (selected)
      this.setBackground(printerPanel.selectedColor);
    else
      this.setBackground(printerPanel.normalColor);
    
    // Repaints the whole panel, not just this label.
    printerPanel.repaint();
  }
  
  public boolean isSelected()
  {
    return selected;
  }
  
  @Override
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // Selected labels get the shading plus a pointer triangle, then return early so the shading
    // loop below is not drawn a second time.
    if (selected)
    {
      Graphics2D g2 = (Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      // getWidth() / 2 is integer division, so a width of 101 gives 50.
      int centerPoint = Math.round(this.getWidth() / 2);
      // Eight one-pixel lines fade from alpha 205 at the edge (sin 11.25° ≈ 0.195) to 0 on the
      // eighth line (sin 90° = 1). Productivity mode shades the bottom rows; otherwise the top
      // rows are shaded.
      for (int index = 0; index < 8; index++)
      {
        double radian = Math.toRadians((double)(index + 1) / 8.0 * 90.0);
        int opacity = (int)(255.0 - 255.0 * Math.sin(radian));
        g.setColor(new Color(80, 80, 80, opacity));
        if (this.printerPanel.productivityMode)
          g.drawLine(0, this.getHeight() - index - 1, this.getWidth(), this.getHeight() - index - 1);
        else
          g.drawLine(0, index, this.getWidth(), index);
      }
      
      Polygon p = new Polygon();
      // Productivity mode draws a 20-wide, 7-high triangle in the desktop colour rising from the
      // bottom edge. Otherwise a 28-wide, 10-high triangle in the toolbar colour hangs from the
      // top edge.
      if (this.printerPanel.productivityMode)
      {
        g.setColor(printerPanel.desktopColor);
        p.addPoint(centerPoint - 10, this.getHeight());
        p.addPoint(centerPoint + 10, this.getHeight());
        p.addPoint(centerPoint, this.getHeight() - 7);
      }
      else
      {
        g.setColor(printerPanel.toolbarColor);
        p.addPoint(centerPoint - 14, 0);
        p.addPoint(centerPoint + 14, 0);
        p.addPoint(centerPoint, 10);
      }
      g2.fill(p);
      return;
    }
    // Unselected labels get only the edge shading.
    for (int index = 0; index < 8; index++)
    {
      double radian = Math.toRadians((double)(index + 1) / 8.0 * 90.0);
      int opacity = (int)(255.0 - 255.0 * Math.sin(radian));
      g.setColor(new Color(80, 80, 80, opacity));
      if (this.printerPanel.productivityMode)
        g.drawLine(0, this.getHeight() - index - 1, this.getWidth(), this.getHeight() - index - 1);
      else
        g.drawLine(0, index, this.getWidth(), index);
    }
  }
}
