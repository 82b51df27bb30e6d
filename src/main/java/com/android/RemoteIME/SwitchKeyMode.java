/*
 * A Key that also carries a keymode number, which defaults to -1.
 */
package com.android.RemoteIME;

public class SwitchKeyMode extends Key {
 
    private int keymode = -1;

    public SwitchKeyMode(Service service, int mode, int code, int keymode) {
        super(service, mode, code);
        this.keymode = keymode;
    }


    public int getKeymode() {
        return this.keymode;
    }
}
