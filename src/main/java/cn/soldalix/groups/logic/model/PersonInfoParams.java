/*
 * Declares a class with no fields or methods, so an instance carries no data.
 */
package cn.soldalix.groups.logic.model;

import java.util.List;

public class PersonInfoParams {
}
