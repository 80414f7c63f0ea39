package cn.calsaza.nativeui.common.event;

/**
 * Posted when the pages must reload, e.g. after a forced logout.
 */
public class EventOnPageRefresh {
}
