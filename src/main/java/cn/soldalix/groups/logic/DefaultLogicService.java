package cn.soldalix.groups.logic;

import cn.soldalix.groups.AppConfig;

/**
 * The feature switches of this build: analytics follows AppConfig.enableAnalytics, the band
 * (BLE) service and sharing are on, and the version is the edition of AppConfig.version.
 */
public class DefaultLogicService implements ConfigHolder {

    @Override
    public boolean isAnalyticsEnabled() {
        return AppConfig.enableAnalytics;
    }

    @Override
    public boolean isBleEnabled() {
        return true;
    }

    @Override
    public boolean isShareEnabled() {
        return true;
    }

    @Override
    public String getVersion() {
        return AppConfig.version.name();
    }
}
