package org.cylato.recommend.inter;

/**
 * Told when the cross-promotion cloud values change, so the host can read the cards again.
 */
public interface SqcardCloudInter {
    void getSqinfoState(boolean state);
}
