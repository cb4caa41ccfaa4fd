// Stand-in for the Baidu route search: with no routing service, it answers at once with a straight route between the two nodes.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * The listener runs on the caller's thread before this returns true, whereas Baidu's search
     * calls back later, once its network query ends.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        if (listener == null) {
            return false;
        }
        DrivingRouteResult result = new DrivingRouteResult();
        List<LatLng> points = straightLine(option.from, option.to);
        if (points == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.getRouteLines().add(new DrivingRouteLine(points));
        }
        listener.onGetDrivingRouteResult(result);
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (listener == null) {
            return false;
        }
        WalkingRouteResult result = new WalkingRouteResult();
        List<LatLng> points = straightLine(option.from, option.to);
        if (points == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.getRouteLines().add(new WalkingRouteLine(points));
        }
        listener.onGetWalkingRouteResult(result);
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static List<LatLng> straightLine(PlanNode from, PlanNode to) {
        if (from == null || to == null || from.location == null || to.location == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(from.location);
        points.add(to.location);
        return points;
    }
}
