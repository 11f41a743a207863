package com.bridetra.code.analytics.common.device;

import java.util.HashMap;

/**
 * The map that SystemInfo keeps its states in.
 */
class StateMap extends HashMap {
}
