package cn.calsaza.business.model;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide values the screens share.
 */
public enum AppInfoModel {
    INSTANCE;

    public final Map<String, Object> infos = new HashMap<>();
}
