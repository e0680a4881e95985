/*
 * Checks that BluetoothBean equality and hash codes depend on the address, not the name.
 */
package com.e5e.hxnspt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class BluetoothBeanTest {
    /**
     * Builds a bean by setting its name and address fields directly.
     */
    static BluetoothBean bean(String name, String address) {
        BluetoothBean bean = new BluetoothBean();
        bean.mBluetoothName = name;
        bean.mBluetoothAddress = address;
        return bean;
    }

    @Test
    public void beansAreEqualExactlyWhenTheirAddressesMatch() {
        BluetoothBean printer = bean("printer", "00:11:22:33:44:55");
        assertEquals(printer, bean("other name", "00:11:22:33:44:55"));
        assertEquals(printer.hashCode(), bean("other name", "00:11:22:33:44:55").hashCode());
        // The same name with an address differing in one character is not equal.
        assertNotEquals(printer, bean("printer", "00:11:22:33:44:56"));
    }
}
