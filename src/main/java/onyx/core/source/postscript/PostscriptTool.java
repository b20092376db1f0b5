/*
 * Swing panel that lets the user choose whether every page or one page of a single vector source
 * is marked for printing, and writes that choice to the source's pages when Apply is pressed.
 * setSources loads the tool from the current selection: it records the page count, works out the
 * page from the pages already set to print, picks the matching radio button and then runs
 * updateProxy, which enables or greys the controls. The radio buttons and the page field keep
 * pageNum current, with -1 meaning all pages. applyPrintableSourcePages turns pageNum into each
 * page's print policy and publishes a SourcePageDataChangedMessage for each page it changes; the
 * tool also subscribes to that message, so its own publications trigger another enable check.
 */
package onyx.core.source.postscript;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import onyx.core.source.ISource;
import onyx.core.source.ISourceAccepter;
import onyx.core.source.ISourcePage;
import onyx.core.source.SourceState;
import onyx.core.source.messages.SourcePageDataChangedMessage;
import onyx.core.util.ITool;
import onyx.framework.controls.textfields.IntegerTextField;
import onyx.framework.localization.LanguageResourceKey;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.messenger.ISubscriber;
import onyx.framework.messenger.Message;
import onyx.framework.messenger.Messenger;
import onyx.framework.ui.ToolPanelUI;
import onyx.framework.utils.ImageUtil;

@LanguageResourceKey(value = "core/sourcetool/postscript")
public class PostscriptTool extends JPanel implements ActionListener, ISourceAccepter, ITool, ISubscriber {
   private static final long serialVersionUID = -8315169926716264581L;

   /**
    * Holds at most one source, because setSources only adds a source that is the sole, vector
    * member of the given collection; every action here also requires exactly one source.
    */
   private ArrayList<ISource> sources;

   private TitledBorder multiPageBorder;
   private JRadioButton renderAllButton;
   private JRadioButton renderPageButton;
   IntegerTextField pageField;
   /**
    * Read by applyPrintableSourcePages; when a single page is picked through the field or radio
    * button it is first clamped into 1..numPages by validatePageNumber.
    */
   int pageNum; // note: -1 means to render all
   /**
    * Page count of the held source, or 0 when none is held; it is the upper bound in
    * validatePageNumber and the number shown in pagesLabel.
    */
   private int numPages;
   private JButton applyButton;
   private JLabel pagesLabel;

   /**
    * Label colours from the look and feel; enableControls uses them to switch the multipage border
    * title between its active and greyed looks.
    */
   private Color fg = UIManager.getDefaults().getColor("Label.foreground"); 
   private Color fgd = UIManager.getDefaults().getColor("Label.disabledForeground");
   /**
    * Mirrors the render-all radio button; set from pageNum in setSources and from the button in
    * actionPerformed.
    */
   private boolean renderAll; 

   public PostscriptTool() {
      ToolPanelUI.setStackedBorderPanel(this);
      sources = new ArrayList<ISource>();
      renderAll = true;

      add(createMultiPagePanel(), BorderLayout.NORTH);
      add(createApplyPanel(), BorderLayout.SOUTH);
      // Because of this subscription, both other publishers and this tool's own apply step re-run
      // enableControls(true).
      Messenger.subscribe(this, SourcePageDataChangedMessage.MESSAGE_SOURCE_PAGE_DATA_CHANGED);
   }

