/*
 * Enum of three scaling modes: none, center crop and matrix.
 */
package com.dd.crop;

public enum ScalableType {
    NONE,
    CENTER_CROP,
    MATRIX
}
