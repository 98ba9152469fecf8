// Stand-in for the analytics client ChessGame constructs (outside code this project doesn't carry); events go to the log through Tracker.
package com.gamehelper;

public class Analytics {
    public Analytics() {
    }
}
