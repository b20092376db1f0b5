/*
 * Shows its children as CardLayout cards and animates moves between neighbouring cards with an
 * ITransition. A move snapshots the current and neighbouring cards into images and starts a Swing
 * Timer that steps the transition on each tick. While the timer runs, the transition is painted
 * over the old card, which stays shown. On completion the timer stops and the layout switches to
 * the new card. Cards are ordered by the order they were added.
 */
package onyx.framework.ui.transitions;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TransitionPanel extends JPanel implements ActionListener{

	private static final long serialVersionUID = -4806663368227103017L;

	private ITransition forwardTransition;
	private ITransition backTransition;
	private ITransition currentTransition = forwardTransition;
	
	private CardLayout cardLayout;
	private Timer timer;
	
	private int currentComponentIndex;
	private ArrayList<JComponent> componentList;
	private ArrayList<String> componentIDList;
	
	private BufferedImage image1;
	private BufferedImage image2;
	
	public TransitionPanel(){
		this(new MorphTransition(), new MorphTransition());
	}
	
	public TransitionPanel(ITransition forwardTransition, ITransition backTransition){
		
		this.forwardTransition = forwardTransition;
		this.backTransition = backTransition;
		
		cardLayout = new CardLayout();
		setLayout(cardLayout);
		currentComponentIndex = 0;
		componentList = new ArrayList<JComponent>();
		componentIDList = new ArrayList<String>();
	}
	
	@Override
	public void add(Component comp, Object constraints){
		super.add(comp, constraints);
		componentList.add((JComponent)comp);
		componentIDList.add((String)constraints);	
	}
	
	public void setForwardTransition(ITransition forwardTransition){
		this.forwardTransition = forwardTransition;
	}
	
	public void setBackTransition(ITransition backTransition){
		this.backTransition = backTransition;
	}
	
	public void beginForwardTransition(){
		if(currentComponentIndex >= (componentList.size() - 1)){
			return;
		}

		Dimension d = componentList.get(currentComponentIndex).getSize();
		// Both images take the current card's size, so the neighbouring card is printed at that
		// size.
		image1 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
		componentList.get(currentComponentIndex).print(image1.getGraphics());
		
		image2 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
		componentList.get(currentComponentIndex + 1).print(image2.getGraphics());
		
		setupTransition(forwardTransition);
		// The index moves before the animation, so endTransition shows the card it points at once
		// the timer completes.
		currentComponentIndex++;
		timer.start();
	}
	
	public void beginBackTransition(){
		if(currentComponentIndex == 0){
			return;
		}

		Dimension d = componentList.get(currentComponentIndex).getSize();
		image1 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
		componentList.get(currentComponentIndex).print(image1.getGraphics());
		
		image2 = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
		componentList.get(currentComponentIndex - 1).print(image2.getGraphics());
		
		setupTransition(backTransition);
		currentComponentIndex--;
		timer.start();
	}
	
	private void endTransition(){
		timer.stop();
		cardLayout.show(this, componentIDList.get(currentComponentIndex));
		updateUI();
	}
	
	private void setupTransition(ITransition transition){
		currentTransition = transition;
		currentTransition.initialize();
		// Each transition gets its own Timer, using the transition's delay as its interval.
		timer = new Timer(currentTransition.getTransitionDelay(), this);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if(timer != null && timer.isRunning()){
			currentTransition.paint(g, getWidth(), getHeight(), image1, image2);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == timer){
			currentTransition.performTransitionStep();
			if(currentTransition.isComplete()){
				endTransition();
			}
			repaint();
		}
	}
}
