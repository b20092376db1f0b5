/*
 * Runs a wizard dialog that walks through an ordered list of steps, showing one step's component
 * at a time between a title and Back/Next buttons. The constructor sizes every page to the largest
 * step size, and doWizard builds and shows the first page. next() and back() move curComponent
 * along stepList and rebuild the same panel for the new step. Going past the last step calls
 * finish(), which hands the shared result object to every step in list order. Going back from the
 * first step, or closing the window, calls cancel(), which callers can read through getCancel().
 */
package onyx.core.source.variabledata;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import onyx.framework.controls.layout.StackedBorderLayout;
import onyx.framework.ui.BasicDialog;
import onyx.framework.utils.DimensionUtil;

public abstract class BasicWizard extends BasicDialog implements IWizardComponent
{
    /**
     * The step on screen. It starts at the first list entry, so an empty step list makes the
     * constructor throw IndexOutOfBoundsException.
     */
    IWizardComponent curComponent;
    private List<IWizardComponent> stepList;
    /**
     * Largest size over all steps, built from a 0x0 start through DimensionUtil.getMax, so the
     * page keeps one preferred size while the user moves between steps.
     */
    private Dimension maxSize;

    private JPanel curPanel;
    /**
     * Set only by cancel() and never cleared, so it stays true for the life of this dialog.
     */
    private boolean cancel;


    private IWizardComponent.VariableDataWizardResult result;

    public BasicWizard(Component c, java.util.List<IWizardComponent> stepList
            , IWizardComponent.VariableDataWizardResult result)
    {
        super(c, true);

        // getWizardTitle is called from the superclass constructor body, before any subclass field
        // initialisers run, so a subclass implementation must not depend on its own fields.
        setTitle(getWizardTitle());
        setWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent event)
            {
                cancel();
            }

        });

        this.stepList = stepList;

        maxSize = new Dimension(0, 0);
        for (IWizardComponent step : stepList)
        {
            maxSize = DimensionUtil.getMax(maxSize, step.getMaxSize());
        }

        this.result = result;

        curComponent = stepList.get(0);
    }



    public void doWizard()
    {
        // The page is built before pack() so that pack sizes the dialog to the first step.
        addCurrentUi();
        setResizable(true);
        pack();
        showDialog(true);
    }



    private void addCurrentUi()
    {
        // The panel is reused and emptied; the buttons and title are rebuilt for each step because
        // their labels and enabled state depend on the current position.
        if (curPanel != null)
        {
            curPanel.removeAll();
        }
        else
        {
            curPanel = new JPanel();
        }

        JButton next, back;

        String nextText;

        if (getNext() == null)
            nextText = VariableDataTool.getString("wizard_finish");
        else
            nextText = VariableDataTool.getString("wizard_next") + " >";

        next = new JButton(nextText);
        next.setFocusable(false);
        next.setMargin(new Insets(4,5,4,6));
        next.setOpaque(false);
        next.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                next();
            }

        });

        back = new JButton("< " + VariableDataTool.getString("wizard_back"));
        back.setFocusable(false);
        back.setMargin(new Insets(4,5,4,6));
        back.setOpaque(false);
        back.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                back();
            }

        });
        if (getBack() == null)
        {
            back.setEnabled(false);
        }

        JPanel buttonPanel;
        buttonPanel = new JPanel();
        buttonPanel.add(back);
        buttonPanel.add(next);
        Dimension buttonSize = buttonPanel.getPreferredSize();

        curPanel.setLayout(new StackedBorderLayout(5,5));
        curPanel.add(buttonPanel, "South");

        Dimension pSize = new Dimension(maxSize);
        pSize.width = Math.max(pSize.width, buttonSize.width);
        // Page size is the largest step size widened to fit the buttons, plus the button height:
        // 400x300 steps with a 180x35 button row give 400x335.
        pSize.height += buttonSize.height;

        JPanel titlePanel;
        titlePanel = new JPanel();
        JLabel title = new JLabel(curComponent.getWizardTitle());
        titlePanel.add(title);

        curPanel.add(titlePanel, "North");
        curPanel.add(curComponent.getComponent(), "Center");

        curPanel.setPreferredSize(pSize);

        setView(curPanel);
        setWindowPosition();
    }



    /**
     * indexOf finds the first equal entry, so a step listed twice always resolves to its first
     * position. It returns null on the last step, which relabels the button as finish and makes
     * next() end the wizard.
     */
    private IWizardComponent getNext()
    {
        int index;
        if ((index = stepList.indexOf(curComponent)) + 1 == stepList.size())
            return null;

        return stepList.get(index + 1);
    }

    private IWizardComponent getBack()
    {
        int index;
        index = stepList.indexOf(curComponent);
        if (index == 0)
            return null;

        return stepList.get(index - 1);
    }



    /**
     * The step being left and the step being entered are both handed the shared result before the
     * new page is built.
     */
    public void next()
    {
        curComponent.handleResult(result);
        curComponent = getNext();
        if (curComponent == null)
        {
            finish();
            return;
        }
        curComponent.handleResult(result);
        addCurrentUi();
        pack();
    }



    public Dimension getMaxSize()
    {
        return maxSize;
    }



    /**
     * Back from the first step cancels. The Back button is disabled there, so only a direct call
     * reaches that case.
     */
    public void back()
    {
        curComponent = getBack();
        if (curComponent == null)
        {
            cancel();
            return;
        }
        addCurrentUi();
        pack();
    }



    /**
     * Every step, visited or not, receives the result in list order before the dialog hides.
     */
    private void finish()
    {
        handleResult(result);
        showDialog(false);
    }

    public void cancel()
    {
        showDialog(false);
        cancel = true;
    }



    public boolean getCancel()
    {
        return cancel;
    }



    public void updateProxy(Object proxy)
    {
    }



    /**
     * Delegates to each step in stepList order.
     */
    public void handleResult(IWizardComponent.VariableDataWizardResult result)
    {
        for (Iterator<IWizardComponent> itr = stepList.iterator(); itr.hasNext();)
        {
            itr.next().handleResult(result);
        }
    }



    public JComponent getComponent()
    {
        return curComponent.getComponent();
    }

}
