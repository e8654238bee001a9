package com.ankushgrover.hourglass;

/**
 * Stand-in for the Hourglass countdown timer library (not served by any registry). The app only
 * ever calls stopTimer, on a field it never sets, so no countdown is ever started to stop.
 */
public class Hourglass {

    public void stopTimer() {
    }
}
