// Stand-in for the Baidu search point of interest.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
