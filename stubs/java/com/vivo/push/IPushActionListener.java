// Stand-in for a phone maker's push SDK listener: told the result of turning push on (0 = success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
