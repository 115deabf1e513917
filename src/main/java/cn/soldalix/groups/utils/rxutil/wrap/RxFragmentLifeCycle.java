package cn.soldalix.groups.utils.rxutil.wrap;

/**
 * The lifecycle events a fragment emits, for ending Rx streams at one of them.
 */
public enum RxFragmentLifeCycle {
    ATTACH,
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}
