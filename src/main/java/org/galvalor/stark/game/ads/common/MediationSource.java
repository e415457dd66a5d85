/*
 * Mediation sources, each with a string name and an int position running 0 to 3.
 */
package org.galvalor.stark.game.ads.common;

public enum MediationSource {

    NONE("none", 0), STARK("source_stark_sdk", 1), IRONSOURCE("source_ironsource_sdk", 2) ,MOPUB("source_moPub_sdk", 3);

    public int position;
    public String name;

    MediationSource(String _name, int _position) {
        name = _name;
        position = _position;
    }
}
