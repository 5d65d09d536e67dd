package com.tornero.push.tppoosh.adapters;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Factory class to initialize required Adapter class using reflection
 */
public class PCustomAdapterFactory {

    private static PCustomAdapterFactory mFactory = new PCustomAdapterFactory();

    /**
     * static method to get custom adapter instance
     */
    public static PCustomAdapter create(Context ctx, String adapterClassName) {
        return mFactory.intCreate(ctx, adapterClassName);
    }

    /**
     * creates the adapter instance from its simple class name in this package,
     * returns null if the name is not an adapter name or the class can't be created
     */
    protected PCustomAdapter intCreate(Context ctx, String adapterClassName) {

        try {
            System.out.println("onttttttttttt crrrrrrrrrrrrrrrrrrrrrrr111 " + adapterClassName);

            // Only names containing "PCustomAdapter" are accepted, and they are taken as simple
            // class names in this package, e.g. "PCustomAdapterRenlavel" becomes
            // "com.tornero.push.tppoosh.adapters.PCustomAdapterRenlavel".
            if (adapterClassName != null && adapterClassName.contains("PCustomAdapter")) {
                String newClassName = "com.tornero.push.tppoosh.adapters." + adapterClassName;
                System.out.println("onttttttttttt crrrrrrrrrrrrrrrrrrrrrrr " + newClassName);

                Class<? extends PCustomAdapter> clazz = Class.forName(newClassName)
                        .asSubclass(PCustomAdapter.class);
                // The adapter must declare a constructor taking a Context. setAccessible lets a
                // non-public constructor be used too.
                Constructor<? extends PCustomAdapter> ctor = clazz.getDeclaredConstructor(Context.class);
                ctor.setAccessible(true);
                return ctor.newInstance(ctx);
            }

        } catch (Exception e) {
            // Any lookup, cast or construction failure ends here, and the caller gets null.
            e.printStackTrace();
        }

        return null;
    }
}
