/*
 * Pairs a start ShortPOI with an end ShortPOI. Both stay null until assigned.
 */
package cn.obtezo.entity;

public class RouteLine {
	public ShortPOI startPoint;
	public ShortPOI endPoint;
}
