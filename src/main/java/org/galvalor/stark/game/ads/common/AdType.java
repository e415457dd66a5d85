/*
 * The game layer's ad formats, each with a lowercase name string.
 */
package org.galvalor.stark.game.ads.common;

public enum AdType {
    REWARD("reward"), INTERSTITIAL("interstitial"), BANNER("banner"), NATIVE("native");
    public String name;

    AdType(String _name) {
        this.name = _name;
    }
}
