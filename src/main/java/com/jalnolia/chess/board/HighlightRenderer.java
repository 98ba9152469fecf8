/*
 * Draws one atlas region stretched over any four-cornered quad, such as a perspective board
 * square. It fills a 20-float array laid out as x, y, packed colour, u, v for each of four corners
 * and passes it to Batch.draw. The colour is fixed to white once in the constructor, while each
 * draw call rewrites the UVs and positions of the same array.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.jalnolia.chess.core.AppHolder;

public class HighlightRenderer {
    private float[] vertices = new float[20]; // 4个顶点，每个顶点: x, y, color, u, v
    private Color color = new Color(1, 1, 1, 1);
    /**
     * Indexed by the region argument of draw, from 0 to 6.
     */
    private TextureAtlas.AtlasRegion[] regions = new TextureAtlas.AtlasRegion[7];

    public HighlightRenderer() {
        regions[0] = AppHolder.assets.gameAtlas.findRegion("move_start");
        regions[1] = AppHolder.assets.gameAtlas.findRegion("move_end");
        regions[2] = AppHolder.assets.gameAtlas.findRegion("select_green");
        regions[3] = AppHolder.assets.gameAtlas.findRegion("select_pink");
        regions[4] = AppHolder.assets.gameAtlas.findRegion("select_yellow");
        regions[5] = AppHolder.assets.gameAtlas.findRegion("select_red");
        regions[6] = AppHolder.assets.gameAtlas.findRegion("select_pure");
// 设置颜色
        vertices[2] = color.toFloatBits();
        vertices[7] = color.toFloatBits();
        vertices[12] = color.toFloatBits();
        vertices[17] = color.toFloatBits();
    }

    /**
     * Corner order is (u, v), (u, v2), (u2, v2), (u2, v); the corners passed to draw must follow
     * the same order.
     */
    private void setUvs(int index) {
        TextureAtlas.AtlasRegion region = regions[index];
        vertices[3] = region.getU();
        vertices[4] = region.getV();
        vertices[8] = region.getU();
        vertices[9] = region.getV2();
        vertices[13] = region.getU2();
        vertices[14] = region.getV2();
        vertices[18] = region.getU2();
        vertices[19] = region.getV();
    }

    /**
     * corners holds four x, y pairs, 8 floats in total, copied into each vertex's position slots.
     */
    private void setVertices(float[] corners) {
        vertices[0] = corners[0];
        vertices[1] = corners[1];
        vertices[5] = corners[2];
        vertices[6] = corners[3];
        vertices[10] = corners[4];
        vertices[11] = corners[5];
        vertices[15] = corners[6];
        vertices[16] = corners[7];
    }

    /**
     * 绘制一个square
     */
    public void draw(Batch batch, float[] corners, int region) {
        setUvs(region);
        setVertices(corners);
        batch.draw(regions[region].getTexture(), vertices, 0, 20);
    }
}
