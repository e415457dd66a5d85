package org.galvalor.stark.core.loader2;

import org.galvalor.stark.core.wrapperads.CustomEventWrapperAdListener;

/**
 * Wrapper 层加载结果监听适配器
 */
public abstract class AdLoadListener2 implements CustomEventWrapperAdListener {

}
