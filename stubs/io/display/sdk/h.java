/* Stand-in for a display.io placement (ad service, not rebuilt): it has no second request kind, so b() is false. */
package io.display.sdk;

public class h {
    h() {
    }

    public boolean b() {
        return false;
    }

    public b_2 c() throws io.display.sdk.c.b_2 {
        throw new io.display.sdk.c.b_2("no such request kind");
    }

    public b_2 a() {
        return new b_2();
    }
}
