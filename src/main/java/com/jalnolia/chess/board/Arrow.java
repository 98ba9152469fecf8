/*
 * Draws an animated dotted arrow between two points as a group of stacked segment images. The
 * constructor trims the line and creates hidden segments along the group's local Y axis. It then
 * rotates and places the group so that axis runs from start to end. act reveals the segments one
 * by one and, once all show, schedules a reset that repeats the reveal.
 */
package com.jalnolia.chess.board;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.jalnolia.chess.core.AppHolder;

public class Arrow extends Group {
    Array<Image> arrows = new Array<>();
    int visibleCount = 0;
    int arrowCount;
    private float startX;
    private float startY;
    float elapsed;
    public Arrow(float fromX,float fromY,float toX,float toY){
        Vector2 offset = new Vector2(toX - fromX, toY - fromY);
        offset.nor();
        // shorten the line by 40 at both ends
        float fromX1 = fromX + offset.x * 40;
        float fromY1 = fromY + offset.y * 40;
        float toX1 = toX - offset.x * 40;
        float toY1 = toY - offset.y * 40;
        Vector2 dist = new Vector2(toX1 - fromX1, toY1 - fromY1);
        // A trimmed length of 200 gives round(200 / 22) = 9 segments.
        arrowCount = Math.round(dist.len() / 22f);
        setSize(26,dist.len());
        setOrigin(Align.bottom);
        for(int i=0;i<arrowCount;i++){
            Image arrow = new Image(AppHolder.assets.arrowAtlas.createSprite("arrow"));
            arrow.setY(i*22);
            addActor(arrow);
            arrow.setVisible(false);
            arrows.add(arrow);
        }
        setDebug(true);
        // Segments stack along local +Y, so subtracting 90 from the direction angle turns that
        // axis onto the line.
        setRotation(dist.angle()-90);
        setPosition(fromX1,fromY1,Align.bottom);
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
            arrows.get(visibleCount).setVisible(true);
            visibleCount++;
            // Subtracting instead of zeroing keeps leftover time, so a long frame does not slow
            // the reveal rate.
            elapsed -= 0.1f;
            if (visibleCount >= arrowCount) {
                // During the 0.4s delay no segment is revealed because visibleCount equals
                // arrowCount; the reset zeroes both counters to restart.
                addAction(Actions.sequence(Actions.delay(0.4f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        visibleCount = 0;
                        elapsed = 0;
                        for (int i = 0; i < arrows.size; i++) {
                            arrows.get(i).setVisible(false);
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
