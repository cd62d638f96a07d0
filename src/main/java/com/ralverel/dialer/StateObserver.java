/*
 * Receives call and connection state changes forwarded by StateManager.
 */
package com.ralverel.dialer;

import com.component.CkslibraryEnum;

public interface StateObserver {
    void onState(CkslibraryEnum state, String msg);
}
