/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package onyx.comm;

class TCPIPPort$1 {
   }
