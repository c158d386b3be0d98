/*
 * Holds a component, a time and a weight in final fields, compares and hashes them by all three,
 * and prints them in a bracketed form.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {
	public final ComponentName component;
	public final long time;
	public final float weight;
	
	public ComponentTimeWeight(ComponentName component, long time, float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	
	public ComponentTimeWeight(String componentName, long time, float weight) {
		// unflattenFromString returns null for text it cannot parse, so component may be null,
		// which equals and hashCode both allow.
		this(ComponentName.unflattenFromString(componentName), time, weight);
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		
		ComponentTimeWeight other = (ComponentTimeWeight)o;
		
		if (component == null) {
			if (other.component != null) {
				return false;
			}
		} else if (!component.equals(other.component)) {
			return false;
		}
		
	    if (time != other.time) {
	    	return false;
	    } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
	    	return false;
	    }
	    
	    return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds in the component hash (0 if null), then the time's two halves XORed together, then
		// the weight's bits, multiplying by 31 between steps.
		int result = prime + ((component == null) ? 0 : component.hashCode());
		
		result = prime * result
				+ (int)(time ^ (time >>> 32));
		result = prime * result
				+ Float.floatToIntBits(weight);
		
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("[");
		
		builder.append("; activity:").append(this.component);
		builder.append("; time:").append(this.time);
		// BigDecimal shows the float's exact value, so 0.1f prints as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(this.weight));
		
		builder.append("]");
		
		return builder.toString();
	}
}
