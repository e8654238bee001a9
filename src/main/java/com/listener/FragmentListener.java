/*
 * Callback pair for attach and detach, neither taking arguments.
 */
package com.listener;

public interface FragmentListener {
    void onAttach();
    void onDetach();
}
