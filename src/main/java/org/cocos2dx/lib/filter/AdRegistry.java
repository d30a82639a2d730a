/*
 * Singleton that maps a ration's network type to an adapter class, with one map for banners and
 * one for interstitials. It returns the class, not an instance, so creating the adapter is left to
 * the caller. Both maps are filled only in the constructor.
 */
package org.cocos2dx.lib.filter;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.adapters.AdBannerAdapter;
import org.cocos2dx.lib.adapters.AdInstlAdapter;
import org.cocos2dx.lib.adapters.AdNetworkBannerAdapter;
import org.cocos2dx.lib.adapters.AdNetworkInstlAdapter;

public class AdRegistry {
    private static AdRegistry instance = null;

    //network type to adapter class
    private Map<Integer, Class<? extends AdBannerAdapter>> bannerClasses = new HashMap<Integer, Class<? extends AdBannerAdapter>>();
    private Map<Integer, Class<? extends AdInstlAdapter>> instlClasses = new HashMap<Integer, Class<? extends AdInstlAdapter>>();

    /**
     * Network type 1 is the only one registered, so any other type gives null from both getters.
     */
    private AdRegistry() {
        bannerClasses.put(1, AdNetworkBannerAdapter.class);
        instlClasses.put(1, AdNetworkInstlAdapter.class);
    }

    public static AdRegistry getInstance() {
        if (instance == null) {
            instance = new AdRegistry();
        }
        return instance;
    }

    //null for an unknown type
    public Class<? extends AdBannerAdapter> getBannerClass(int networkType) {
        return bannerClasses.get(networkType);
    }

    public Class<? extends AdInstlAdapter> getInstlClass(int networkType) {
        return instlClasses.get(networkType);
    }
}
