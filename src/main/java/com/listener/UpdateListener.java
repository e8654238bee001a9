/*
 * Single callback, onUpdate, taking no arguments and returning nothing.
 */
package com.listener;

public interface UpdateListener {
    void onUpdate();
}
