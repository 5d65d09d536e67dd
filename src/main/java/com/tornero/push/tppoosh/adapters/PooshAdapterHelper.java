package com.tornero.push.tppoosh.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * helper class to maintain adapter class info, loads the classnames into list, helps to create the adapter instance from adapter.
 */
public class PooshAdapterHelper {

    public static ArrayList<String> mAdapterClassnames = new ArrayList<>();

    /**
     * initializes and loads all the adapter class names
     */
    public static synchronized void init(Context ctx) {

        try {
            // Names are loaded only once. After the list has entries, later calls change nothing.
            if (mAdapterClassnames != null && mAdapterClassnames.size() == 0) {

                PackageManager manager = ctx.getPackageManager();
                ApplicationInfo appInfo = manager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // Reads meta-data keys "PAdapterClass_1" to "PAdapterClass_4". Missing, empty and
                // repeated values are skipped.
                for (int adclassnoReq = 1; adclassnoReq < 5; adclassnoReq++) {

                    String adaptername = appInfo.metaData.getString("PAdapterClass_" + adclassnoReq, "");
                    System.out.println("onttttttttttt exxx " + adaptername);
                    if (adaptername != null && !adaptername.equals("") && !mAdapterClassnames.contains(adaptername)) {

                        // Each stored name must be a simple class name containing
                        // "PCustomAdapter", or PCustomAdapterFactory returns null for it.
                        mAdapterClassnames.add(adaptername);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * creates the adapter instance for the given adapter class name
     */
    public static synchronized PCustomAdapter getAdapterInstance(Context ctx, String mAdapterClassName) {

        PCustomAdapter adapterobj = null;
        try {

            // Null is returned when the adapter can't be created.
            adapterobj = PCustomAdapterFactory.create(ctx, mAdapterClassName);
        } catch (Exception exec) {
            exec.printStackTrace();
        }

        return adapterobj;
    }

}
