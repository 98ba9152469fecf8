// Stand-in for the chess engine the game drives, under the names its callers use: the material
// difference the controller hands to the GUI. Nothing reads it, so it is the bare type.
package org.chessengine.material;

import org.chessengine.chess.Position;

public class MaterialDiff {
    public MaterialDiff(Position pos) {
    }
}
