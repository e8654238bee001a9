/*
 * Subclass of Matrix that adds only the Serializable marker, with no members.
 */
package com.model;

import android.graphics.Matrix;

import java.io.Serializable;

public class CustomMatrix extends Matrix implements Serializable {
}
