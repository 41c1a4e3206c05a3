/*
 * Abstract Lob subtype that adds only a no-argument constructor.
 */
package com.pelrorix.layer.mob;

import com.pelrorix.layer.lob.Lob;

public abstract class Mob extends Lob {
    
    public Mob() {
    }
    
}
