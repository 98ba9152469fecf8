// Stand-in for the chess engine the game drives, under the names its callers use: undo info.
package org.a.a.c;

public class n {
    /** The captured piece (0 none). */
    public int a;
}
