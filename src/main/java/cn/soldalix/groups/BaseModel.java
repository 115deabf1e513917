/*
 * An abstract base type whose only constructor takes no arguments and calls Object's.
 */
package cn.soldalix.groups;

public abstract class BaseModel {

    public BaseModel() {
        super();
    }
}