   private JPanel createMultiPagePanel() {
      multiPageBorder = ToolPanelUI.getTitledBorder(getString("multipage_options"));

      JPanel multiPagePanel = ToolPanelUI.getStackedBorderTitledPanel(multiPageBorder);
      renderAllButton = ToolPanelUI.getRadioButton(getString("render_all"));
      renderAllButton.addActionListener(this);
      renderAllButton.setSelected(true);
      renderPageButton = ToolPanelUI.getRadioButton(getString("render_page"));
      renderPageButton.addActionListener(this);

      ButtonGroup renderButtonGroup = new ButtonGroup();
      renderButtonGroup.add(renderAllButton);
      renderButtonGroup.add(renderPageButton);

      pageField = new IntegerTextField("1", 2);
      // The verifier never rejects input: it clamps the typed value into 1..numPages, writes it
      // back, and updates pageNum only while the single-page button is selected. Example: with 5
      // pages, typing 9 becomes 5 and typing 0 becomes 1.
      pageField.setInputVerifier(new InputVerifier() {
         public boolean verify(JComponent input) {
            int currentPage = pageField.getValue();
            int newPage = validatePageNumber(currentPage);
            pageField.setValue(newPage);
            if (renderPageButton.isSelected()) {
               pageNum = newPage;
            }
            return true;
         }
      });

      // re-validate the page number on every key stroke
      pageField.addKeyListener(new KeyAdapter()  {
         public void keyReleased(KeyEvent ke){
            // shouldYieldFocus runs verify, so clamping happens as each key is released and not
            // only when focus leaves the field.
            pageField.getInputVerifier().shouldYieldFocus(pageField);
         }
      });
      
      // Every size hint is fixed to a 10-pixel width so the box layout keeps the field narrow; the
      // height stays the field's natural height.
      Dimension size = new Dimension(10, pageField.getPreferredSize().height);
      pageField.setSize(size);
      pageField.setPreferredSize(size);
      pageField.setMaximumSize(size);
      pageField.setMinimumSize(size);
      // Starts disabled because render-all is selected above.
      pageField.setEnabled(renderPageButton.isSelected());

      // Placeholder text until updatePagesLabel shows the real page count.
      pagesLabel = ToolPanelUI.getLabel("/ 1");

      JPanel explictPageSelection = ToolPanelUI.getPanel();
      explictPageSelection.setLayout(new BoxLayout(explictPageSelection, BoxLayout.X_AXIS));
      explictPageSelection.add(renderPageButton);
      explictPageSelection.add(pageField);
      explictPageSelection.add(pagesLabel);
      explictPageSelection.add(Box.createHorizontalGlue());

      multiPagePanel.add(renderAllButton, BorderLayout.NORTH);
      multiPagePanel.add(explictPageSelection, BorderLayout.NORTH);
      return multiPagePanel;
   }

   private JPanel createApplyPanel() {
      applyButton = ToolPanelUI.getButton(getString("apply"), null);
      applyButton.addActionListener(this);
      return ToolPanelUI.getGlueCenterPanel(applyButton);
   }

   /**
    * Does nothing unless exactly one source is held. A page should print when pageNum is -1 or
    * equals its page number, and only pages whose policy actually changes are updated and
    * announced. Example: pageNum 2 over pages 1..3 turns page 2 on and pages 1 and 3 off.
    */
   private void applyPrintableSourcePages() {
      if(sources == null || sources.size() != 1) {
         return;
      }
      for (ISourcePage p : sources.get(0).getSourcePageList()) {
         boolean currentPolicy = p.isToBePrinted();
         boolean newPolicy = pageNum == -1 || pageNum == p.getPageNumber();
         if (currentPolicy != newPolicy) {
            p.setPrintPolicy(newPolicy);
            Messenger.publish(this, new SourcePageDataChangedMessage(p));
         }
      }
   }

   /**
    * Clamps into 1..numPages, checking the upper bound last, so with numPages 0 any input returns
    * 0. Example: with numPages 4, -3 maps to 1, 7 maps to 4 and 3 stays 3.
    */
   final int validatePageNumber(int pageNumber) {
      if (pageNumber <= 0) {
         pageNumber = 1;
      }
      if (pageNumber > numPages) {
         pageNumber = numPages;
      }
      return pageNumber;
   }

   /**
    * The loop body runs at most once. Each failed check clears enable, and continue re-tests the
    * condition, which then drops to the disabling code below. Passing all three checks (one
    * source, vector, not UNINTERPRETED) enables the controls and returns. Disabling also resets
    * pageNum to -1 and selects render-all.
    */
   private void enableControls(boolean enable) {

      while(enable) {
         if (sources.size() != 1) {
            enable = false;
            continue;
         }
         if (!sources.get(0).isVector()) {
            enable = false;
            continue;
         }
         if (sources.get(0).getSourceState() == SourceState.UNINTERPRETED) {
            enable = false;
            continue;
         }


         multiPageBorder.setTitleColor(fg);
         renderAllButton.setEnabled(true);
         renderPageButton.setEnabled(true);
         applyButton.setEnabled(true);
         // The page field and its label follow the single-page button, so re-enabling keeps them
         // greyed while render-all is selected.
         pageField.setEnabled(renderPageButton.isSelected());
         updatePagesLabel();
         pagesLabel.setEnabled(renderPageButton.isSelected());
         return;

      }

      pageNum = -1; // render all
      renderAllButton.setSelected(true);
      
      multiPageBorder.setTitleColor(fgd);
      renderAllButton.setEnabled(false);
      renderPageButton.setEnabled(false);
      applyButton.setEnabled(false);
      pageField.setEnabled(false);
      pagesLabel.setEnabled(false);
   }

