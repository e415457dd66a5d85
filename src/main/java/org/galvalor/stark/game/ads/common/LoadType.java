/*
 * Marks a load as a first attempt or a retry, each with a name.
 */
package org.galvalor.stark.game.ads.common;

public enum LoadType {
    NORMAL("normal"), RETRY("retry");
    public String name;

    LoadType(String _name) {
        this.name = _name;
    }
}
