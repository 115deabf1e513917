package cn.soldalix.groups.logic;

/**
 * The app's logic module as MGApp sees it.
 */
public interface AppModule {
}
