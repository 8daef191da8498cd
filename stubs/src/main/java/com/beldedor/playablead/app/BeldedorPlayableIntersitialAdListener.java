// Stand-in for the playable ads SDK: the callbacks of a playable interstitial (those of PlayableAdListener).
package com.beldedor.playablead.app;

public interface BeldedorPlayableIntersitialAdListener extends PlayableAdListener {
}
