package cn.soldalix.groups.logic.transport.data;

/**
 * Base of the people entries in a login reply (the user, the children, an online service). The
 * screens read only the fields that each entry declares.
 */
public class CommonContactInfo {
}
