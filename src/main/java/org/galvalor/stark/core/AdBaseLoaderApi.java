package org.galvalor.stark.core;

/**
 * custom ad model must implement this interface
 */

public interface AdBaseLoaderApi<Listener extends AdLoaderWrapperListener> {

    void load();

    void setAdListener(Listener listener);

    void destroy();

    boolean isLoading();
}
