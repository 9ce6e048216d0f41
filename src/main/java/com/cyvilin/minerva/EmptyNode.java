/*
 * Pattern node that consumes nothing and passes straight on to its follower.
 */
package com.cyvilin.minerva;

class EmptyNode extends PatternNode {
    
    public String toString() { return ""; }
 
}
