/*
 * Class with no fields, methods or constructors of its own.
 */
package com.solritec.moviecombine;

public class Template {
}
