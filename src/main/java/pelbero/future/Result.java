/*
 * Declares one method that returns the value an implementation holds.
 */
package pelbero.future;

public interface Result {

	Object get();
}
