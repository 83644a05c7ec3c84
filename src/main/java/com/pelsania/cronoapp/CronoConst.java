/*
 * An empty class: it declares no constants, fields or methods.
 */
package com.pelsania.cronoapp;

public class CronoConst {
}
