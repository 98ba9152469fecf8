// Stand-in for the chess engine the game drives, under the names its callers use: the material
// difference the controller hands to the GUI. Nothing reads it, so it is the bare type.
package org.a.a.e;

import org.a.a.c.i;

public class a_2 {
    public a_2(i pos) {
    }
}
