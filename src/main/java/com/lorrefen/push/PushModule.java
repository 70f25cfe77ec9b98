/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorrefen.push;

public class PushModule {

}
