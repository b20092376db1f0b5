/*
 * Builds a Swing panel that shows the printers, drivers, ports and monitors that VirtualPrinter's
 * native enumeration calls return, each in its own fixed-size scrolled list, with a name field and
 * install and uninstall buttons below. Selecting a printer copies its name into the field. Either
 * button passes the field text to VirtualPrinter.installPrinter or uninstallPrinter, shows the
 * result in a dialog, and then re-queries all four lists. The panel itself is the listener for
 * both buttons and for the printer list.
 */
package onyx.core.windows;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class InstallUtil extends JPanel implements ActionListener, ListSelectionListener
{
    private static final long serialVersionUID  = 3187663241207445454L;

    private JList<String> printerList;
    private JList<String> driverList;
    private JList<String> portList;
    private JList<String> monitorList;

    private JButton installButton;
    private JButton uninstallButton;

    /**
     * Holds the printer name used by both buttons; it is filled by selecting a printer or by
     * typing.
     */
    private JTextField printerName;

    public InstallUtil()
    {
        String[] printers   = VirtualPrinter.enumPrinters(null);
        // A null or empty result falls back to an empty list, so the field is never null for the
        // listener code below.
        if(printers != null && printers.length > 0) printerList  = new JList<String>(printers);
        else printerList    = new JList<String>();

        VirtualPrinter.getPrinterDriverDir(null);
        String[] drivers    = VirtualPrinter.enumPrinterDrivers(null);
        if(drivers != null && drivers.length > 0) driverList     = new JList<String>(drivers);
        else driverList     = new JList<String>();

        String[] ports      = VirtualPrinter.enumPorts(null);
        if(ports != null && ports.length > 0) portList  = new JList<String>(ports);
        else portList       = new JList<String>();

        String[] monitors   = VirtualPrinter.enumMonitors(null);
        if(monitors != null && monitors.length > 0) monitorList    = new JList<String>(monitors);
        else monitorList    = new JList<String>();

        JScrollPane printerPane     = new JScrollPane();
        printerPane.setViewportView(printerList);

        JScrollPane driverPane      = new JScrollPane();
        driverPane.setViewportView(driverList);

        JScrollPane portPane        = new JScrollPane();
        portPane.setViewportView(portList);

        JScrollPane monitorPane     = new JScrollPane();
        monitorPane.setViewportView(monitorList);

        // One Dimension is shared as minimum, maximum and preferred size, so BoxLayout keeps every
        // pane at exactly 200 by 300 instead of stretching it.
        Dimension preferred = new Dimension(200, 300);
        printerPane.setPreferredSize(preferred);
        printerPane.setMaximumSize(preferred);
        printerPane.setMinimumSize(preferred);

        driverPane.setPreferredSize(preferred);
        driverPane.setMaximumSize(preferred);
        driverPane.setMinimumSize(preferred);

        portPane.setPreferredSize(preferred);
        portPane.setMaximumSize(preferred);
        portPane.setMinimumSize(preferred);

        monitorPane.setPreferredSize(preferred);
        monitorPane.setMaximumSize(preferred);
        monitorPane.setMinimumSize(preferred);

        installButton   = new JButton("Install Printer");
        uninstallButton = new JButton("Uninstall Printer");

        installButton.addActionListener(this);
        uninstallButton.addActionListener(this);

        // Only the printer list feeds the name field; the driver, port and monitor lists are for
        // display only.
        printerList.addListSelectionListener(this);

        printerName = new JTextField();

        // the four lists side by side, then the buttons below
        JPanel tablePane    = new JPanel();
        tablePane.setLayout(new BoxLayout(tablePane, BoxLayout.X_AXIS));
        tablePane.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        tablePane.add(printerPane);
        tablePane.add(Box.createHorizontalStrut(15));
        tablePane.add(driverPane);
        tablePane.add(Box.createHorizontalStrut(15));
        tablePane.add(portPane);
        tablePane.add(Box.createHorizontalStrut(15));
        tablePane.add(monitorPane);

        JPanel buttonPane   = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.setAlignmentX(JPanel.CENTER_ALIGNMENT);
        buttonPane.add(installButton);
        buttonPane.add(Box.createHorizontalStrut(15));
        buttonPane.add(uninstallButton);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(tablePane);
        add(Box.createVerticalStrut(5));
        add(printerName);
        add(Box.createVerticalStrut(5));
        add(buttonPane);
        add(Box.createVerticalStrut(5));
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Any action source other than the install button takes the uninstall branch; this works
        // because only the two buttons register this listener.
        if(ae.getSource() == installButton)
        {
            // An empty field returns before the refresh below, so no dialog appears and the lists
            // are not re-queried; text of only spaces is not empty and is passed on unchanged.
            if(printerName.getText().equals("")) return;

            if(VirtualPrinter.installPrinter(null, printerName.getText()))
            {
                JOptionPane.showMessageDialog(this, "Printer Installed Successfully");
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Printer Install Failed");
            }
        }
        else
        {
            if(printerName.getText().equals("")) return;

            if(VirtualPrinter.uninstallPrinter(null, printerName.getText()))
            {
                JOptionPane.showMessageDialog(this, "Printer Uninstalled Successfully");
            }
            else
            {
                JOptionPane.showMessageDialog(this, "Printer Uninstall Failed");
            }
        }

        // Each list is replaced only when its enumeration returns at least one entry; a null or
        // empty result keeps the previously shown entries.
        String[] printers   = VirtualPrinter.enumPrinters(null);
        if(printers != null && printers.length > 0) printerList.setListData(printers);

        String[] driver     = VirtualPrinter.enumPrinterDrivers(null);
        if(driver != null && driver.length > 0) driverList.setListData(driver);

        String[] ports      = VirtualPrinter.enumPorts(null);
        if(ports != null && ports.length > 0) portList.setListData(ports);

        String[] monitors   = VirtualPrinter.enumMonitors(null);
        if(monitors != null && monitors.length > 0) monitorList.setListData(monitors);

        // The lists are revalidated and repainted together after all four queries, so the display
        // updates at once.
        printerList.revalidate();
        printerList.repaint();

        driverList.revalidate();
        driverList.repaint();

        portList.revalidate();
        portList.repaint();

        monitorList.revalidate();
        monitorList.repaint();
    }

    @Override
    public void valueChanged(ListSelectionEvent lse)
    {
        // setListData in actionPerformed clears the selection, which fires this listener with
        // nothing selected; this guard keeps the field text in that case instead of overwriting
        // it.
        if(printerList.isSelectionEmpty()) return;

        // The list uses JList's default selection mode, which allows several rows;
        // getSelectedValue then returns the selected row with the lowest index.
        printerName.setText(printerList.getSelectedValue());
    }
}
