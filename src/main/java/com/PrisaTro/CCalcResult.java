/*
 * Gives results a shallow clone; the subclasses hold only primitives, so a copy shares nothing
 * with its source.
 */
package com.PrisaTro;

/**
 * A result holder the engine fills in place; the calc loop hands on a copy of it.
 */
public class CCalcResult implements Cloneable {
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class is Cloneable.
            throw new AssertionError(e);
        }
    }
}
