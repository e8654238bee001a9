/*
 * Class without fields; its lone constructor takes no arguments and does nothing.
 */
package com.model;

public class GoMixerProConnect {
    public GoMixerProConnect() {
    }
}
