/*
 * Generic envelope pairing a payload of type T with an integer device type.
 */
package cn.soldalix.groups.logic.transport.data;

public class DataWrapper <T> {

    public int deviceType;
    public T data;
}
