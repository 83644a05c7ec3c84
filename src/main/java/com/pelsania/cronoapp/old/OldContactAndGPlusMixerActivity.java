/*
 * Declares an empty class with no fields or methods.
 */
package com.pelsania.cronoapp.old;

public class OldContactAndGPlusMixerActivity {}
