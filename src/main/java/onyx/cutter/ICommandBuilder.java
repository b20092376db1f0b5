/*
 * Declares an empty interface, so implementers take on no methods.
 */
package onyx.cutter;

public interface ICommandBuilder {

}
