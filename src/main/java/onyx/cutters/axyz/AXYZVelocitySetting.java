package onyx.cutters.axyz;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import onyx.cutters.languages.hpgl2.HPGL2CommandBuilder;
import onyx.cutters.languages.hpgl2.HPGLSetting;
import onyx.framework.activeobject.ActiveObjectDelegate;
import onyx.framework.activeobject.IActiveMessage;
import onyx.framework.activeobject.IActiveObjectDelegate;
import onyx.framework.ui.IVisualProxy;
import onyx.framework.ui.UIProperty;
import onyx.framework.ui.UIType;
import onyx.framework.utils.ByteString;

/**
 * Adds the velocity command to the commandstream for the hpgl cutter
 */
public class AXYZVelocitySetting extends HPGLSetting {

   private int min;
   private int max;
   private int stepSize;
   private int value;
   private boolean enabled;
   protected transient IActiveObjectDelegate activeDelegate;
   

   /** Sets up the transient fields and enables the setting */
   private AXYZVelocitySetting() {
      // Runs before the fields are set so activeDelegate exists for later setValue calls; the
      // setting starts enabled.
      initTransients(); 
      
      this.enabled = true;
   }
   
   /** Create a new instance of this with the passed in values */
   public AXYZVelocitySetting( int min, int max, int value, int stepSize ) {
      this();
      
      this.min = min;
      this.max = max;
      this.stepSize = stepSize;
      this.value = value;
   }
   
   /** 
    * Set up the transient fields of instances of this object
    */
   @Override
   public void initTransients() {
      super.initTransients();
      
      activeDelegate = ActiveObjectDelegate.getActiveDelegate();
   }
   
   /**
    * Change the value field of this obj
    * @param value new value
    */
   private void setValue(final int value) {
      
      // If the call is not on the active object's thread, queueActiveMethod queues this same call
      // to run there and returns true; only the queued run, where it returns false, writes the
      // field and refreshes proxies.
      if ( activeDelegate.queueActiveMethod( new IActiveMessage() {
         public void performAction() {
            setValue(value);
         }
      })) {
         return;
      }
      
      this.value = value;
      proxyManager.updateProxies();
   }
   
   /**
    * overridden method from the base object that gives visual proxies for
    * an Object.
    *
    * @param  property UIProperty, which Proxy to return
    * @param  type     UIType, does nothing to this type of object
    * @return JComponent
    */
   @Override
   public JComponent createProxy( UIProperty property, UIType type ) {
      if ( property == HPGLSetting.CONFIGURATION_UI ) {
         return proxyManager.addProxy( new ConfigurationProxy() );
      }

      // Any property other than the configuration UI gets an empty panel that is not registered
      // with the proxy manager.
      return new JPanel();
   }

   /**
    * Return a ByteString that holds the command that should be sent to the
    * cutter
    */
   public ByteString toByteString() {
      if (!enabled) {
         // A disabled setting adds nothing to the command stream; the argument 1 is the
         // ByteString's initial size, not content.
         return new ByteString(1); // empty byteString
      }
      
      return HPGL2CommandBuilder.VelocitySelect(value, true);
   }
   
   /**
    * This is the visual proxy for the  object
    *
    * @see             onyx.framework.ui.IVisualProxy
    */
   private class ConfigurationProxy extends JPanel
   implements ActionListener, ChangeListener, IVisualProxy {

      private static final long serialVersionUID = 6052252783232625978L;
      
      boolean constructed      = false;
      JCheckBox enableCheckBox;
      JSpinner valueSpinner;
      
      private boolean updating = false;
      
      public ConfigurationProxy() {
         
      }

      public JComponent getComponent() {
         return this;
      }

      public void updateProxy( Object object ) {
         // Controls are built on the first update rather than in the constructor, so the spinner
         // model takes min, max and stepSize as they stand when the proxy is first shown.
         if ( ! constructed ) {
            setBorder( BorderFactory.createCompoundBorder( 
                     BorderFactory.createTitledBorder(AXYZCutter.getString("velocity")),
                     BorderFactory.createEmptyBorder(5,5,5,5)));

            setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
            
            JLabel label = new JLabel( AXYZCutter.getString("enable") );
            
            enableCheckBox = new JCheckBox();
            enableCheckBox.addActionListener(this);
            
            // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max, so
            // the constructor arguments must keep value within that range.
            valueSpinner = new JSpinner( new SpinnerNumberModel
                        (value, min, max, stepSize));
            valueSpinner.addChangeListener( this );
            
            add( Box.createHorizontalGlue() );
            add( label );
            add( enableCheckBox );
            add( Box.createHorizontalStrut( 5 ));
            add( valueSpinner );
            add( Box.createHorizontalGlue() );

            constructed = true;
         }
         
         // Setting the spinner value fires stateChanged; the updating flag stops that echo from
         // calling setValue and refreshing every proxy again.
         updating = true;
         enableCheckBox.setSelected( enabled );
         valueSpinner.setEnabled( enabled );
         valueSpinner.setValue( value );
         updating = false;
      }

      @Override
      public void stateChanged( ChangeEvent ae ) {
         if (updating)
            return;
         
         if (ae.getSource() == valueSpinner) {
            // The model was built from int arguments, so its value is an Integer and the cast
            // holds.
            Integer integer = (Integer) this.valueSpinner.getValue();
            setValue( integer.intValue());
         }
      }
      
      @Override
      public void actionPerformed(ActionEvent ae) {
         
         if (ae.getSource() == enableCheckBox) { 
            // The enabled flag is written here directly on the Swing thread, unlike the value,
            // which goes through the active delegate, and no other proxies are refreshed.
            enabled = this.enableCheckBox.isSelected();
            this.valueSpinner.setEnabled(enabled);
         }
          
      }

   }   

}