   private void updatePagesLabel() {
      pagesLabel.setText("/ " + numPages);
   }

   // ITool
   @Override
   public String getToolName() {
      return getString("postscript_tool_name");
   }

   @Override
   public ImageIcon getToolIcon() {
      return ImageUtil.createImageIcon(this.getClass(), "images/source_postscript_tool.png");
   }

   @Override
   public JMenu getToolMenu() {
      return null;
   }

   @Override
   public JComponent getComponent() {
      return this;
   }

   /**
    * The proxy argument is ignored; enableControls(true) repeats the one-source check along with
    * the vector and state checks.
    */
   public void updateProxy(Object proxy) {
      if(sources == null || sources.size() != 1) {
         enableControls(false);
         return;
      }
      enableControls(true);
   }

   /**
    * Any page-data change re-evaluates enablement, including the messages this tool publishes in
    * applyPrintableSourcePages.
    */
   public void receiveMessage(Object p, Message m) {
      if (m instanceof SourcePageDataChangedMessage) {
         enableControls(true);
      }
   }
   
   private static String getString(String key) {
      ResourceProvider rp = ResourceProvider.Factory.getInstance();
      return rp.getString(PostscriptTool.class, key);
   }

   // Action Listener
   @Override
   public void actionPerformed(ActionEvent ae) {
      // Radio clicks only update pageNum and the field's enabled state; nothing is written to the
      // source until Apply is clicked.
      Object source = ae.getSource();
      if(source instanceof JRadioButton) {
         if(sources == null || sources.size() != 1) {
            // don't do anything if rad buttons selected with no source...
            return;
         }
         renderAll = renderAllButton.isSelected();
         if(renderAll) {
            pageNum = -1;
         }
         else {
            // Switching to a single page takes the field's current value after clamping, so here
            // pageNum stays within 1..numPages whenever numPages is at least 1.
            pageNum = validatePageNumber(pageField.getValue());
         }
         pageField.setEnabled(!renderAll);
         return;
      }

      // Process Clicks
      if (source instanceof JButton) {
         if(source == applyButton) {
            applyPrintableSourcePages();
         }
         return;
      }

   }

   // ISourceAccepter
   @Override
   public void setSources(Collection<ISource> sources) {
      // State is reset before the new selection is inspected, so a rejected or empty selection
      // leaves pageNum at -1 and numPages at 0.
      pageNum = -1; // render all pages as default;
      numPages = 0;
      this.sources.clear();

      if(sources != null && sources.size() == 1) {
         ISource s = sources.iterator().next();
         if(s.isVector()) {

            this.sources.add(s);
            int checkedCount = 0;
            // only enable if source is vector and does not have multiple pages checked for print.
            for (ISourcePage p : s.getSourcePageList()) {
               if (p.isToBePrinted()) {
                  checkedCount++;
                  // pageNum ends as the last printable page found, so a single printable page
                  // preselects single-page mode for that page.
                  pageNum = p.getPageNumber();
               }

            }
            // Example: with pages 1 and 3 marked for print, checkedCount is 2, so pageNum goes
            // back to -1 and render-all is chosen; with only page 3 marked, pageNum is 3.
            if(checkedCount > 1) {
               pageNum = -1; // page num will be set back correctly on click of radio button...
            }
            numPages = s.getSourcePageList().size();
         }
         else {
            pageNum = -1; // don't render specific pages if passed image source
         }
      }

      // The field never shows a value below 1, even when pageNum is -1.
      pageField.setValue(pageNum > 0 ? pageNum : 1);
      renderAll = pageNum <= 0;
      if (renderAll) {
         renderAllButton.setSelected(true);
      }
      else {
         renderPageButton.setSelected(true);
      }
      updatePagesLabel();
      // updateProxy runs last so enablement is judged against the state just set.
      updateProxy(null);
   }


}
