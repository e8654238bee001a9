/*
 * Single callback, onSelect, taking no arguments and returning nothing.
 */
package com.listener;

public interface SelectListener {
    void onSelect();
}
