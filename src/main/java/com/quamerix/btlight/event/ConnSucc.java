/*
 * Another empty public class: it carries no state and defines no behaviour.
 */
package com.quamerix.btlight.event;

public class ConnSucc {

}
