/*
 * Builds a dialog showing printer status from a PrinterStatusReport: the device, the current media
 * name, the media width and a row of ink columns. The constructor reads the report once.
 * createInkPanel builds one column per ink record, and getColor picks each column's colour. A null
 * report or a missing field leaves that label with only its caption.
 */
package onyx.core.printer.hp8000;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import onyx.printer.PrintUtils;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.WindowPosition;
import onyx.framework.ui.OnyxApp;

public class HP8000PrinterStatus extends BasicDialog {
	File file;
	
	PrinterStatusReport report;
	
	public HP8000PrinterStatus(String device,PrinterStatusReport report) {
		super(OnyxApp.getOwningFrame(),true);
		this.report = report;
		JPanel view = new JPanel();
		view.setLayout(new BoxLayout(view,BoxLayout.Y_AXIS));
		view.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		String s = PrintUtils.getString("device");
		s += "   "+device;
		view.add(new JLabel(s));
		view.add(Box.createVerticalStrut(5));
		
		s = PrintUtils.getString("media");
		MediaRecord mediaRecord = null;
		// The assignment inside the condition runs only for a non-null report; when no media
		// matches the current reg number, the label keeps only its caption.
		if (report!=null && (mediaRecord=report.getCurrentMediaRecord())!=null &&
				mediaRecord.name!=null) {
		    s += "   "+mediaRecord.name;
		}
		view.add(new JLabel(s));
		view.add(Box.createVerticalStrut(5));
		
		s = PrintUtils.getString("page_size");
		if (report!=null && report.printerInfo!=null &&
				report.printerInfo.mediaWidth!=null) {
		    s += "   "+report.printerInfo.mediaWidth;
		}
		view.add(new JLabel(s));
		view.add(Box.createVerticalStrut(5));
		
		JPanel inkPanels = new JPanel();				
		// With one fixed row, GridLayout derives the column count from the children, so all ink
		// columns share one row however many inks there are.
		inkPanels.setLayout(new GridLayout(1,6,5,0));
		
		Border padding = BorderFactory.createEmptyBorder(5,5,5,5);
		Border title = BorderFactory.createTitledBorder(PrintUtils.getString("ink_levels"));
		Border border = BorderFactory.createCompoundBorder(title,padding);
		inkPanels.setBorder(border);		
		inkPanels.setAlignmentX(LEFT_ALIGNMENT);		
		
		if (report!=null && report.inks!=null) {
		    for (InkRecord ir : report.inks) {
			    Color c = getColor (ir);
			    // Each amount string is truncated separately: total "775.6" and used "120.9" give
			    // 775 - 120 = 655 ml left. A null or non-numeric amount throws from the
			    // constructor.
			    int   initAmnt = Double.valueOf(ir.totalAmount).intValue();
			    int   amntLeft = initAmnt -  Double.valueOf(ir.usedAmount).intValue();
			    inkPanels.add(createInkPanel(ir.color,c,amntLeft,initAmnt));
		    }
		}
		view.add(inkPanels);
		setView(view);
		setTitle(PrintUtils.getString("printer_status"));		
		setPosition(WindowPosition.CENTERWINDOW);		
	}
	private JPanel createInkPanel(String color,Color c,int ml,int totalML) {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p,BoxLayout.Y_AXIS));
		p.setBorder(BorderFactory.createTitledBorder(""));
		p.setAlignmentX(CENTER_ALIGNMENT);
		JLabel lbl;
		// BoxLayout takes no constraints, so the BorderLayout positions have no effect; children
		// stack in the order added: name, bar, millilitres, percentage.
		p.add(lbl = new JLabel(color),BorderLayout.NORTH);
		lbl.setAlignmentX(CENTER_ALIGNMENT);
		
		JPanel p1 = new JPanel();
		p1.setAlignmentX(CENTER_ALIGNMENT);
		p1.setLayout(new StackedBorderLayout());
		JProgressBar bar = new JProgressBar(JProgressBar.VERTICAL,0,totalML);				
		bar.setAlignmentX(CENTER_ALIGNMENT);
		bar.setValue(ml);		
		bar.setForeground(c);		
		p1.add(bar,BorderLayout.CENTER);
		p.add(p1);
		JLabel lbl1;
		p.add(lbl1 = new JLabel(Integer.toString(ml)+" ml"),BorderLayout.SOUTH);
		lbl1.setAlignmentX(CENTER_ALIGNMENT);
		
		// 655 / 775 = 0.845... formats as 84.5%, with at most one decimal. A zero total gives NaN
		// or infinity, printed with the format's own symbol.
		double amnt = (double)ml / (double)totalML;
		NumberFormat f = NumberFormat.getPercentInstance();
		f.setMinimumFractionDigits(0);
		f.setMaximumFractionDigits(1);
		JLabel lbl2;
		p.add(lbl2 = new JLabel(f.format(amnt)),BorderLayout.SOUTH);
		lbl2.setAlignmentX(CENTER_ALIGNMENT);
		
		return p;
	}
	private Color getColor (InkRecord record) {
		// Matches are exact and case-sensitive; other names fall back to black, and a null name
		// throws.
		if (record.color.equals("Cyan")) {
			return Color.CYAN;
		}		
		if (record.color.equals("Yellow")) {
			return Color.YELLOW;
		}
		if (record.color.equals("Magenta")) {
			return Color.MAGENTA;
		}
		if (record.color.equals("Black")) {
			return Color.BLACK;
		}		
		if (record.color.equals("Light Cyan")) {
			return new Color(192,255,255);
		}
		if (record.color.equals("Light Magenta")) {
			return new Color(255,192,255);
		}
		return Color.BLACK;
	}
}
