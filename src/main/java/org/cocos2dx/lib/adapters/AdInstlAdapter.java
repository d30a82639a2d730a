/*
 * Base class for interstitial adapters, used in three steps: load for a ration, check whether it
 * is ready, then show it.
 */
package org.cocos2dx.lib.adapters;

import org.cocos2dx.lib.filter.Ration;

public abstract class AdInstlAdapter {

    public AdInstlAdapter() {
    }

    public abstract void loadAdInstl(Ration ration);

    public abstract boolean isInstlLoaded();

    public abstract void showAdInstl();
}
