/*
 * Presents and edits the bleed border of every selected source: its border type, color, four
 * padding sides, a uniform-padding lock and whether marks sit outside the border. setSources
 * attaches the panel as a change listener to each source and calls updateProxy, which reads the
 * borders into the controls; with several sources, values that differ are shown as blank, mixed or
 * unselected. While updateProxy runs, the updating flag makes actionPerformed and stateChanged
 * ignore the events the controls fire. A user edit writes the new value into each source's border
 * and passes it back through setSourceBorder, tagged with a BleedCommandType. Admin-settings
 * messages re-run setDisplayUnits, and two nested classes draw and cycle the padding lock.
 */
package onyx.core.source.sourcebleed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.core.padding.Padding;
import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.SourceBorder;
import onyx.core.source.SourceChangeListener;
import onyx.core.util.ITool;
import onyx.framework.color.colorchooser.OnxColorChooserConfigureButton;
import onyx.framework.color.colorspace.OnxColor;
import onyx.framework.controls.checkboxes.TristateCheckBox;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.controls.spinners.InchEdit;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messages.AdminSettingsChangedMessage;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.OnyxApp;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

/**
 * Acts as the panel itself, as the listener for its own controls, as a listener on each selected
 * source and as a messenger subscriber, so one object owns the selection and every way it gets
 * updated.
 */
