// Stand-in for the asset-loading helper ChessGame constructs (outside code this project doesn't carry); it only keeps its loader.
package com.a.a;

import com.jalnolia.chess.loader.DataLoader;

public class p {
    private final DataLoader loader;

    public p(DataLoader loader) {
        this.loader = loader;
    }
}
