/*
 * Rotates a view about a vertical axis through (centerX, centerY), moving the angle linearly from
 * fromDegrees to toDegrees over the animation. The Camera is created in initialize(), which the
 * animation framework calls before applyTransformation.
 */
package com.mobclix.android.sdk;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class FlipAnimation extends Animation {       
	private AdView adView;
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean direction;
    private Camera camera;

    public FlipAnimation(AdView adView, float fromDegrees, float toDegrees, float centerX, float centerY, boolean direction) {
        this.adView = adView;
    	this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = 0;
        this.direction = direction;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // At interpolatedTime 0.5, a 0-to-90 flip gives 0 + 90 × 0.5 = 45 degrees.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        camera.save();
        // depth is fixed at 0 in the constructor, so both branches translate by zero and only the
        // rotation shows.
        if (direction) {
        	camera.translate(0, 0, this.depth * interpolatedTime);
        } else {
        	camera.translate(0, 0, this.depth * (1.0f - interpolatedTime));
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the pivot to the origin before the rotation and back afterwards makes the view
        // turn about (centerX, centerY) rather than its top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
