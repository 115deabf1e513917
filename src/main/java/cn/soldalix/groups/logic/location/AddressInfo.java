/*
 * Address value object that DeviceScanner fills and passes to LocationAddressListener callbacks.
 */
package cn.soldalix.groups.logic.location;

public class AddressInfo {
    public void setAddress(String address) {
    }
}
