/*
 * Declares the nested Mode enum, whose two values are Single and Multiple.
 */
package com.zalreren.localevents.layout.swipe;

public class Attributes {
    public enum Mode{
        	Single,
        	Multiple
        }
}
