package onyx.cutserver;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import onyx.cutfile.ICutLayer;
import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.ui.BasicDialog.DialogListener;

/**
 * Move the path to the selected layer.
 */
class MovePathDialog extends BasicDialog implements ListSelectionListener, DialogListener
{
   private boolean okPressed = false;
   private JList<ICutLayer> layerList;
   final CutJobPreviewUI owner;
   
   /**
    * Constructor.
    *
    * @param owner The preview UI that owns this dialog.
    */
   public MovePathDialog(CutJobPreviewUI owner)
   {
      super();
      this.owner = owner;
      setAcceptVisible(true);
      // Accept stays disabled until a layer is picked, so getCutLayer is not null once OK has been
      // pressed.
      enableAcceptButton(false);
      setCancelVisible(true);
      setDefaultButton(0);
      setCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setListener(this);

      JPanel view = new JPanel();
      view.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      view.setLayout(new StackedBorderLayout(3, 3));
      JLabel prompt = new JLabel(owner.getString("select_new_layer"));
      view.add(prompt, "NorthLeft");

      Vector<ICutLayer> layers = new Vector<ICutLayer>();
      
      // The list takes the current layers of the job's cut file when the dialog is built, and
      // later layer changes do not show up in it.
      for (ICutLayer layer: owner.job.getCutFile().getLayers())
      {
         layers.add(layer);
      }
      
      layerList = new JList<ICutLayer>(layers);
      layerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      layerList.setVisibleRowCount(10);
      layerList.addListSelectionListener(this);
      JScrollPane scroller = new JScrollPane(layerList);
      view.add(scroller);
      setView(view);
      // The owner reads okPressed and getCutLayer as soon as the constructor returns, so this call
      // must block until the dialog is closed.
      setVisible(true);
   }

   /**
    * Gets the selected cut layer. 
    *
    * @return ICutLayer Selected cutlayer.
    */
   public ICutLayer getCutLayer()
   {
      return layerList.getSelectedValue();
   }
   
   /**
    * Returns true if OK was selected.
    *
    * @return True if OK.
    */
   public boolean okPressed()
   {
      return okPressed;
   }

   /**
    * Handle OK.
    */
   public void accept()
   {
      // Cancel and closing the window leave this flag false, so no move takes place.
      okPressed = true;
   }
   
   /**
    * Handle Cancel.
    */
   public void cancel()
   {
   }
   
   /**
    * Handle Help.
    */
   public void help()
   {
   }
   
   /**
    * Called when the selection of the list changes.
    *
    * @param e event.
    */
   @Override
   public void valueChanged(ListSelectionEvent e)
   {
      enableAcceptButton(layerList.getSelectedIndex() != -1);
   }
}
