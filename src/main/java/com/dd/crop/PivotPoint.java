/*
 * Enum of two pivot choices: CENTER and LEFT_TOP.
 */
package com.dd.crop;

public enum PivotPoint {
    CENTER, LEFT_TOP
}
