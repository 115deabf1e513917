package cn.soldalix.groups;

/**
 * Product editions of the build: the plain app and the edition for schools (to-B).
 */
public enum Versions {
    DEFAULT,
    TO_B
}
