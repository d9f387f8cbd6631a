// Stand-in for the comScore analytics event types (an analytics service; no registry serves it).
package com.comscore.applications;

public enum EventType {
	Start, View
}
