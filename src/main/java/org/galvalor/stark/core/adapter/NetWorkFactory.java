/*
 * Builds network adapters from class names by reflection. createNetWork resolves the class and
 * checks that it is a BaseCustomNetWork subtype. It then has the shared instance call the class's
 * no-argument constructor, so each call returns a new adapter object. Lookup and construction
 * errors are thrown to the caller rather than handled here.
 */
package org.galvalor.stark.core.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.galvalor.stark.common.Preconditions;
import org.galvalor.stark.core.BaseCustomNetWork;

public class NetWorkFactory {


    private static NetWorkFactory instance = new NetWorkFactory();

    public static BaseCustomNetWork createNetWork(@Nullable final String className) throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        if (className != null) {
            // asSubclass throws ClassCastException when the named class is not a
            // BaseCustomNetWork; that exception is unchecked, so it is absent from the throws list
            // but still reaches the caller.
            final Class<? extends BaseCustomNetWork> adapterClass = Class.forName(className).asSubclass(BaseCustomNetWork.class);

            return instance.instantiate(adapterClass);
        }
        // Only a null name gives null; a blank or unknown name throws ClassNotFoundException
        // instead.
        return null;
    }


    @NonNull
    private BaseCustomNetWork instantiate(@NonNull final Class<? extends BaseCustomNetWork> adapterClass)
            throws IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        Preconditions.checkNotNull(adapterClass);

        // The adapter class must declare a constructor with no parameters, otherwise
        // NoSuchMethodException is thrown.
        final Constructor<? extends BaseCustomNetWork> constructor = adapterClass.getDeclaredConstructor();
        // Lets a non-public constructor be called as well.
        constructor.setAccessible(true);
        // An exception thrown inside the constructor arrives wrapped in InvocationTargetException.
        return constructor.newInstance();
    }

}
