package com.bridetra.code.analytics.common;

/**
 * The network kinds, in rising order: an upload goes out only when the current network's ordinal
 * is at least the configured one's.
 */
public enum NET {
    /**
     * Reordering these constants changes which networks allow an upload.
     */
    NET_DEFAULT, NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI
}
