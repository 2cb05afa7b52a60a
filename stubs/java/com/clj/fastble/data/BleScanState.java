// Stand-in for the FastBle library (com.clj.fastble): whether a scan is running.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE, STATE_SCANNING
}
