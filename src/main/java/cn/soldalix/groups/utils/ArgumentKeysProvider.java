/*
 * Declares one method through which an implementer returns a list of string keys.
 */
package cn.soldalix.groups.utils;

import java.util.List;

public interface ArgumentKeysProvider {
    List<String> getKeys();
}
