package cn.soldalix.groups.logic;

/**
 * Switches of the build's optional features, read through AppConfig.logicService.
 */
public interface ConfigHolder extends AppModule {

    boolean isAnalyticsEnabled();

    boolean isBleEnabled();

    boolean isShareEnabled();

    /** The edition name that leads the user agent. */
    String getVersion();
}
