/*
 * Swing panel for editing an ImageAnnotation's fit setting on a private copy of the properties,
 * with a PreviewPanel below the fit button. Each fit change is written into the copy and then the
 * preview is redrawn; getProperties hands back the edited copy.
 */
package onyx.core.source.variabledata;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import onyx.framework.ui.ImageFit;
import onyx.framework.ui.ImageFit.ImageFitButton;
import onyx.framework.ui.ToolPanelUI;

/** Simple panel to edit parameters of ImageAnnotation.
 */
class ImageEditPanel extends JPanel implements ActionListener
{
  private static final long serialVersionUID = 2005957809908000987L;

  /**
   * Read directly by PreviewPanel, so it must be set before the preview panel is created.
   */
  ImageAnnotationProperties myProperties;

  private ImageFitButton fitButton;

  PreviewPanel previewPanel;

  /**
   * The image shown in the preview; PreviewPanel reads it in its constructor.
   */
  ImageAnnotationRipable previewRip;

  private boolean updating;

  public ImageEditPanel(ImageAnnotationProperties props, ImageAnnotationRipable previewRip)
  {
    myProperties = new ImageAnnotationProperties(props);
    this.previewRip = previewRip;
    
    previewPanel = new PreviewPanel(this);

    // Suppresses action handling while the components are built and added.
    updating = true;


    ToolPanelUI.setStackedBorderPanel(this);
    add(createToolsPanel(), BorderLayout.NORTH);
    add(previewPanel, BorderLayout.SOUTH);

    updating = false;
  }

  public ImageAnnotationProperties getProperties()
  {
    return myProperties;
  }

  private JPanel createToolsPanel()
  {
    // ---  Fit

    {
      fitButton = new ImageFitButton(myProperties.fit);        
      fitButton.addActionListener(this);
      // The button reports each selection change and closes on it, so a fit change takes effect
      // immediately.
      fitButton.setNotifyOnSelectionChange(true);
      fitButton.setCloseOnSelectionChange(true);
    }

    JPanel res = ToolPanelUI.getGlueLeftPanel(fitButton, null);
    res.setBorder(BorderFactory.createEtchedBorder());

    return res;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    if (updating)
      return;

    if (evt.getSource() == fitButton)
    {
      // A null selection keeps the current fit, but the preview is still refreshed.
      ImageFit fit = (ImageFit) fitButton.getSelectedIdentifier();
      if (fit != null)
        myProperties.fit = fit;
    }

    updatePreviewPanel();
  }


  private void updatePreviewPanel()
  {
    if (updating)
      return;

    previewPanel.updatePreview();
  }

}
