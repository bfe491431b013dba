/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.quamerix.btlight.event;

public class BluetoothSearch {

}
