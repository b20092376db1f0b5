/*
 * Holds a zoom factor clamped to a range, by default 1.0 within 0.01 to 16.
 */
package onyx.framework.ui;

public class Zoom {
	private double value;
	private double minValue;
	private double maxValue;
	
	public Zoom(){
		value = 1.0;
		minValue = .01;
		maxValue = 16;
	}
	
	public Zoom(double value){
		this();
		setValue(value);
	}

	public Zoom(double value, double minValue, double maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		setValue(value);
	}
	
	/**
	 * Clamps instead of rejecting: with the default bounds, 20 becomes 16 and 0 becomes 0.01.
	 */
	public void setValue(double value){
		if(value < minValue){
			this.value = minValue;
		}else if(value > maxValue){
			this.value = maxValue;
		}else{
			this.value = value;
		}
	}
	
	public double getValue(){
		return value;
	}
	
	public double getMin(){
		return minValue;
	}
	
	public double getMax(){
		return maxValue;
	}
	
	/**
	 * Clamps again after deserialization.
	 */
	private Object readResolve() { setValue(value); return this; }; 
	
}
