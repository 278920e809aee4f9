/*
 * Tells asyncLoop whether to stop or run another iteration.
 */
package tasks;

public enum LoopControl {

    Break, Continue
}
