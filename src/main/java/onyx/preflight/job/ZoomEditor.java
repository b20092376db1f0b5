package onyx.preflight.job;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.ComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The Class ZoomEditor.
 */
class ZoomEditor extends BasicComboBoxEditor implements ComboBoxEditor
{		
	final BasicPreview preview;

	/**
	 * Constructor.
	 */
	public ZoomEditor(BasicPreview preview)
	{
		this.preview = preview;
		
		editor.setSelectedTextColor(Color.WHITE);
	}

	/**
	 * Method to set the text in the zoom combo.
	 */
	public void setText(String text)
	{
		// Only a real text change clears drag-zoom, so re-setting the same zoom keeps it.
		if (text.compareTo(editor.getText()) != 0)
		{
			editor.setText(text);
			preview.dragZoomButton.setSelected(false);
		}
	}
	
	@Override
	public void setItem(Object item)
	{
		// ignore the selection from the zoom combo if the editor doesn't have focus
		if (!editor.hasFocus())
			return;
		
		// if one of the extra entries is selected, handle here
		if (preview.zoomCombo.getSelectedIndex() > preview.zoomAmounts.length)
		{
			int index = preview.zoomCombo.getSelectedIndex();
			if (index == preview.zoomAmounts.length + 1)
			{
				preview.zoomToFit();
			}
			else if (index == preview.zoomAmounts.length + 2)
			{
				preview.zoomToPageWidth();
			}
			
			DecimalFormat decimalFormat = new DecimalFormat();
			decimalFormat.setMaximumFractionDigits(BasicPreview.precision);							
			String zoom = decimalFormat.format(preview.getZoom() * 100);															
			editor.setText(zoom + '%');
			return;
		}
		
		if (item != null)
		{
			// the text from the item
			String text = item.toString();
			String newText = null;
			
			// a preset zoom amount was selected
			if (item instanceof Number)
			{
				// get the zoom amount and directly set it
				double zoom = ((Double)item).doubleValue();

				// adjust to the min/max values for zoom
				double minzoom = preview.pageManager.getMinimumZoom();
				if (zoom < minzoom)
					zoom = minzoom;
				
				double maxzoom = preview.pageManager.getMaximumZoom();
				if (zoom > maxzoom)
					zoom = maxzoom;

				// ignore if its the current zoom value
				if (zoom == preview.getZoom())
					return;

				preview.pageManager.setZoom(zoom);
				
				// set the text
				DecimalFormat decimalFormat = new DecimalFormat();
				decimalFormat.setMaximumFractionDigits(BasicPreview.precision);							
				String zoomString = decimalFormat.format(zoom * 100);
				newText = zoomString + '%';				
			}
			else
			{			
				try
				{					
					text = text.trim();
					// A trailing "%" is dropped, but a lone "%" is kept and fails to parse.
					if (text.length()> 1 && text.charAt(text.length()-1) == '%')
						text = text.substring(0, text.length() - 1);
					
					DecimalFormat decimalFormat = new DecimalFormat();
					decimalFormat.setMaximumFractionDigits(BasicPreview.precision);
					
					try
					{
						// parse the text string
						double zoom = decimalFormat.parse(text).doubleValue();
						
						// adjust to the min/max values for zoom
						double min = preview.pageManager.getMinimumZoom() * 100;
						if (zoom < min)
							zoom = preview.pageManager.getMinimumZoom() * 100;
						
						double max = preview.pageManager.getMaximumZoom() * 100;
						if (zoom > max)
							zoom = preview.pageManager.getMaximumZoom() * 100;											
						
						if (preview.getZoom() != zoom / 100)
						{
							preview.pageManager.setZoom(zoom / 100);
						}
						
						newText = decimalFormat.format(zoom) + '%';
					}				
					catch(ParseException pe)
					{					
						newText = decimalFormat.format(preview.pageManager.getZoom() * 100) + '%';
					}		
				}
				catch(NumberFormatException nfe)
				{
					// invalid value, reset the text to the current amount
					DecimalFormat decimalFormat = new DecimalFormat();
					decimalFormat.setMaximumFractionDigits(BasicPreview.precision);							
					String zoom = decimalFormat.format(preview.pageManager.getZoom() * 100);
					newText = zoom + '%';
				}
			}
			
			// set the item
			editor.setText(newText);			
		}
	}
}
