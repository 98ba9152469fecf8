package com.jalnolia.chess.board;

import com.badlogic.gdx.math.n;
import com.jalnolia.chess.core.ChessApp;

/**
 * Row of arrow images from one point toward another, revealed one at a time, then hidden after a
 * pause and revealed again.
 */
public class Arrow extends com.badlogic.gdx.f.a.e {
    com.badlogic.gdx.utils.a_2<com.badlogic.gdx.f.a.b.e> arrows = new com.badlogic.gdx.utils.a_2<>();
    int visibleCount = 0;
    int arrowCount;
    private float startX;
    private float startY;
    float elapsed;
    public Arrow(float fromX,float fromY,float toX,float toY){
        n offset = new n(toX - fromX, toY - fromY);
        offset.nor_2();
        // shorten the line by 40 at both ends
        float fromX1 = fromX + offset.x * 40;
        float fromY1 = fromY + offset.y * 40;
        float toX1 = toX - offset.x * 40;
        float toY1 = toY - offset.y * 40;
        n dist = new n(toX1 - fromX1, toY1 - fromY1);
        // One image per 22 units, rounded, e.g. a shortened length of 110 gives 5. A count of 0
        // shows nothing.
        arrowCount = Math.round(dist.len() / 22f);
        setSize(26,dist.len());
        setOrigin(4);
        for(int i=0;i<arrowCount;i++){
            com.badlogic.gdx.f.a.b.e arrow = new com.badlogic.gdx.f.a.b.e(ChessApp.resources.arrowAtlas.b("arrow"));
            arrow.setY(i*22);
            addActor(arrow);
            arrow.setVisible(false);
            arrows.a(arrow);
        }
        setDebug(true);
        // Images are stacked along local y, so the group is turned 90 degrees less than the line's
        // angle.
        setRotation(dist.angle()-90);
        setPosition(fromX1,fromY1,4);
        startX = fromX1;
        startY = fromY1;
    }
    public float getStartX(){
        return startX;
    }
    @Override
    public void act(float delta) {
        super.act(delta);
        // reveal one segment every 0.1s, then hide all after a short pause
        elapsed += delta;
        if (elapsed >= 0.1f&&visibleCount<arrowCount) {
            arrows.a(visibleCount).setVisible(true);
            visibleCount++;
            // Subtracting keeps the 0.1s pace even when frames overshoot it.
            elapsed -= 0.1f;
            if (visibleCount >= arrowCount) {
                // Once all are shown, everything is hidden after 0.4s, which restarts the reveal.
                addAction(com.badlogic.gdx.f.a.a.a_2.a(com.badlogic.gdx.f.a.a.a_2.c(0.4f), com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                    @Override
                    public void run() {
                        visibleCount = 0;
                        elapsed = 0;
                        for (int i = 0; i < arrows.b; i++) {
                            arrows.a(i).setVisible(false);
                        }
                    }
                })));
            }
        }
    }

    public float getStartY() {
        return startY;
    }
}
