// Stand-in for the Firebase websocket's exception (stubs/): an IOException raised while sending
// frames.
package com.google.firebase.database.w;

import java.io.IOException;

public class e_2 extends IOException {
    private static final long serialVersionUID = 1L;

    public e_2(String message) {
        super(message);
    }

    public e_2(String message, Throwable cause) {
        super(message, cause);
    }
}
