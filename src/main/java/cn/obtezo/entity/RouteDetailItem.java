package cn.obtezo.entity;

/**
 * One step row of a planned route: the road name, its length or start/end text, and the turn icon
 * type that RouteDetailAdapter maps to a drawable.
 */
public class RouteDetailItem {
	private String routeName;
	private String routeInfo;
	private int iconType;
	
	/**
	 * Text starts empty rather than null, so an unset row shows blank text.
	 */
	public RouteDetailItem() {
		routeName = "";
		routeInfo = "";
		iconType = 0;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
}
