/*
 * Pairs a resolved app entry with a mutable float weight so entries can be ranked. Ordering,
 * equality and hashing look only at the weight and never at the app or its container.
 */
package com.braladex.fullholybibleniv;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class AppWeight implements Comparable
{
    final ChooserHistory container;
    public final ResolveInfo resolveInfo;
    /**
     * This field is mutable and is part of equals and hashCode, so changing it while the object
     * sits in a hash-based collection leaves the object filed under its old hash.
     */
    public float weight;

    public AppWeight(final ChooserHistory container, final ResolveInfo resolveInfo)
    {
        this.container = container;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object other)
    {
        // Heavier weights sort first for non-negative weights. For example, 2.0 and 1.0 have bits
        // 0x40000000 and 0x3F800000, so comparing the 2.0 entry with the 1.0 entry gives a
        // negative result.
        int result = Float.floatToIntBits(((AppWeight)other).weight) - Float.floatToIntBits(weight);
        return result;
    }
    
    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null)
        {
            return false;
        }
        if(getClass() != obj.getClass())
        {
            return false;
        }
        AppWeight other = (AppWeight)obj;
        if(Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public final int hashCode()
    {
        return (31 + Float.floatToIntBits(weight));
    }
    
    @Override
    public final String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[");
        buffer.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so 0.1f shows many more digits than
        // 0.1.
        buffer.append("; weight:").append(new BigDecimal(weight));
        buffer.append("]");
        return buffer.toString();
    }
}
