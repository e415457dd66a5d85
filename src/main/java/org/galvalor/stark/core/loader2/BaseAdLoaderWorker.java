package org.galvalor.stark.core.loader2;

/**
 * 单个任务的 worker<p/>
 * 比如一组序，或者多组序混合的read、request
 */
public abstract class BaseAdLoaderWorker {

}
