/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a route as
 * an online routing server answers it. No route is asked of a server here.
 */
package com.zentatec.ngx.routing;

public class SKRouteJsonAnswer {
}
