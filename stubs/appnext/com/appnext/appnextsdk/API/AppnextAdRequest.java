// Stand-in for the Appnext SDK's ad request, for running the app here: only the ad count.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    int count = 1;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }
}
