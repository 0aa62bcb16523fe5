// Stand-in for the screen-size adaptation library (me.jessyan.autosize): plain marker, nothing reads it.
package me.jessyan.autosize.internal;

/**
 * Marks an Activity whose sizes are not to be adapted.
 */
public interface CancelAdapt {
}