@LanguageResourceKey("core/sourcetool/sourcebleed")
public class SourceBleedTool extends JPanel implements ActionListener,
    ChangeListener, ISourceAccepter, SourceChangeListener, ITool, ISubscriber
{
  private static final long serialVersionUID = 8783788751625287121L;

  /**
   * Lock states kept by LockButton: 0 lets each side differ, 1 keeps all four sides equal, 2 shows
   * a multi-selection whose sources disagree. LockButton.setState and LockToolTipUpdater use the
   * literals 0, 1 and 2, so these values must stay as they are.
   */
  private static final int ALLOW_DIS_SCALING = 0;
  private static final int DONT_ALLOW_DIS_SCALING = 1;
  private static final int MIXED_DIS_SCALING = 2;

  /**
   * Never null: it starts empty and setSources only replaces or clears it. updateProxy and both
   * event handlers rely on calling size() on it without a null check.
   */
  private ArrayList<ISource> sources;
  
  private JLabel typeLabel;
  private JComboBox<SourceBorder.BorderType> typeCombo;

  private JLabel colorLabel;
  private OnxColorChooserConfigureButton colorButton;
  
  private JPanel sizePanel;
  private TitledBorder sizeBorder;
  private JLabel sizeTLabel;
  private JLabel sizeLLabel;
  private JLabel sizeRLabel;
  private JLabel sizeBLabel;
  private InchEdit sizeTSpinner;
  private InchEdit sizeLSpinner;
  private InchEdit sizeRSpinner;
  private InchEdit sizeBSpinner;
  private LockPanel lockPanel;
  /**
   * Package-private because LockPanel's constructor assigns it. It stays null until
   * createSizePanel has built the LockPanel, so nothing may touch it before that call.
   */
  LockButton lockButton;
  
  private TristateCheckBox placeMarksOutside;
  
  /**
   * Field initializers run before the constructor body, so fg is already read from UIManager here.
   * The constructor then replaces a missing value.
   */
  Color fg = UIManager.getDefaults().getColor("Label.foreground");
  Color fgd;
  
  /**
   * True only while updateProxy is writing values into the controls, so that the listener
   * callbacks this fires are not sent back to the sources.
   */
  private AtomicBoolean updating;

  public SourceBleedTool()
  {
    // If the look and feel defines no label colors, fg falls back to gray and the disabled color
    // falls back to fg.brighter(). This keeps both colors non-null for the size border title and
    // for LockPanel.paint.
    if(fg == null)
      fg = Color.GRAY;
    fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
    if(fgd == null)
      fgd = fg.brighter();
    updating = new AtomicBoolean(false);
    sources = new ArrayList<ISource>();
    
    // set up the main panel
    setLayout(new StackedBorderLayout());
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // Every part is added at "North" in the StackedBorderLayout, so they stack from top to bottom
    // in the order they are added: type and color, a 5-pixel gap, the sizes, then the placement
    // checkbox.
    add(createTypePanel(), "North");

    add(Box.createVerticalStrut(5), "North");

    add(createSizePanel(), "North");
    
    placeMarksOutside = new TristateCheckBox(getString("placement"));
    placeMarksOutside.addActionListener(this);
    add(placeMarksOutside, "NorthLeft");

    // Must run after createSizePanel, because it configures the four spinners that method creates.
    setDisplayUnits();
    // Subscribes only to the admin-settings message, which receiveMessage handles by refreshing
    // the units and precision.
    Messenger.subscribe(this, AdminSettingsChangedMessage.MESSAGE_ADMIN_SETTINGS_CHANGED);
  }

  private JPanel createTypePanel()
  {
    // set up the type panel
    JPanel returnPanel = new JPanel();
    returnPanel.setLayout(new BoxLayout(returnPanel, BoxLayout.Y_AXIS));
    returnPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    JPanel typePanel = new JPanel();
    typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.X_AXIS));
    typeLabel = new JLabel(getString("type"));
    typeCombo = new JComboBox<SourceBorder.BorderType>();
    // Each border type is added before the listener is attached. The combo selects its first item
    // as it fills, and that selection would otherwise reach actionPerformed.
    for(SourceBorder.BorderType t : SourceBorder.getAllBorders())
      typeCombo.addItem(t);
    typeCombo.addActionListener(this);
    typePanel.add(typeLabel);
    typePanel.add(Box.createHorizontalGlue());
    typePanel.add(typeCombo);

    JPanel colorPanel = new JPanel();
    colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.X_AXIS));
    colorLabel = new JLabel(getString("color"));
    colorButton = new OnxColorChooserConfigureButton(Color.WHITE, true, null, false, false, null);
    colorButton.addActionListener(this);
    colorPanel.add(colorLabel);
    colorPanel.add(Box.createHorizontalGlue());
    colorPanel.add(colorButton);
    
    // Only widens the combo, never narrows it. For example, with a combo 90 pixels wide and a
    // color button 120 pixels wide, the combo's preferred, maximum and current width all become
    // 120, so the two right-hand controls line up.
    int maxwidth = Math.max(typeCombo.getPreferredSize().width, colorButton.getPreferredSize().width);
    Dimension d = typeCombo.getPreferredSize();
    if(d.width < maxwidth)
    {
      d.width = maxwidth;
      typeCombo.setPreferredSize(d);
      typeCombo.setMaximumSize(d);
      typeCombo.setSize(d);
    }
  
    returnPanel.add(typePanel);
    returnPanel.add(Box.createVerticalStrut(8));
    returnPanel.add(colorPanel);
    
    return returnPanel;
  }

  private JPanel createSizePanel()
  {
    // set up the size panel
    sizeBorder = BorderFactory.createTitledBorder(getString("size"));
    sizePanel = new JPanel();
    sizePanel.setLayout(new StackedBorderLayout(5, 5));
    sizePanel.setOpaque(false);
    Border b = BorderFactory.createEmptyBorder(0, 5, 5, 5);
    sizePanel.setBorder(BorderFactory.createCompoundBorder(sizeBorder, b));

    JPanel sizeValues = new JPanel();
    sizeValues.setLayout(new StackedBorderLayout(5, 5));
    sizeValues.setOpaque(false);
    
    sizeTLabel = ToolPanelUI.getLabel(getString("top"));
    sizeTSpinner = ToolPanelUI.getInchEdit(0d, 10d, .1);
    sizeTSpinner.addChangeListener(this);
    // Rows are stacked top, bottom, left, right. Each row is built by getPanel, with the label on
    // the left and the spinner pushed to the right.
    sizeValues.add(getPanel(sizeTLabel, sizeTSpinner), "North");

    sizeBLabel = ToolPanelUI.getLabel(getString("bottom"));
    sizeBSpinner = ToolPanelUI.getInchEdit(0d, 10d, .1);
    sizeBSpinner.addChangeListener(this);
    sizeValues.add(getPanel(sizeBLabel, sizeBSpinner), "North");

    sizeLLabel = ToolPanelUI.getLabel(getString("left"));
    sizeLSpinner = ToolPanelUI.getInchEdit(0d, 10d, .1);
    sizeLSpinner.addChangeListener(this);
    sizeValues.add(getPanel(sizeLLabel, sizeLSpinner), "North");
    
    sizeRLabel = ToolPanelUI.getLabel(getString("right"));
    sizeRSpinner = ToolPanelUI.getInchEdit(0d, 10d, .1);
    sizeRSpinner.addChangeListener(this);
    sizeValues.add(getPanel(sizeRLabel, sizeRSpinner), "North");

    
    sizePanel.add(sizeValues, "Center");
    
    // Building the LockPanel also creates lockButton and stores it on this tool, so the lock
    // exists from this point on.
    lockPanel = new LockPanel(this);
    
    Dimension d = new Dimension();
    d.width = lockPanel.getPreferredSize().width + 6;
    // Four spinner heights plus 15 pixels make the bracket about as tall as the four size rows.
    // For a spinner 24 pixels high, the panel is 4 × 24 + 15 = 111 pixels tall and 6 pixels wider
    // than the lock button's panel.
    d.height = 4 * sizeTSpinner.getPreferredSize().height + 15;
    
    lockPanel.setSize(d);
    lockPanel.setPreferredSize(d);
    
    sizePanel.add(lockPanel, "EastTop");  
    
    return sizePanel;
  }
  
  /**
   * Puts a on the left and b on the right of one row, with horizontal glue taking up the space
   * between them.
   */
  private JPanel getPanel(JComponent a, JComponent b)
  {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(a);
    p.add(Box.createHorizontalGlue());
    p.add(b);
    return p;
  }
  
  /**
   * Replaces the selection and reports the new selection's values in the controls.
   */
  public void setSources(Collection<ISource> selection)
  {
    // Detaches from the previous sources first, so a source that is no longer selected does not
    // keep calling sourceChanged.
    if(sources != null)
    {
      for(ISource s : sources)
        s.removeSourceChangeListener(this);
    }
    
    if(selection != null)
    {
      // Copies the caller's collection into a new list, so later changes to that collection do not
      // change the selection.
      sources = new ArrayList<ISource>(selection);
      for(ISource s : sources)
      {
        s.addSourceChangeListener(this);
      }
    }
    else if(sources != null)
    {
      // A null selection empties the list, and updateProxy then shows the empty, disabled state.
      sources.clear();
    }
    
    // Always refreshes, even for an empty selection, so the controls never show values from a
    // previous selection.
    updateProxy(null);
  }
  
  /**
   * Ignores which source changed and how, and rereads the whole selection, because one change can
   * alter the mixed state of several controls.
   */
  public void sourceChanged(ISource source, boolean moved, boolean sized)
  {
    // a change has been sent from elsewhere and the source has changed, so we need to update
    // the UI to reflect the new source states
    updateProxy(null);
  }
  
  private String getString(String key)
  {
    return ResourceProvider.Factory.getInstance().getString(this.getClass(), key);
  }
  
  public String getToolName()
  {
    return getString("source_tool_name");
  }
  
  public ImageIcon getToolIcon()
  {
    return ImageUtil.createImageIcon(this.getClass(), "images/source_bleed_tool.png");
  }
  
  public JMenu getToolMenu()
  {
    // The tool has no menu of its own.
    return null;
  }
  
  public JComponent getComponent()
  {
    return this;
  }
  
  /**
   * Other message types are ignored.
   */
  public void receiveMessage(Object source, Message message)
  {
    if(message instanceof AdminSettingsChangedMessage)
      setDisplayUnits();    
  }
  
  /**
   * Writes the selection's state into the controls. The source argument is never read, and every
   * caller passes null.
   */
  public void updateProxy(Object source)
  {
    // if only one source is selected, we set the parts of the UI to it's values
    // if there is more than one, we try to intelligently set the parts of the UI
    
    updating.set(true);

    // With no selection, every size is set to 0, everything is disabled and the combo shows
    // BORDER_NONE.
    if(sources.size() == 0)
    {
      // reset to no selection
      SourceBorder sb = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);

      sizeTSpinner.setmmValue(0d);
      sizeLSpinner.setmmValue(0d);
      sizeRSpinner.setmmValue(0d);
      sizeBSpinner.setmmValue(0d);
      enableControls(false);
      enableSizeControls(false);
      enableColorControls(false);
      typeCombo.setSelectedItem(sb.getType());
    }
    else if(sources.size() == 1)
    {
      // set the values from the existing single source
      SourceBorder sb;
      // A source without a border is shown as BORDER_NONE. The controls read from a new
      // SourceBorder built from the source's border, not from the source's own object.
      if(sources.get(0).getSourceBorder() == null)
        sb = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);
      else
        sb = new SourceBorder(sources.get(0).getSourceBorder());

      // enable the values
      sizeTSpinner.setNullDisplay(false);
      
      sizeLSpinner.setNullDisplay(false);
      sizeRSpinner.setNullDisplay(false);
      sizeBSpinner.setNullDisplay(false);
      sizeTSpinner.setmmValue(sb.getPadding().getTopPad());
      sizeLSpinner.setmmValue(sb.getPadding().getLeftPad());
      sizeRSpinner.setmmValue(sb.getPadding().getRightPad());
      sizeBSpinner.setmmValue(sb.getPadding().getBottomPad());
      
      // A uniform border maps to the locked state, 1, and any other border maps to the free state,
      // 0. A single source never shows the mixed state.
      lockButton.setState(sb.getUniformPadding() ? DONT_ALLOW_DIS_SCALING : ALLOW_DIS_SCALING);
      colorButton.setSelectedColor(sb.getColor(), null);
      // The checkbox means "marks outside", which is the opposite of the stored overlap flag.
      placeMarksOutside.setSelected(!sb.getOverlapMarks());
      enableControls(true);
      // Size controls are enabled for any type other than BORDER_NONE. The color is editable only
      // for BORDER_COLORED.
      enableSizeControls(sb.getType() != SourceBorder.BorderType.BORDER_NONE);
      enableColorControls(sb.getType() == SourceBorder.BorderType.BORDER_COLORED);
      typeCombo.setSelectedItem(sb.getType());
    }
    else
    {
      // set the values from the existing multiple sources
      SourceBorder firstBorder, sb;
      
      // Each flag starts true and is cleared when any source differs from the first. The loop also
      // visits the first source, whose comparison with itself leaves every flag unchanged.
      boolean typeAllTheSame = true,
        allTheSameTop = true, allTheSameBottom = true, allTheSameLeft = true, allTheSameRight = true,
        allTheSameColor = true, allTheSameUnified = true, allTheSameOverlap = true;
      
      // get the values from the first one to see what the original values were
      if((firstBorder = sources.get(0).getSourceBorder()) == null)
        firstBorder = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);

      // check all of the other sources to see if any of the values are different
      for(ISource srcAcc : sources)
      {
        if((sb = srcAcc.getSourceBorder()) == null)
          sb = new SourceBorder(SourceBorder.BorderType.BORDER_NONE, null, null);
        
        // Values are compared only while the types match. The first source whose type differs
        // marks all type-dependent values as mixed and ends the scan.
        if(firstBorder.getType() == sb.getType())
        {
          Padding fbp, sbp;
          fbp = firstBorder.getPadding();
          sbp = sb.getPadding();
          
          if(fbp.getTopPad() != sbp.getTopPad())
            allTheSameTop = false;
          if(fbp.getBottomPad() != sbp.getBottomPad())
            allTheSameBottom = false;
          if(fbp.getLeftPad() != sbp.getLeftPad())
            allTheSameLeft = false;
          if(fbp.getRightPad() != sbp.getRightPad())
            allTheSameRight = false;
          if(firstBorder.getColor() != sb.getColor())
            allTheSameColor = false;
          if(firstBorder.getUniformPadding() != sb.getUniformPadding())
            allTheSameUnified = false;
          if(firstBorder.getOverlapMarks() != sb.getOverlapMarks())
            allTheSameOverlap = false;
        }
        else
        {
          // the border types differ, so the type-dependent values are treated as mixed;
          // the overlap flag keeps what has been found so far
          allTheSameTop = allTheSameBottom = allTheSameLeft = allTheSameRight = 
              allTheSameColor = allTheSameUnified = false;
          typeAllTheSame = false;
          break;
        }
      }

      // If the colors differ, the button shows white as a neutral color.
      if(allTheSameColor)
        colorButton.setSelectedColor(firstBorder.getColor(), null);
      else
        colorButton.setSelectedColor(Color.WHITE, null);

      // A spinner whose side differs among the sources shows no value. Its value is set only when
      // every source agrees.
      sizeTSpinner.setNullDisplay(!allTheSameTop);
      sizeLSpinner.setNullDisplay(!allTheSameLeft);
      sizeRSpinner.setNullDisplay(!allTheSameRight);
      sizeBSpinner.setNullDisplay(!allTheSameBottom);
      if(allTheSameTop)
        sizeTSpinner.setmmValue(firstBorder.getPadding().getTopPad());
      if(allTheSameBottom)
        sizeBSpinner.setmmValue(firstBorder.getPadding().getBottomPad());
      if(allTheSameLeft)
        sizeLSpinner.setmmValue(firstBorder.getPadding().getLeftPad());
      if(allTheSameRight)
        sizeRSpinner.setmmValue(firstBorder.getPadding().getRightPad());
      if(allTheSameUnified)
      {
        lockButton.setState(
            firstBorder.getUniformPadding() ? DONT_ALLOW_DIS_SCALING : ALLOW_DIS_SCALING);
      }
      else
      {
        // Disagreeing uniform flags show the mixed icon, state 2.
        lockButton.setState(MIXED_DIS_SCALING);
      }
      // A checkbox with agreeing flags shows the inverted overlap flag, as in the single-source
      // case. Otherwise it shows DONT_CARE.
      if(allTheSameOverlap)
        placeMarksOutside.setState(firstBorder.getOverlapMarks() ? 
            TristateCheckBox.NOT_SELECTED : TristateCheckBox.SELECTED);
      else
        placeMarksOutside.setState(TristateCheckBox.DONT_CARE);
      enableControls(true);
      
      if(typeAllTheSame)
      {
        enableSizeControls(firstBorder.getType() != SourceBorder.BorderType.BORDER_NONE);
        enableColorControls(firstBorder.getType() == SourceBorder.BorderType.BORDER_COLORED);
        typeCombo.setSelectedItem(firstBorder.getType());
      }
      else
      {
        enableSizeControls(false);
        enableColorControls(false);
        // Index -1 leaves the combo with no selected type, because the types disagree.
        typeCombo.setSelectedIndex(-1);
      }
    }
    
    // Cleared only at the end, so every control set above is covered by the guard.
    updating.set(false);
  }
  
  private void enableControls(boolean enable)
  {
    typeCombo.setEnabled(enable);
    typeLabel.setEnabled(enable);
    placeMarksOutside.setEnabled(enable);
  }
  
  /**
   * A disabled TitledBorder does not change its title color by itself, so the title is recolored
   * to fg or the disabled color by hand.
   */
  private void enableSizeControls(boolean enable)
  {
    sizePanel.setEnabled(enable);
    sizeBorder.setTitleColor(enable ? fg : fgd);
    lockPanel.setEnabled(enable);
    sizeTLabel.setEnabled(enable);
    sizeLLabel.setEnabled(enable);
    sizeRLabel.setEnabled(enable);
    sizeBLabel.setEnabled(enable);
    sizeTSpinner.setEnabled(enable);
    sizeLSpinner.setEnabled(enable);
    sizeRSpinner.setEnabled(enable);
    sizeBSpinner.setEnabled(enable);
  }
    
  private void enableColorControls(boolean enable)
  {
    colorLabel.setEnabled(enable);
    colorButton.setEnabled(enable);
    // While disabled, the color button shows the disabled label color instead of a border color.
    if(!enable)
      colorButton.setColor(fgd);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Events fired while updateProxy writes the controls are dropped here. This is what stops a
    // refresh from feeding back into the sources.
    if(updating.get())
      return;
    
    if(e.getSource() == typeCombo)
    {
      // Gives every selected source that already has a border the chosen type. A source with a
      // null border is left without one.
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        SourceBorder.BorderType bt = (SourceBorder.BorderType)typeCombo.getSelectedItem();

        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            sb.setType(bt);
            s.setSourceBorder(sb, BleedCommandType.TYPE);
          }
        }
      }
      // Refreshes the controls so that the enabled size and color controls follow the newly chosen
      // type.
      updateProxy(null);
    }
    else if(e.getSource() == lockButton)
    {
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        // The lock button has already moved to its new state in LockStateCycler before this event
        // is forwarded here.
        int srcLockState = lockButton.getState();
        
        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            // Only state 1 stores a uniform border. States 0 and 2 both store false, so clicking
            // into the mixed state frees the sides in the model.
            sb.setUniformPadding(srcLockState == DONT_ALLOW_DIS_SCALING);
            s.setSourceBorder(sb, BleedCommandType.SIZE);
          }
        }
      }
      updateProxy(null);
    }
    else if(e.getSource() == colorButton)
    {
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        // The chosen color is written to every selected source that has a border. This branch does
        // not call updateProxy afterwards.
        OnxColor col = colorButton.getSelectedColor();
        
        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            sb.setColor(col);
            s.setSourceBorder(sb, BleedCommandType.COLOR);
          }
        }
      }
    }
    else if(e.getSource() == placeMarksOutside)
    {
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        // The local variable shadows the field. A checked box, meaning marks outside, is stored as
        // overlapMarks false.
        boolean placeMarksOutside = this.placeMarksOutside.isSelected();

        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            sb.setOverlapMarks(!placeMarksOutside);
            s.setSourceBorder(sb, BleedCommandType.PLACEMENT);
          }
        }
      }
    }
  }
  
  /**
   * Each spinner writes only its own side, unless the lock makes it set all four sides.
   */
  public void stateChanged(ChangeEvent ce)
  {
    if(updating.get())
      return;
    
    if(ce.getSource().equals(sizeTSpinner))
    {
      // While the spinner reports isChanging, nothing is written, so only a settled value reaches
      // the sources.
      if(sizeTSpinner.isChanging())
        return;
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        // The value (hundredths of a mm) is cut to a whole number, so 280.8 is stored as 280.
        int value = (int)sizeTSpinner.getmmValue();
        
        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            // In state 0 only this side changes. In state 1 or 2 all four sides take the value;
            // for example, entering 500 on top while locked gives padding 500, 500, 500, 500.
            if(lockButton.getState() == ALLOW_DIS_SCALING)
            {
              Padding p = sb.getPadding();
              // The Padding constructor takes top, bottom, left, right. Each handler puts its own
              // value into its own slot and keeps the other three from the current padding.
              sb.setPadding(new Padding(value, p.getBottomPad(), p.getLeftPad(), p.getRightPad()));
            }
            else
              sb.setPadding(new Padding(value, value, value, value));
            s.setSourceBorder(sb, BleedCommandType.SIZE);
          }
        }
      }
    }
    else if(ce.getSource().equals(sizeLSpinner))
    {
      if(sizeLSpinner.isChanging())
        return;
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        int value = (int)sizeLSpinner.getmmValue();

        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            if(lockButton.getState() == ALLOW_DIS_SCALING)
            {
              Padding p = sb.getPadding();
              sb.setPadding(new Padding(p.getTopPad(), p.getBottomPad(), value, p.getRightPad()));
            }
            else
              sb.setPadding(new Padding(value, value, value, value));
            s.setSourceBorder(sb, BleedCommandType.SIZE);
          }
        }
      }
    }
    else if(ce.getSource().equals(sizeRSpinner))
    {
      if(sizeRSpinner.isChanging())
        return;
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        int value = (int)sizeRSpinner.getmmValue();

        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            if(lockButton.getState() == ALLOW_DIS_SCALING)
            {
              Padding p = sb.getPadding();
              sb.setPadding(new Padding(p.getTopPad(), p.getBottomPad(), p.getLeftPad(), value));
            }
            else
              sb.setPadding(new Padding(value, value, value, value));
            s.setSourceBorder(sb, BleedCommandType.SIZE);
          }
        }
      }
    }
    else if(ce.getSource().equals(sizeBSpinner))
    {
      if(sizeBSpinner.isChanging())
        return;
      if(sources.size() > 0)
      {
        ISource s;
        SourceBorder sb;
        int value = (int)sizeBSpinner.getmmValue();
        
        for(ISource srcAcc : sources)
        {
          s = srcAcc;
          if((sb = s.getSourceBorder()) != null)
          {
            if(lockButton.getState() == ALLOW_DIS_SCALING)
            {
              Padding p = sb.getPadding();
              sb.setPadding(new Padding(p.getTopPad(), value, p.getLeftPad(), p.getRightPad()));
            }
            else
              sb.setPadding(new Padding(value, value, value, value));
            s.setSourceBorder(sb, BleedCommandType.SIZE);
          }
        }
      }
    }
  }
  
  private void setDisplayUnits()
  {
    int resolution;
    String propString;
    
    // A missing "metric" property makes parseBoolean return false, so inches are the default.
    if(Boolean.parseBoolean(OnyxApp.getProperty("metric")))
    {
      sizeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      sizeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      sizeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
      sizeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.CENTIMETERS);
    }
    else
    {
      sizeTSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      sizeBSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      sizeLSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
      sizeRSpinner.setDisplay(InchEdit.DISPLAY_TYPE.INCHES);
    }
    
    // A property that is present must be an integer string. Otherwise parseInt throws
    // NumberFormatException and the precision is not applied.
    if((propString = OnyxApp.getProperty("precision")) != null)
    {
      resolution = Integer.parseInt(propString);
    }
    else
    {
      resolution = 1;
      // Writes the default back, so later reads of "precision" find 1.
      OnyxApp.setProperty("precision", "1");
    }
    
    sizeTSpinner.setPrecision(resolution);
    sizeBSpinner.setPrecision(resolution);
    sizeLSpinner.setPrecision(resolution);
    sizeRSpinner.setPrecision(resolution);
  }

  /**
   * Three-state toggle for uniform padding. Its icon follows the state, and each click moves to
   * the next state.
   */
  static class LockButton extends JButton {
    private static final long serialVersionUID = -65598838612491485L;
    int state;
    private Icon lockedIcon;
    private Icon unlockedIcon;
    private Icon mixedIcon;
    final SourceBleedTool tool;

    public LockButton(SourceBleedTool owner) {
      this.tool = owner;
      this.setFocusPainted(false);
      this.setMargin(new Insets(0, 0, 0, 0));
      this.lockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/lock.png");
      this.unlockedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/unlock.png");
      this.mixedIcon = ImageUtil.createImageIcon(SourceBleedTool.class, "images/mixedlock.png");
      // A new button starts locked, state 1. updateProxy replaces this with the selection's state.
      this.setState(1);
      this.setContentAreaFilled(false);
      this.setRolloverEnabled(true);
      // Calls super because this class's own addActionListener ignores every listener. The cycler
      // is therefore the only listener, and it forwards each click to the owner.
      super.addActionListener(new LockStateCycler(this, owner));
      this.addMouseListener(new LockToolTipUpdater(this, owner));
    }

    /**
     * Any value other than 0, 1 or 2 is stored but keeps the previous icon.
     */
    public void setState(int newState) {
      this.state = newState;
      switch(newState) {
      case 0:
        this.setIcon(this.unlockedIcon);
        break;
      case 1:
        this.setIcon(this.lockedIcon);
        break;
      case 2:
        this.setIcon(this.mixedIcon);
        break;
      default:
      }

    }

    public int getState() {
      return this.state;
    }

    // outside listeners are ignored; only the listener registered in the constructor is used
    @Override
    public void addActionListener(ActionListener listener) {
    }

    /**
     * Each click moves the lock state 0 (unlocked) to 1 (locked) to 2 (mixed) and back to 0, then
     * tells the owning tool.
     */
    static class LockStateCycler implements ActionListener {
      final LockButton button;
      final SourceBleedTool owner;

      LockStateCycler(LockButton button, SourceBleedTool owner) {
        this.button = button;
        this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent evt) {
        // Cycles 0 → 1 → 2 → 0. For example, from the mixed state 2 the next value is 3, which
        // wraps to 0.
        int tmp = button.getState() + 1;
        if (tmp > 2) {
          tmp = 0;
        }
        button.setState(tmp);
        // The event's source is this button, which is what lets SourceBleedTool.actionPerformed
        // pick the lock branch.
        owner.actionPerformed(evt);
      }
    }

    /**
     * Updates the tool tip of the lock button, by its state, when the mouse enters it.
     */
    static class LockToolTipUpdater extends MouseAdapter {
      final LockButton button;
      final SourceBleedTool owner;

      LockToolTipUpdater(LockButton button, SourceBleedTool owner) {
        this.button = button;
        this.owner = owner;
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        // Locked offers to free the sides; unlocked and mixed offer to keep them equal.
        if (button.getState() == 1) {
          button.setToolTipText(ResourceProvider.Factory.getInstance().getString(SourceBleedTool.class, "disable_uniform_padding"));
        } else {
          button.setToolTipText(ResourceProvider.Factory.getInstance().getString(SourceBleedTool.class, "enable_uniform_padding"));
        }
      }
    }
  }

  /**
   * Holds the lock button and draws a bracket from the button's top and bottom edges back toward
   * the size rows.
   */
  static class LockPanel extends JPanel {
    private static final long serialVersionUID = 4498534796008958327L;
    final SourceBleedTool tool;

    public LockPanel(SourceBleedTool owner) {
      this.tool = owner;
      this.setOpaque(false);
      this.setLayout(new StackedBorderLayout());
      owner.lockButton = new LockButton(owner);
      this.add(owner.lockButton, "CenterNonStretched");
    }

    @Override
    public void setEnabled(boolean enabled) {
      // Passes the enabled state on to the lock button, so enableSizeControls disables both with
      // one call.
      super.setEnabled(enabled);
      this.tool.lockButton.setEnabled(enabled);
    }

    @Override
    public void paint(Graphics graphics) {
      // Draws after the children, so the lines go on top. Each half is a horizontal edge from x =
      // 0 to the middle, then a vertical line that stops 3 pixels short of the button.
      super.paint(graphics);
      Dimension size = this.getSize();
      Point buttonLocation = this.tool.lockButton.getLocation();
      graphics.setColor(this.isEnabled() ? this.tool.fg : this.tool.fgd);
      graphics.drawLine(0, 0, size.width / 2, 0);
      // With a panel 40 pixels wide and the button at y = 45, the upper vertical line runs at x =
      // 20 from y = 0 to y = 42.
      graphics.drawLine(size.width / 2, 0, size.width / 2, buttonLocation.y - 3);
      graphics.drawLine(0, size.height - 1, size.width / 2, size.height - 1);
      graphics.drawLine(size.width / 2, size.height - 1, size.width / 2, buttonLocation.y + this.tool.lockButton.getHeight() + 3);
    }
  }
}
