package com.seldalin.vreammusicstreamforyoutube.popup;

/**
 * Listens for creation and re-attachment of the floating popup.
 */
public interface FloatyListener {
    /**
     * Detaching and reattaching bracket the service restart that an orientation change triggers.
     */
    void onFloatyDetaching(Floaty popup);

    void onFloatyReattached(Floaty popup);

    void onFloatyCreated(Floaty popup);
}
