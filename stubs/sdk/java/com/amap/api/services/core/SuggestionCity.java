// Stand-in for com.amap.api.services.core.SuggestionCity of the AMap search SDK 2.x (not used here; see PoiSearch).
// The stand-in search has no data, so it suggests no city.
package com.amap.api.services.core;

public class SuggestionCity {
}
