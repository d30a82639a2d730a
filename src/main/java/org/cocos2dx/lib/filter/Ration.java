/*
 * Holds one configuration entry: the network type looked up in AdRegistry, the app key the
 * adapters pass to the network's ad constructors, and two on/off switches kept as strings. There
 * are no setters, so the values are fixed once constructed.
 */
package org.cocos2dx.lib.filter;

public class Ration {
    private int networkType = 0;
    //the network's app key
    private String key = null;
    //banner shown unless "false"
    private String key2 = null;
    //interstitial shown unless "false"
    private String key3 = null;

    public Ration(int networkType, String key, String key2, String key3) {
        this.networkType = networkType;
        this.key = key;
        this.key2 = key2;
        this.key3 = key3;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }

    public String getKey3() {
        return key3;
    }
}
