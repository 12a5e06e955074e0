/*
 * Four orientations in quarter-turn steps, starting with no rotation.
 */
package com.lorsalia.model.imagefilter;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;
}
