// Stand-in for the asset-loading helper ChessGame constructs (outside code this project doesn't carry); it only keeps its loader.
package com.gamehelper;

import com.jalnolia.chess.loader.DataLoader;

public class AssetLoader {
    private final DataLoader loader;

    public AssetLoader(DataLoader loader) {
        this.loader = loader;
    }
}
