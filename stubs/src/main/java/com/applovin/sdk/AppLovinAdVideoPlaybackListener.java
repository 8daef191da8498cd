// Stand-in for the AppLovin SDK: the playback listener slot of an incentivized show (the SDK's code passes none).
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
}
